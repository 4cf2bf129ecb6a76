/*
 * Shows a paged list of topics in one of two modes chosen by an int intent extra: every topic,
 * with a header of five hot topics, or the user's own topics, with a manage button. A TopicAdapter
 * fetches pages and reports back through mainHandler, which updates the list footer, re-enables
 * pull-to-refresh and may request the next page. Reaching the list's end and pulling down both
 * reach the adapter only while it is not already fetching. onCreate reads the mode first because
 * the title, title bar, header and adapter model all depend on it.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.TopicAdapter;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class TopicActivity2 extends Activity implements
		AutoFetchContentListView.AutoFetchContentListener, PullToRefreshView.OnRefreshListener {
	/**
	 * Despite the key's name, the extra holds an int, either INTENT_TYPE_VIEW_MYSELF or
	 * INTENT_TYPE_VIEW_ALL.
	 */
	public static final String INTENT_KEY_IS_VIEW_MYSELF = "isViewMyself";
	public static final int INTENT_TYPE_VIEW_MYSELF = 0; // 我的话题列表
	public static final int INTENT_TYPE_VIEW_ALL = 1; // 话题列表

	/* 界面元素 */
	private TopicAdapter adapter;
	private AutoFetchContentListView listView; // 列表控件
	private PullToRefreshView mPullToRefreshView;
	private TextView leftTextView; // 左边按钮
	private Button okButton; // 右边的OK按钮
	/**
	 * Set once the manage button's listener is attached, so later load-complete messages do not
	 * attach it again.
	 */
	public boolean isInstalledOkButton = false; // 是否已经安装了OK按钮处理程序？

	private TextView topTopicTextView1;
	private TextView topTopicTextView2;
	private TextView topTopicTextView3;
	private TextView topTopicTextView4;
	private TextView topTopicTextView5;

	/* 其他私有参数 */
	private int intentType = INTENT_TYPE_VIEW_ALL; // 如果等于INTENT_TYPE_VIEW_MYSELF则这是查看我的话题列表，否则查看所有话题列表
	private boolean isRefresh = false; // 当前是否处于刷新状态？（下拉刷新或其他刷新）
	private boolean isFristFetch = true;
	private View fooderView; // 列表页脚的View
	private View mListHeadView = null; // TopView

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic_activity2);

		getIntentParams(); // 初始化Intent传入的参数
		setWindowText(); // 设置窗口文本
		initTitleBar(); // 初始化标题条

		this.listView = (AutoFetchContentListView) findViewById(R.id.list_view);
		this.mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
		this.mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
		// Stays disabled until mainHandler receives a load-complete or load-failed message, so a
		// pull cannot start while the first page is still loading.
		this.mPullToRefreshView.setPullToRefreshEnable(false); // 第一次加载过程中暂时禁用下拉刷新
		this.mPullToRefreshView.setOnRefreshListener(this);
		this.listView.setAutoFetchContentListener(this); // 自动抓取下一页内容
		this.adapter = new TopicAdapter(this, 0, new ArrayList<Topic>());
		this.adapter.setListView(this.listView);

		// mainHandler is a field initializer, so it already exists here even though it is declared
		// at the end of the class.
		this.adapter.setHandler(mainHandler); // 设置消息Handler

		/* 加载列表数据页脚布局 */
		LayoutInflater mInflater = LayoutInflater.from(this);
		this.fooderView = mInflater.inflate(R.layout.list_fooder, null);

		if (this.intentType == INTENT_TYPE_VIEW_ALL) {
			// 全部话题列表
			this.adapter.setModel(2);
			// 如果是全部话题列表则添加顶部热点话题
			this.mListHeadView = mInflater.inflate(
					R.layout.topic_list_view_header, null);
			// The header and footer are added before setAdapter, which older ListView versions
			// require.
			this.listView.addHeaderView(this.mListHeadView);
		} else {
			// 我的话题列表
			this.adapter.setModel(3);
		}

		/* 重要：为fooderView在页面初始化时设置显示“正在加载” */
		updateListFooderView(1); // 1 = 正在加载

		/* 为页脚的文本显示处理深色背景 */
		TextView fooderTextView = (TextView) this.fooderView
				.findViewById(R.id.text_view);
		fooderTextView.setTextColor(Color.parseColor("#ff333333"));

		this.listView.addFooterView(this.fooderView); // 添加页脚View
		this.listView.setAdapter(this.adapter);

		// Runs last so the listeners, handler, header and footer are in place before the adapter
		// can report a result.
		this.adapter.fetchInitialContent(); // 填充数据
	}

	/**
	 * 初始化Intent传入的参数
	 */
	private void getIntentParams() {
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		// With no extras, or no value under the key, the mode stays INTENT_TYPE_VIEW_ALL.
		if (bundle != null) {
			this.intentType = bundle.getInt(INTENT_KEY_IS_VIEW_MYSELF,
					INTENT_TYPE_VIEW_ALL);
		}
	}

	/**
	 * 设置窗口文本：标题、标题条显示
	 */
	private void setWindowText() {
		TextView titleView = (TextView) findViewById(R.id.page_title_text); // 页面标题
		View titleBarView = findViewById(R.id.title_bar);
		if (this.intentType == INTENT_TYPE_VIEW_ALL) {
			// In all-topics mode the title bar is hidden; onBackPressed then forwards to the
			// parent activity.
			titleBarView.setVisibility(View.GONE); // 隐藏标题条
			titleView.setText(R.string.activity_title_all_topic); // 全部话题列表
		} else {
			titleBarView.setVisibility(View.VISIBLE); // 显示标题条
			titleView.setText(R.string.activity_title_topic); // 我的话题列表
		}
	}

	@Override
	public void onAutoFetchContent() {

		// Both checks keep a second page request from starting while one is running or after the
		// last page has arrived.
		if (!this.adapter.isFetchedAllContent()) {
			// 并且没有正在抓取更多数据则抓取
			if (!this.adapter.fetchingContent()) {
				this.adapter.appendMoreContent();
				updateListFooderView(1); // 更新页脚文本显示
			}
		}
	}

	private void enablePullRefresh() {
		this.mPullToRefreshView.setPullToRefreshEnable(true);
		// Also ends any refresh animation that is still running, so a pull that started a reload
		// stops spinning once the result arrives.
		mPullToRefreshView.onRefreshComplete();
	}

	/**
	 * Runs on message 308 and reads entries 0 to 4 of the adapter's topicTop list, so it expects
	 * at least five hot topics. Each of the five header rows opens the topic at the same index.
	 */
	private void initTopTopic() {

		topTopicTextView1 = (TextView) findViewById(R.id.top_topic_item_1);
		topTopicTextView1.setText(this.adapter.topicTop.get(0).name);
		topTopicTextView2 = (TextView) findViewById(R.id.top_topic_item_2);
		topTopicTextView2.setText(this.adapter.topicTop.get(1).name);
		topTopicTextView3 = (TextView) findViewById(R.id.top_topic_item_3);
		topTopicTextView3.setText(this.adapter.topicTop.get(2).name);
		topTopicTextView4 = (TextView) findViewById(R.id.top_topic_item_4);
		topTopicTextView4.setText(this.adapter.topicTop.get(3).name);
		topTopicTextView5 = (TextView) findViewById(R.id.top_topic_item_5);
		topTopicTextView5.setText(this.adapter.topicTop.get(4).name);

		RelativeLayout topTopicLayout1 = (RelativeLayout) findViewById(R.id.menu_chevron2_view1_layout);
		topTopicLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onButtonTopTopicItem(0);
			}
		});

		RelativeLayout topTopicLayout2 = (RelativeLayout) findViewById(R.id.menu_chevron2_view2_layout);
		topTopicLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onButtonTopTopicItem(1);
			}
		});

		RelativeLayout topTopicLayout3 = (RelativeLayout) findViewById(R.id.menu_chevron2_view3_layout);
		topTopicLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onButtonTopTopicItem(2);
			}
		});

		RelativeLayout topTopicLayout4 = (RelativeLayout) findViewById(R.id.menu_chevron2_view4_layout);
		topTopicLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onButtonTopTopicItem(3);
			}
		});

		RelativeLayout topTopicLayout5 = (RelativeLayout) findViewById(R.id.menu_chevron2_view5_layout);
		topTopicLayout5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onButtonTopTopicItem(4);
			}
		});

	}

	/* 点击了TopTopicView */
	private void onButtonTopTopicItem(int number) {
		Topic topic = null;
		// 找到列表中的话题
		topic = this.adapter.topicTop.get(number);

		// A null entry in topicTop is skipped instead of opening the detail page.
		if (topic != null) {
			// 跳转到topic结果页面
			Utils.startTopicDetailActivity(this, topic); // 调用Utils函数
		}

	}

	/**
	 * Type 1 shows the spinner with a loading message, 2 a load-failed message and 3 an all-loaded
	 * message; any other value leaves the footer unchanged.
	 */
	private void updateListFooderView(int type) {
		ProgressBar progressbar = (ProgressBar) this.fooderView
				.findViewById(R.id.progressbar);
		TextView textView = (TextView) this.fooderView
				.findViewById(R.id.text_view);
		switch (type) {
		case 1: {
			// 正在载入
			progressbar.setVisibility(View.VISIBLE);
			textView.setText(getString(R.string.progressbar_message_loading));
			break;
		}
		case 2: {
			// 加载失败
			progressbar.setVisibility(View.GONE);
			textView
					.setText(getString(R.string.progressbar_message_loading_failed));
			break;
		}
		case 3: {
			// 全部加载完毕
			progressbar.setVisibility(View.GONE);
			textView
					.setText(getString(R.string.progressbar_message_load_all));
			break;
		}
		}
	}

	private void initTitleBar() {
		this.okButton = (Button) findViewById(R.id.ok_button);
		this.leftTextView = (TextView) findViewById(R.id.left_textview); // 左边按钮
		View menuButton = findViewById(R.id.qa_bar_menu); // 菜单按钮

		// The literal 0 equals INTENT_TYPE_VIEW_MYSELF, so every other mode labels the left button
		// as square.
		if (this.intentType != 0) {
			this.leftTextView.setText(getString(R.string.square));
		}

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		this.leftTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// In the own-topics mode the left button opens the full list on top of this
				// screen; in the other mode it only closes this screen.
				if (TopicActivity2.this.intentType == INTENT_TYPE_VIEW_MYSELF) {
					// Opens the list of all topics, the mode started without extras.
					Intent it = new Intent(TopicActivity2.this, TopicActivity2.class);
					startActivity(it);
				} else {
					TopicActivity2.this.finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the MobclickAgent analytics session; the two
		// calls are meant to be made as a pair.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-out animation applies to every close, including
		// the menu and left-button paths.
		overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}

	@Override
	public void onBackPressed() {
		if (this.intentType == INTENT_TYPE_VIEW_ALL) {
			// In all-topics mode the back press goes to the parent activity instead of closing
			// only this screen.
			super.getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
		return;
	}

	@Override
	public void onRefresh() {
		if (!this.adapter.fetchingContent()) {
			// 仅当没有任何内容正在加载时允许刷新
			this.adapter.forceRefresh();
		} else {
			// While a fetch is running the pull is ended at once, because no refresh was started
			// and nothing else would stop the animation.
			this.mPullToRefreshView.onRefreshComplete();
		}
	}

	/* 消息处理handler */
	private final Handler mainHandler = new Handler() {
		// Handles messages posted by the adapter. Code 1 means a page loaded, 2 means loading
		// failed and 308 means the hot topics are ready.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: {
				// 加载完成
				enablePullRefresh();
				// The manage button appears only in the own-topics mode, only once, and only when
				// the first result has at least one topic.
				if (TopicActivity2.this.intentType == INTENT_TYPE_VIEW_MYSELF
						&& // 我的话题列表才需要OK按钮
						!TopicActivity2.this.isInstalledOkButton
						&& // 还未显示OK按钮
						TopicActivity2.this.adapter.getCount() != 0) { // 列表不空
					// 改变OK按钮文字
					TopicActivity2.this.okButton
							.setText(R.string.button_title_topic_mgr);
					TopicActivity2.this.okButton.setTextSize(15);
					TopicActivity2.this.okButton.setTextColor(Color
							.parseColor("#ffffff"));
					TopicActivity2.this.okButton.setVisibility(View.VISIBLE);
					TopicActivity2.this.okButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Each click toggles the adapter's unfollow buttons and swaps
									// the label between manage and done; notifyDataSetChanged
									// redraws the rows.
									if (!TopicActivity2.this.adapter
											.isShownUnFollowButton()) {
										TopicActivity2.this.adapter
												.showUnFollowButton(true);
										TopicActivity2.this.adapter
												.notifyDataSetChanged();
										TopicActivity2.this.okButton
												.setText(R.string.button_title_topic_ok);
									} else {
										TopicActivity2.this.adapter
												.showUnFollowButton(false);
										TopicActivity2.this.adapter
												.notifyDataSetChanged();
										TopicActivity2.this.okButton
												.setText(R.string.button_title_topic_mgr);
									}
								}
							});
					TopicActivity2.this.isInstalledOkButton = true; // 标记已经安装OK按钮
				}
				// A short page marks the end: with 20 per page, a last fetch of 7 means everything
				// is loaded. A full page of 20 means more may exist.
				if (TopicActivity2.this.adapter.getLastFetchCount() != TopicActivity2.this.adapter
						.getPerpage()) {
					// 最后一次抓取少于每页数量则是已经抓完全部内容
					updateListFooderView(3); // 3全部加载完毕
				} else {
					// 加载中发现最后一行在可见范围内
					if (TopicActivity2.this.listView.getLastVisiblePosition() == TopicActivity2.this.listView
							.getCount() - 1) {
						// 并且没有正在抓取更多数据则抓取
						if (!TopicActivity2.this.adapter.fetchingContent()) {
							TopicActivity2.this.adapter.appendMoreContent();
						}
					}
				}
				break;
			}
			case 2: {
				// 加载失败
				enablePullRefresh();
				// A failure also re-enables pull-to-refresh, so the user can retry by pulling.
				updateListFooderView(2); // 2加载失败
				break;
			}
			case 308: { // 加载TopTopic完成
				initTopTopic();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

}
