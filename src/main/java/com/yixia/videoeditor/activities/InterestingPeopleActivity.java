/*
 * Shows a paged list of people from InterestingPeopleAdapter, with pull-to-refresh and a footer
 * that reports loading progress. The adapter reports each fetch by sending message 100 to
 * mainHandler, whose obj is -1 on failure. The handler then sets the footer to failed or
 * all-loaded, or asks for another page while the footer is still on screen, and shows the list
 * again after a refresh. Reaching the end of the list calls onAutoFetchContent and a pull calls
 * onRefresh; both skip the request while the adapter reports a fetch in progress.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.InterestingPeopleAdapter;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class InterestingPeopleActivity extends Activity 
	implements AutoFetchContentListView.AutoFetchContentListener,PullToRefreshView.OnRefreshListener{
	
	private AutoFetchContentListView listView;
	private View fooderView;
	private InterestingPeopleAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	
	/**
	 * Created with the activity on the UI thread, so adapter results posted here are handled on
	 * the thread that may change views.
	 */
	private final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // data fetched
                	// msg.obj must be an Integer; -1 marks a failed fetch.
                	if ((Integer)msg.obj == -1) {
                		updateListFooderView(2);
					} else {
						// A page shorter than the page size means there is nothing more to load.
						// Example: with perpage 20 and a last fetch of 7, the footer switches to
						// all-loaded.
						if (adapter.getLastFetchCount() != adapter.getPerpage()) {
							updateListFooderView(3);
						} else if (listView.getLastVisiblePosition() == adapter.getCount()) {
							if (!adapter.fetchingContent()) {
								adapter.appendMoreContent();
							}
						}
					}
                	// The list is hidden only during a forced refresh, so this shows it again and
                	// closes the pull-to-refresh header once data arrives.
                	if(!listView.isShown()){
                		listView.setVisibility(View.VISIBLE);
                		mPullToRefreshView.onRefreshComplete();
                	}
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interesting_people_activity);
		initWindowText();
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setOnRefreshListener(this);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		// The footer starts in the loading state because fetchInitialContent runs at the end of
		// onCreate.
		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder, null);
		TextView textView = (TextView)fooderView.findViewById(R.id.text_view);
		textView.setTextColor(Color.parseColor("#ff333333"));
		updateListFooderView(1);
		listView =  (AutoFetchContentListView)findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(fooderView);
		adapter = new InterestingPeopleAdapter(this, 0, new ArrayList<>());
		// The handler must be set before the first fetch so that its result reaches handleMessage.
		adapter.setHandler(mainHandler);
		listView.setAdapter(adapter);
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
    
	
	@Override
	public void onAutoFetchContent() {
		// Skipped while a fetch is running, so repeated end-of-list callbacks do not stack
		// requests.
		if (!adapter.fetchingContent()) {
			adapter.appendMoreContent();
			updateListFooderView(1);
		}
	}
	
	/**
	 * State 1 shows the spinner with a loading message, 2 a failure message and 3 an all-loaded
	 * message; any other value leaves the footer unchanged.
	 */
	private void updateListFooderView(int state) {
		ProgressBar progressbar = (ProgressBar)fooderView.findViewById(R.id.progressbar);
		TextView textView = (TextView)fooderView.findViewById(R.id.text_view);
		switch (state) {
		case 1: // On loading
			progressbar.setVisibility(View.VISIBLE);
			textView.setText(getString(R.string.progressbar_message_loading));
			break;
		case 2: // Loading failed
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_loading_failed));
			break;
		case 3: // Loading Finished
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_load_all));
			break;
		default:
			break;
		}
	}
	
	private void initWindowText(){
		TextView textView = (TextView)findViewById(R.id.page_title_text);
		textView.setText(R.string.activity_title_interesting_people);
		textView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// If a fetch is already running, the refresh is dropped and the header closed at once;
		// otherwise the list stays hidden until message 100 brings it back.
		if(!adapter.fetchingContent()){
			adapter.forceRefresh();
			listView.setVisibility(View.GONE);
		} else {
			mPullToRefreshView.onRefreshComplete();
		}
	}
}
