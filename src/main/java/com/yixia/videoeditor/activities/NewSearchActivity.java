/*
 * Builds a two-tab search screen: one tab hosts SearchActivity for videos and the other hosts
 * FriendsToolActivity for people, each launched with isShowTitlebar set to 1. setContentView
 * inflates the fixed layout, reads the starting tab from the curTab extra, creates plain text
 * indicators and adds both tabs. It then attaches a listener that swaps the indicator backgrounds
 * whenever the tab changes. The enum names serve as tab ids, so the initial highlight and the
 * listener must agree on them.
 */
package com.yixia.videoeditor.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.yixia.videoeditor.sina.R;

@SuppressWarnings("deprecation")
public class NewSearchActivity extends TabActivity {

	private TabHost tabHost;
	private TextView friendView;
	private TextView videoView;
	private TabWidget tabWidget;
	/**
	 * Index of the tab shown first; 0 is video, and any other value makes the friends indicator
	 * start highlighted.
	 */
	private int mCurTab = 0;
	private TabSpec friendSpec;
	private TabSpec videoSpec;
	public enum SEARCH_TYPE {
		VIDEO, FRIEND
	};

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.new_search_activity);
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				mCurTab = bundle.getInt("curTab", 0);
			}
		}
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		// One shared params object with weight 1 gives both indicators an equal share of the tab
		// strip width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		videoView = new TextView(this);
		videoView.setText(R.string.tab_lab_video);
		videoView.setTextColor(Color.parseColor("#ffffff"));
		videoView.setLayoutParams(lp);
		videoView.setGravity(Gravity.CENTER);
		friendView = new TextView(this);
		friendView.setText(R.string.tab_lab_friends);
		friendView.setTextColor(Color.parseColor("#ffffff"));
		friendView.setLayoutParams(lp);
		friendView.setGravity(Gravity.CENTER);
		// Enum toString returns the constant name, so the tab ids are "VIDEO" and "FRIEND", the
		// same strings onTabChanged compares against.
		videoSpec = tabHost.newTabSpec(SEARCH_TYPE.VIDEO.toString());
		friendSpec = tabHost.newTabSpec(SEARCH_TYPE.FRIEND.toString());
		videoSpec.setIndicator(videoView);
		friendSpec.setIndicator(friendView);
		videoSpec.setContent(new Intent(this, SearchActivity.class)
				.putExtra("isShowTitlebar", 1));
		friendSpec.setContent(new Intent(this, FriendsToolActivity.class)
				.putExtra("isShowTitlebar", 1));
		tabHost.addTab(videoSpec);
		tabHost.addTab(friendSpec);
		// The change listener is registered only afterwards, so the starting backgrounds are set
		// by hand here.
		tabHost.setCurrentTab(mCurTab);
		if (mCurTab == 0) {
			videoView
					.setBackgroundResource(R.drawable.search_tab_video_item_selected);
			friendView
					.setBackgroundResource(R.drawable.search_tab_friends_item_normal);
		} else {
			videoView
					.setBackgroundResource(R.drawable.search_tab_video_item_normal);
			friendView
					.setBackgroundResource(R.drawable.search_tab_friends_item_selected);
		}

		registerOnClickListener();
	};

	private void registerOnClickListener() {
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(SEARCH_TYPE.VIDEO.toString())) {
					friendView
							.setBackgroundResource(R.drawable.search_tab_friends_item_normal);
					videoView
							.setBackgroundResource(R.drawable.search_tab_video_item_selected);
				} else if (tabId.equals(SEARCH_TYPE.FRIEND.toString())) {
					videoView
							.setBackgroundResource(R.drawable.search_tab_video_item_normal);
					friendView
							.setBackgroundResource(R.drawable.search_tab_friends_item_selected);
				}
			}
		});
	}

}
