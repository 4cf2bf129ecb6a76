/*
 * Hosts four message tabs, each an activity launched in the TabHost under an inflated indicator
 * that carries an icon and a count badge. The badges read their counts from the application's
 * shared Remind object. updateMsgPopupView refreshes them in onCreate and on every resume. Other
 * code can refresh them through staticUpdateMsgPopupView, which reaches the live screen through a
 * static field set in onCreate and cleared in onDestroy. hideMsgPopupView clears one tab's count
 * in the application and hides that tab's badge.
 */
package com.yixia.videoeditor.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.sina.R;

/**
 * The messages tab of MainTabActivity: @me, comments, follows and system messages, each tab with a
 * badge of its new-message count.
 */
public class MessageTabActivity extends TabActivity {

	public static MessageTabActivity msgTabInstance;

	private static final Class<?>[] TAB_ACTIVITIES = { AtMsgActivity.class, CommentMsgTabActivity.class,
			FollowMsgActivity.class, SystemMsgActivity.class };
	private static final int[] TAB_ICONS = { R.drawable.msg_tab_item_at_selector,
			R.drawable.msg_tab_item_comment_selector, R.drawable.msg_tab_item_feed_selector,
			R.drawable.msg_tab_item_notify_selector };

	/**
	 * One badge per tab, in TAB_ACTIVITIES order; the array is filled in onCreate before
	 * updateMsgPopupView first reads it.
	 */
	private TextView[] msgNumTexts = new TextView[TAB_ACTIVITIES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_tab_activity);
		msgTabInstance = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		View[] indicators = new View[TAB_ACTIVITIES.length];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = inflater.inflate(R.layout.message_tab_item, null);
			((ImageView) indicators[i].findViewById(R.id.tab_image)).setImageResource(TAB_ICONS[i]);
			msgNumTexts[i] = (TextView) indicators[i].findViewById(R.id.msg_num_text);
		}
		// Badges are set before the tabs are added, so the first counts show as soon as the tabs
		// appear.
		updateMsgPopupView();
		TabHost tabHost = getTabHost();
		for (int i = 0; i < indicators.length; i++) {
			// Tab tags are the indexes "0" to "3", the same indexes hideMsgPopupView takes.
			TabHost.TabSpec tab = tabHost.newTabSpec(String.valueOf(i));
			tab.setIndicator(indicators[i]);
			tab.setContent(new Intent(this, TAB_ACTIVITIES[i]));
			tabHost.addTab(tab);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateMsgPopupView();
	}

	@Override
	protected void onDestroy() {
		msgTabInstance = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the enclosing parent activity instead of closing this tab host.
		getParent().onBackPressed();
	}

	public static void staticUpdateMsgPopupView() {
		// Does nothing while no messages screen exists, such as before its onCreate or after its
		// onDestroy.
		if (msgTabInstance != null) {
			msgTabInstance.updateMsgPopupView();
		}
	}

	/**
	 * Hides the badge of tab index (0 @me, 1 comments, 2 follows, 3 system) and clears its count,
	 * as its list is being read.
	 */
	public void hideMsgPopupView(int index) {
		VideoApplication app = VideoApplication.getInstance();
		switch (index) {
		case 0:
			app.clearAtmeMessageCount();
			break;
		case 1:
			app.clearNewCommentMessageCount();
			break;
		case 2:
			// The follow count is zeroed directly on the shared remind, and only once a remind has
			// arrived; the other tabs clear their counts through application methods.
			if (app.remind != null) {
				app.remind.fol.data = 0;
			}
			break;
		case 3:
			app.clearSystemMessageCount();
			break;
		}
		// An index outside 0 to 3 clears no count and then throws ArrayIndexOutOfBoundsException
		// here.
		msgNumTexts[index].setVisibility(View.GONE);
	}

	private void updateMsgPopupView() {
		Remind remind = VideoApplication.getInstance().remind;
		int[] counts = new int[msgNumTexts.length];
		// Without a remind every count stays 0, so all badges are hidden.
		if (remind != null) {
			counts[0] = remind.atme.cnt;
			counts[1] = remind.cmt.data;
			counts[2] = remind.fol.data;
			counts[3] = remind.broadcast.data;
		}
		for (int i = 0; i < msgNumTexts.length; i++) {
			if (counts[i] > 0) {
				// Counts above 9 show as "N": 12 shows N, 7 shows 7.
				msgNumTexts[i].setText(counts[i] > 9 ? "N" : String.valueOf(counts[i]));
				msgNumTexts[i].setVisibility(View.VISIBLE);
			} else {
				msgNumTexts[i].setVisibility(View.GONE);
			}
		}
	}
}
