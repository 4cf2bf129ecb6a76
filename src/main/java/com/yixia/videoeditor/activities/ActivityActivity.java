/*
 * Shows a paged list of activities with a footer row for load state, a pull-to-refresh header and
 * a title-bar refresh icon. onCreate builds the views, gives mainHandler to the adapter and starts
 * the first fetch. The adapter's messages reach mainHandler, which updates the footer, closes any
 * running refresh and may request the next page. isRefresh links the two refresh triggers to that
 * closing step, and the footer is detached while a refresh runs.
 */
package com.yixia.videoeditor.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.adapter.ActivityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.AutoFetchContentListView;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

public class ActivityActivity extends YixiaBaseActivity implements
    AutoFetchContentListView.AutoFetchContentListener, View.OnClickListener, PullToRefreshView.OnRefreshListener {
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
   * Every message first clears the system message count. Code 2 shows the failure footer; code 1
   * decides from the adapter's counts whether more pages remain.
   */
  private final Handler mainHandler = new Handler() {
    public void handleMessage(Message msg) {
      clearSystemMessageNotification();
      switch (msg.what) {
      case 1:
        pullToRefreshComplete();
        tryEnablePullRefresh();
        // An empty result is treated like reaching the end, so the footer shows the all-loaded
        // text rather than a spinner.
        if (adapter.getContentTotal() == 0) {
          updateListFooderView(3);
        } else {
          // A page shorter than perpage means nothing is left; e.g. perpage 20 and a last fetch of
          // 7 ends paging.
          if (adapter.getLastFetchCount() != adapter.getPerpage()) {
            updateListFooderView(3);
          } else {
            // A full page whose last visible position equals the item count means the list bottom
            // is already on screen, so no scroll will ask for more; the next page is requested
            // here.
            if (listView.getLastVisiblePosition() == adapter.getCount()
                && !adapter.fetchingContent()) {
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
      }
      super.handleMessage(msg);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_activity);
    setHeaderTitle();
    listView = (AutoFetchContentListView) findViewById(R.id.list_view);
    listView.setAutoFetchContentListener(this);
    mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
    mPullToRefreshView.setTitleColor(Color.parseColor("#ff333333"));
    // Pull-to-refresh stays off until the first fetch result arrives; tryEnablePullRefresh turns
    // it on.
    mPullToRefreshView.setPullToRefreshEnable(false);
    mPullToRefreshView.setOnRefreshListener(this);
    coverRefreshAnimation = AnimationUtils.loadAnimation(ActivityActivity.this, R.anim.refresh_rotate);
    coverRefresh = (ImageView)findViewById(R.id.qa_bar_friends);
    coverRefresh.setImageResource(R.drawable.cover_refresh);
    coverRefresh.setBackgroundDrawable(null); 
    coverRefresh.setVisibility(View.VISIBLE);
    coverRefresh.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Ignored while a fetch runs so requests don't overlap; pullToRefreshComplete puts the
        // footer back.
        if (!adapter.fetchingContent()) {
          coverRefresh.startAnimation(coverRefreshAnimation);
          adapter.forceRefresh();
          listView.removeFooterView(fooderView);
          isRefresh = true;
        }
      }
    });
    fooderView = LayoutInflater.from(this).inflate(R.layout.list_fooder2, null);
    updateListFooderView(1);
    fooderView.setOnClickListener(this);
    // The footer is attached before setAdapter, which older ListView versions require.
    listView.addFooterView(fooderView);
    adapter = new ActivityAdapter(this, 0, new ArrayList<>());
    // The handler is set before fetchInitialContent so the first result has a receiver.
    adapter.setHandler(mainHandler);
    listView.setAdapter(adapter);
    adapter.setListView(listView);
    adapter.fetchInitialContent();
  }

  /**
   * Shows one of four footer states and stores the code in the footer's tag.
   */
  private void updateListFooderView(int type) {
    ProgressBar progressbar = (ProgressBar) fooderView.findViewById(R.id.progressbar);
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
    if (!adapter.fetchingContent()) {
      adapter.appendMoreContent();
    }
  }

  private void tryEnablePullRefresh() {
    // The flag is true only until the first result, success or failure, so this runs once.
    if (bIsFirsetFatchTask) {
      mPullToRefreshView.setPullToRefreshEnable(true);
      bIsFirsetFatchTask = false;
    }
  }

  @Override
  public void onClick(View v) {
  }

  private void pullToRefreshComplete() {
    // Acts only when a refresh was started here; otherwise the footer, still attached, would be
    // added a second time.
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
      // A fetch is already running, so the pull header is closed at once instead of spinning.
      mPullToRefreshView.onRefreshComplete();
    }
  }

  private void setHeaderTitle() {
    TextView textView=(TextView)findViewById(R.id.page_title_text);
    textView.setText(getString(R.string.activity_title_activities));
    textView.setVisibility(View.VISIBLE);
    ((ImageView)findViewById(R.id.qa_bar_menu)).setImageResource(R.drawable.icon_back_new);
    ((ImageView)findViewById(R.id.qa_bar_menu)).setVisibility(View.VISIBLE);
    ((ImageView)findViewById(R.id.qa_bar_menu)).setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @Override
  public void finish() {
    // popActivity runs before super.finish, and overridePendingTransition must follow finish to
    // set the exit animation.
    VideoApplication.getInstance().popActivity(this);
    super.finish();
    overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
  }
  
  protected void onResume() {
    super.onResume();
    // MobclickAgent needs matching onResume and onPause calls.
    MobclickAgent.onResume(this);
  }

  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
  
  /**
   * Called from mainHandler on every message.
   */
  public void clearSystemMessageNotification() {
    VideoApplication.getInstance().clearSystemMessageCount();
  }

}
