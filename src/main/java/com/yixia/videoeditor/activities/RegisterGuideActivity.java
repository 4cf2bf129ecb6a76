/*
 * Shows a welcome screen after registration with a grid of recommended people.
 * RecommendPeopleAdapter loads and pages the people, and the follow and next-page buttons forward
 * to it. OK moves on to the main tabs and is the only way out, since back does nothing.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.RecommendPeopleAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class RegisterGuideActivity extends Activity implements View.OnClickListener {
	private GridView recommendPeopleGridView;
	private RecommendPeopleAdapter adapter;

	/**
	 * Passes every message to the default handling; it is given to the adapter in onCreate.
	 */
	private final Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_guide_activity);
		initTitlebar();
		registerOnClickedListener();
		recommendPeopleGridView = (GridView) findViewById(R.id.recomment_people_grid_view);
		int width = VideoApplication.getInstance().width;
		// Six columns across the screen after 20 pixels of margin; for example width 720 gives
		// (720-20)/6 = 116 with integer division.
		int columnWidth = (width - 20) / 6;
		recommendPeopleGridView.setColumnWidth(columnWidth);
		adapter = new RecommendPeopleAdapter(this, 0, new ArrayList<>());
		// Page size, handler and adapter are all set before fetchInitialContent is called.
		adapter.setPerpage(10);
		adapter.setHandler(mainHandler);
		recommendPeopleGridView.setAdapter(adapter);
		adapter.fetchInitialContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initTitlebar() {
		// 设置标题
		TextView pageTitleText = (TextView) findViewById(R.id.page_title_text);
		pageTitleText.setText(getString(R.string.lable_welcome));
		pageTitleText.setVisibility(View.VISIBLE);
		View ok_button = findViewById(R.id.ok_button);
		ok_button.setVisibility(View.VISIBLE);
		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonClickedOk();
			}
		});
	}

	private void onButtonClickedOk() {
		// Opens the main tabs and finishes, so this screen is not returned to.
		Utils.startMainTabActivity(this);
		finish();
	}

	private void registerOnClickedListener() {
		// 阻止点击到背景
		View inputUserProfileWrapper = findViewById(R.id.input_user_profile_info_wrapper);
		// An empty click listener makes the wrapper consume taps so they do not reach views behind
		// it.
		inputUserProfileWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		int[] ids = { R.id.follow_people_button, R.id.people_next_page_button };
		for (int i = 0; i < ids.length; i++) {
			View button = findViewById(ids[i]);
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow_people_button:
			onButtonClickedFollowPeople();
			break;
		case R.id.people_next_page_button:
			onButtonClickedPeopleNextPage();
			break;
		default:
			break;

		}
	}

	private void onButtonClickedFollowPeople() {
		adapter.followRecommendPeople();
	}

	private void onButtonClickedPeopleNextPage() {
		// Skips the request while a fetch is running, so the same page is not requested twice.
		if(!adapter.fetchingContent()){
			adapter.appendMoreContent();
		}
	}
	
	/**
	 * The empty override disables back, so the OK button is the only exit.
	 */
	@Override
	public void onBackPressed() {
	}
}
