/*
 * Lets the user pick an activity from a paged list and returns its topic name and title to the
 * caller as the activity result. An inner adapter fetches pages with an AsyncTask through
 * HttpService.v2Activities, fills rows in onPostExecute and reports through mainHandler with code
 * 1 for success or 2 for failure. mainHandler updates the footer, closes any refresh and chains
 * the next page; a row click posts code 1000, which ends the screen with RESULT_OK. isRefresh and
 * the adapter's isForceRefresh carry refresh state between the trigger and the result.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.YixiaAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.ActivityEx;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class ActivityActivityList extends YixiaBaseActivity implements
		AutoFetchContentListView.AutoFetchContentListener, View.OnClickListener,
		PullToRefreshView.OnRefreshListener {
	private AutoFetchContentListView listView;
	private ActivityAdapter adapter;
	private View fooderView;
	private boolean bIsFirsetFatchTask = true;
	private PullToRefreshView mPullToRefreshView;
	private Animation coverRefreshAnimation;
	private ImageView coverRefresh;
	private boolean refresh;
	private boolean isRefresh;

	/**
	 * Kept apart from the fetch codes 1 and 2 used in the same switch.
	 */
	private final int HANDLE_MSG_ON_CLICKED_CHILD_VIEW = 1000;

	private final Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			clearSystemMessageNotification();
			switch (msg.what) {
			case 1:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				// Zero rows counts as fully loaded, so the footer shows the end text.
				if (adapter.getContentTotal() == 0) {
					updateListFooderView(3);
				} else {
					// A short page ends paging; with perpage 20, a fetch of 20 may have more, a
					// fetch of 12 does not.
					if (adapter.getLastFetchCount() != adapter.getPerpage()) {
						updateListFooderView(3);
					} else {
						// If the bottom is already visible after a full page, no scroll will
						// trigger onAutoFetchContent, so the next page is requested now.
						if (listView.getLastVisiblePosition() == adapter
								.getCount() && !adapter.fetchingContent()) {
							adapter.appendMoreContent();
						}

					}
				}
				break;
			case 2:
				pullToRefreshComplete();
				tryEnablePullRefresh();
				updateListFooderView(2);
				break;

			// Only name and title are returned under "topicName" and "title"; the topic's suid is
			// not sent back.
			case HANDLE_MSG_ON_CLICKED_CHILD_VIEW:
				String topicString = ((Topic) msg.obj).name;
				String titleString = ((Topic) msg.obj).title;
				Bundle bundle = new Bundle();
				bundle.putString("topicName", topicString);
				bundle.putString("title", titleString);
				Intent it = new Intent();
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_list);
		setHeaderTitle();
		listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		listView.setAutoFetchContentListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		// Enabled by tryEnablePullRefresh after the first result.
		mPullToRefreshView.setPullToRefreshEnable(false);
		mPullToRefreshView.setOnRefreshListener(this);
		coverRefreshAnimation = AnimationUtils.loadAnimation(
				ActivityActivityList.this, R.anim.refresh_rotate);
		coverRefresh = (ImageView) findViewById(R.id.qa_bar_friends);
		coverRefresh.setImageResource(R.drawable.cover_refresh);
		coverRefresh.setBackgroundDrawable(null);
		coverRefresh.setVisibility(View.VISIBLE);
		coverRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same guard as onRefresh: no new request while one runs; the footer is removed
				// and restored by pullToRefreshComplete.
				if (!adapter.fetchingContent()) {
					coverRefresh.startAnimation(coverRefreshAnimation);
					adapter.forceRefresh();
					isRefresh = true;
					listView.removeFooterView(fooderView);
				}
			}
		});
		fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2,
				null);
		updateListFooderView(1);
		fooderView.setOnClickListener(this);
		// Added before setAdapter, as older ListView versions require.
		listView.addFooterView(fooderView);
		adapter = new ActivityAdapter(this, 0, new ArrayList<ActivityEx>());
		// Must be set before fetchInitialContent, since FetchActivityTask sends its result through
		// getHandler.
		adapter.setHandler(mainHandler);
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		adapter.fetchInitialContent();
	}

	/**
	 * The code is stored as the footer tag and selects spinner and text: 1 loading, 2 failed, 3
	 * all loaded, 4 click for more.
	 */
	private void updateListFooderView(int type) {
		ProgressBar progressbar = (ProgressBar) fooderView
				.findViewById(R.id.progressbar);
		TextView textView = (TextView) fooderView.findViewById(R.id.text_view);
		fooderView.setTag(type);
		switch (type) {
		case 4: // 点击加载更多
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_click_load_more));
			break;
		case 1:// 加载中
			progressbar.setVisibility(View.VISIBLE);
			textView.setText(getString(R.string.progressbar_message_loading));
			break;
		case 3:// 加载完毕
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_load_all));
			break;
		case 2:// 加载失败
			progressbar.setVisibility(View.GONE);
			textView.setText(getString(R.string.progressbar_message_loading_failed));
			break;
		}
	}

	@Override
	public void onAutoFetchContent() {
		// Skipped while a fetch is in flight to avoid duplicate pages.
		if (!adapter.fetchingContent()) {
			adapter.appendMoreContent();
		}
	}

	private void tryEnablePullRefresh() {
		// Runs once, on the first result whether it succeeded or failed.
		if (bIsFirsetFatchTask) {
			mPullToRefreshView.setPullToRefreshEnable(true);
			bIsFirsetFatchTask = false;
		}
	}

	@Override
	public void onClick(View v) {
	}

	private void pullToRefreshComplete() {
		// Only after a refresh started here; otherwise the footer is still attached and must not
		// be added again.
		if (isRefresh) {
			mPullToRefreshView.onRefreshComplete();
			isRefresh = false;
			coverRefreshAnimation.cancel();
			listView.addFooterView(fooderView);
		}
	}

	@Override
	public void onRefresh() {
		if (!adapter.fetchingContent()) {
			isRefresh = true;
			coverRefresh.startAnimation(coverRefreshAnimation);
			adapter.forceRefresh();
			listView.removeFooterView(fooderView);
		} else {
			// A fetch is running, so the pull header is closed at once.
			mPullToRefreshView.onRefreshComplete();
		}
	}

	private void setHeaderTitle() {
		TextView textView = (TextView) findViewById(R.id.page_title_text);
		textView.setText(getString(R.string.activity_title_activities));
		textView.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.qa_bar_menu))
				.setImageResource(R.drawable.icon_back_new);
		((ImageView) findViewById(R.id.qa_bar_menu))
				.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.qa_bar_menu))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Inner so rows can post to mainHandler with HANDLE_MSG_ON_CLICKED_CHILD_VIEW.
	 */
	public class ActivityAdapter extends YixiaAdapter<ActivityEx> {
		/**
		 * Set by forceRefresh and cleared only when a fetch returns at least one row, so an empty
		 * refresh keeps the old rows.
		 */
		private boolean isForceRefresh = false;
		private VideoApplication videoApplication = VideoApplication
				.getInstance();
		/**
		 * Shared by every FetchActivityTask run: cleared and filled in the background, then read
		 * in onPostExecute.
		 */
		private ArrayList<ActivityEx> buf = new ArrayList<ActivityEx>();

		public ActivityAdapter(Context context, int textViewResourceId,
				ArrayList<ActivityEx> arrayList) {
			super(context, textViewResourceId, arrayList);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ActivityEx activity = getItem(position);
			ViewHolder viewHolder;
			// Reuses the row's ViewHolder from the tag when the list recycles a view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_list_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (activity.img != null) {
				videoApplication.loadVideoImage((Activity) context,
						activity.img, viewHolder.videoImage);
			} else {
				// Clears the image so a recycled row doesn't keep the previous activity's picture.
				viewHolder.videoImage.setImageDrawable(null);
			}
			viewHolder.videoTitle.setText(activity.title);
			viewHolder.videoDetailsText.setText(activity.content);
			// A new listener each bind captures this row's activity for the returned Topic.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Topic topic = new Topic();
					topic.suid = activity.stpid;
					topic.name = activity.topic;
					topic.title = activity.title;
					Message msg = new Message();
					msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
					msg.obj = topic;
					mainHandler.sendMessage(msg);
				}
			});
			return convertView;
		}

		@Override
		public void appendMoreContent() {
			super.appendMoreContent();
			new FetchActivityTask().execute();
		}

		@Override
		public void forceRefresh() {
			// isForceRefresh is set after reset so onPostExecute clears the old rows only when new
			// ones arrive.
			reset();
			isForceRefresh = true;
			fetchInitialContent();
		}

		public void fetchInitialContent() {
			super.fetchInitialContent();
			new FetchActivityTask().execute();
		}

		private void cleanFetchBuf() {
			buf.clear();
		}

		private class FetchActivityTask extends
				AsyncTask<Void, Void, Integer> {

			/**
			 * Empties buf, then asks HttpService for page getCurpage with getPerpage rows into
			 * buf; the returned int is the total, negative on failure.
			 */
			@Override
			protected Integer doInBackground(Void... params) {
				cleanFetchBuf();
				HttpService httpClient = VideoApplication.getInstance().httpService;
				return httpClient.v2Activities(getCurpage(),
						getPerpage(), buf);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				Message msg = new Message();
				msg.obj = result;
				// A non-negative result is the content total; e.g. result 45 with 20 rows in buf
				// sets total 45 and lastFetchCount 20.
				if (result >= 0) {
					Log.d("lemonbox", "ok");
					ActivityAdapter.this.setContentTotal(result);
					int size = buf.size();
					// The page counter advances only when rows came back, so an empty page is
					// asked again next time.
					if (size > 0) {
						if (isForceRefresh) {
							ActivityAdapter.this.clear();
							isForceRefresh = false;
						}
						ActivityAdapter.this.setCurpage(ActivityAdapter.this.getCurpage() + 1);
					}
					for (int i = 0; i < buf.size(); i++) {
						ActivityAdapter.this.add(buf.get(i));
					}
					ActivityAdapter.this.setLastFetchCount(size);
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				// Fetching is cleared before the message is sent, since mainHandler checks
				// fetchingContent before chaining the next page.
				ActivityAdapter.this.setFetching(false);
				ActivityAdapter.this.getHandler().sendMessage(msg);
			}
		}

		private class ViewHolder {
			public ImageView videoImage;
			public TextView videoTitle;
			public TextView videoDetailsText;

			public ViewHolder(View v) {
				videoImage = (ImageView) v.findViewById(R.id.video_image);
				videoTitle = (TextView) v.findViewById(R.id.video_title);
				videoDetailsText = (TextView) v.findViewById(R.id.video_details);
			}
		}
	}

	@Override
	public void finish() {
		// popActivity comes first, and overridePendingTransition must follow finish to apply the
		// exit animation.
		VideoApplication.getInstance().popActivity(this);
		super.finish();
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}

	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Called by mainHandler on every message, including row clicks.
	 */
	public void clearSystemMessageNotification() {
		VideoApplication.getInstance().clearSystemMessageCount();
	}

}
