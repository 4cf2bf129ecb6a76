/*
 * Shows a grid of people, either ordinary users or stars depending on the launch intent, loaded
 * page by page from HttpService. MediaLoad fetches a page in the background and hands it to
 * videoHandler through message 0, which appends it to SharePeopleAdapter and updates the paging
 * state. The hasNext flag works as both a "more pages" marker and a lock: it is cleared before
 * each fetch so that repeated scroll events start only one load, and it is set again from the
 * handler. For the ordinary type the background task returns null, so the grid stays empty and a
 * tap-to-refresh prompt appears.
 */
package com.yixia.videoeditor.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.StarObject;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发现-分享达人界面
 * 
 */
public class SharePeopleActivity extends YixiaBaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Values of the PEOPLE_TYPE intent extra; the ordinary type is the default when the extra is
	 * missing.
	 */
	public static final int paike_people_type = 0;// 普通拍客
	public static final int star_people_type = 1;// 明星

	private TextView titleTextView;
	private ImageView backImageView, refreshImageView;
	private GridView peopleGridView;

	private VideoApplication videoApplication;
	private HttpService httpService;
	// 动画
	private Animation coverRefreshAnimation;

	/**
	 * One-based page index, reset to 1 by refreshData and advanced only when a full page of
	 * pageCount items arrives.
	 */
	private int curpage = 1;// 加载第几页数据
	private int pageCount = 20;// 每次加载数量;
	private boolean hasNext = true;
	/**
	 * Set during touch scrolling and flings but not read anywhere in this class.
	 */
	private boolean mBusy = false;

	private RelativeLayout loading;
	private ProgressBar loadingProgressBar;
	private TextView loadingTextView;
	private SharePeopleAdapter sharePeopleAdapter;
	
	private int itemWidth,screenWidth;

	private Bitmap bitmap;
	/**
	 * Cleared through VideoApplication.clearBitmapMap in onDestroy.
	 */
	public HashMap<Integer,SoftReference<Bitmap>> bitmapHashMap;
	
	// 要传递的值
	public static final String PEOPLE_TYPE = "people_type";
	private int peopleTpye;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_people_activity);
		
		// Static self-reference used by the adapter to fetch the placeholder avatar; onDestroy
		// sets it back to null.
		sharePeopleActivity = this;
		bitmapHashMap = new HashMap<Integer, SoftReference<Bitmap>>();
		peopleTpye = getIntent().getIntExtra(PEOPLE_TYPE, paike_people_type);
		initApplication();
		
		screenWidth = DeviceUtil.getScreenWidth(this);

		initViewAndData();
		refreshData();
	}

	// 刷新
	public void refreshData() {
		if (refreshImageView != null && coverRefreshAnimation != null) {
			refreshImageView.startAnimation(coverRefreshAnimation);
		}
		peopleGridView.smoothScrollToPosition(0);
		curpage = 1;
		if (mediaLoad != null && !mediaLoad.isCancelled()) {
			mediaLoad.cancel(true);
		}
		videoHandler.removeMessages(0);
		getData();
		refresh = false;
		hasNext =false;
	}

	/**
	 * True while no refresh is running; the refresh icon uses it to choose between starting a
	 * refresh and stopping one.
	 */
	private boolean refresh = true;

	/**
	 * Also called by the handler on every result, so it sets hasNext back to true before the
	 * handler decides the real value from the page size.
	 */
	private void refreshDataStop() {
		if (coverRefreshAnimation != null) {
			coverRefreshAnimation.cancel();
		}
		refresh = true;
		if (mediaLoad != null && !mediaLoad.isCancelled()) {
			mediaLoad.cancel(true);
		}
		hasNext = true;
		refreshImageView.clearAnimation();
	}

	private void initApplication() {
		videoApplication = (VideoApplication) getApplication();
		httpService = videoApplication.httpService;
	}

	/**
	 * Holds a reference to the live activity between onCreate and onDestroy.
	 */
	public static SharePeopleActivity sharePeopleActivity;

	/**
	 * 初始化控件和数据
	 */
	public void initViewAndData() {

		refreshImageView = (ImageView) findViewById(R.id.qa_bar_friends);
		refreshImageView.setVisibility(View.VISIBLE);
		refreshImageView.setBackgroundDrawable(null);
		refreshImageView.setImageResource(R.drawable.cover_refresh);
		refreshImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the icon again during a load cancels it instead of starting another.
				if (refresh) {
					refreshData();
				} else {
					refreshDataStop();
				}
			}
		});

		coverRefreshAnimation = AnimationUtils.loadAnimation(this,
				R.anim.refresh_rotate);

		backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.page_title_text);
		// Any type value other than the ordinary one gets the star title.
		if (peopleTpye == paike_people_type) {
			titleTextView.setText(getString(R.string.paike_people));
		} else {
			titleTextView.setText(getString(R.string.star_people));
		}

		loading = (RelativeLayout) findViewById(R.id.loadingview);
		loadingTextView = (TextView) loading.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) loading.findViewById(R.id.loading);

		peopleGridView = (GridView) findViewById(R.id.gridview);
		// Three columns after a margin scaled from 40px on a 480px screen; the multiply happens
		// before the divide. For 480 the result is (480-40)/3 = 146, and for 720 it is (720-60)/3
		// = 220.
		itemWidth = (screenWidth - (screenWidth * 40/480)) / 3;

		sharePeopleAdapter = new SharePeopleAdapter(this, 0);

		peopleGridView.setAdapter(sharePeopleAdapter);
		peopleGridView.setVerticalScrollBarEnabled(false);
		peopleGridView.setVerticalFadingEdgeEnabled(false);
		peopleGridView.setOnScrollListener(this);

	}

	/**
	 * A new task is created each time, because an AsyncTask instance can run only once; any
	 * exception from starting it is swallowed.
	 */
	private void getData() {
		try {
			mediaLoad = new MediaLoad();
			mediaLoad.execute();
		} catch (Exception e) {
		}
	}

	private ArrayList<StarObject> stars;
	private MediaLoad mediaLoad;

	private class MediaLoad extends
			AsyncTask<Integer, Void, ArrayList<StarObject>> {
		@Override
		protected ArrayList<StarObject> doInBackground(Integer... params) {
			// Stars are the only type that has a request here, so for ordinary people the handler
			// receives null and shows the tap-to-refresh prompt.
			if (isCancelled() || peopleTpye == paike_people_type) {
				return null;
			}

			// Reads curpage and pageCount when the task runs, so it fetches whatever page the
			// handler last advanced to.
			return httpService.starPeopleData(
					curpage,
					pageCount,
					videoApplication.user.token != null ? videoApplication.user.token
							: null);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<StarObject> result) {
			super.onPostExecute(result);
			// With AsyncTask, this callback does not run for a cancelled task, so a cancelled load
			// never reaches the handler.
			stars = result;
			videoHandler.sendEmptyMessage(0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Reached only when page 1 produced no items. A tap reloads with curpage still 1, and hasNext
	 * is used as a one-shot guard against double taps.
	 */
	private void tapToRefresh() {
		loadingTextView.setVisibility(View.VISIBLE);
		loadingTextView.setText(getString(R.string.tab_to_refresh));
		loadingProgressBar.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		hasNext = true;
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasNext) {
					isShowLoading(true);
					hasNext = false;
					getData();
				}
			}
		});
	}

	/**
	 * The "true" case shows the spinner and loading text; the "false" case hides the whole footer
	 * view.
	 */
	public void isShowLoading(boolean tag) {
		if (tag) {
			loading.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_tips));
		} else {
			loading.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {

		// Cancelling here keeps a late result from posting to a handler of a destroyed activity.
		if (mediaLoad != null && !mediaLoad.isCancelled()) {
			mediaLoad.cancel(true);
		}
		sharePeopleActivity = null;
		
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		VideoApplication.getInstance().clearBitmapMap(bitmapHashMap);
		super.onDestroy();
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

	/**
	 * Replaced in getView with each newly inflated item's own layout params, so this initial
	 * instance is only a placeholder.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	private class SharePeopleAdapter extends ArrayAdapter<StarObject> {

		public SharePeopleAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}

		private Context mContext;
		private String[] strings;

		/**
		 * Uses the view-holder pattern. Avatar sizing happens only when a row is inflated, while
		 * texts, icons, the click target and the avatar are rebound on every call, so recycled
		 * rows do not keep another user's data.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			StarObject starObject = this.getItem(position);
			ViewHolder viewHolder;
			final User user = starObject.user;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.share_people_item, null);

				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.topic_imageview);
				viewHolder.sinaVImageView = (ImageView) convertView
						.findViewById(R.id.sina_v_imageview);
				viewHolder.fansYixiaCountImageView = (ImageView) convertView
						.findViewById(R.id.fans_yixia_imageview);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.sharePeople = (TextView) convertView
						.findViewById(R.id.share_video_count);
				viewHolder.fansCount = (TextView) convertView
						.findViewById(R.id.fans_count);
				params = (RelativeLayout.LayoutParams) viewHolder.imageView
						.getLayoutParams();
				params.width = itemWidth;
				params.height = itemWidth;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (user.sinaV) {
				viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sinaVImageView.setVisibility(View.GONE);
			}
			viewHolder.sharePeople.setText(user.mediaTotal + "");

			// Star rows show the larger of the two follower counts. For example, fansCount 500 and
			// sinaWeiboFansCount 800 show the Weibo text with the Weibo icon, and a tie also goes
			// to Weibo.
			if (peopleTpye == star_people_type) {
				// 如果当前新浪微博饭粉大于易下界面的粉丝数，使用新浪微博粉丝数并且将标志图标设置为新浪微标志
				if (user.fansCount > user.sinaWeiboFansCount) {
					viewHolder.fansCount.setText(user.fansCount + "");
					viewHolder.fansYixiaCountImageView
							.setImageResource(R.drawable.fans_yixia_count_icon);
				} else {
					viewHolder.fansCount.setText(user.sinaWeiboFansNice);
					viewHolder.fansYixiaCountImageView
							.setImageResource(R.drawable.fans_sina_count_icon);
				}
			} else {
				viewHolder.fansCount.setText(user.fansCount + "");
				viewHolder.fansYixiaCountImageView
						.setImageResource(R.drawable.fans_yixia_count_icon);
			}
			viewHolder.nick.setText(user.nick);
				
				// Setting the placeholder first clears a recycled row's old avatar until
				// loadHeaderImage fills in the new one.
				viewHolder.imageView.setImageDrawable(Utils
						.getHeadBigPic(SharePeopleActivity.sharePeopleActivity));
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.startHeActivity(v.getContext(), user.suid);
					}
				});
				// 加载头像
				if (user != null && user.icon != null ) {
					videoApplication.loadHeaderImage(SharePeopleActivity.this, user.icon,
							viewHolder.imageView);
				}
			return convertView;
		}

		private class ViewHolder {
			public ImageView imageView, sinaVImageView,
					fansYixiaCountImageView;
			public TextView nick, sharePeople,fansCount;
		}
	}

	private Handler videoHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Resets the refresh state and sets hasNext to true, which the code below narrows
				// from the page that arrived.
				refreshDataStop();
				if (curpage == 1) {
					// The first page replaces the grid contents, and later pages are appended.
					sharePeopleAdapter.clear();
				}
				if (stars != null && stars.size() > 0) {
					for (int i = 0; i < stars.size(); i++) {
						sharePeopleAdapter.add(stars.get(i));
					}
					// A short page ends paging. For example, 7 of 20 items sets hasNext to false
					// and keeps curpage, while a full 20 advances curpage from 1 to 2 and keeps
					// hasNext true.
					if (stars.size() < pageCount) {
						isShowFooter(false);
					} else {
						curpage++;
						isShowFooter(true);
					}
				} else {
					// A null or empty result stops paging until a refresh or the tap prompt sets
					// hasNext again.
					hasNext = false;
				}
				break;
			default:
				break;
			}
			isShowLoading(false);

			// Only an empty first page triggers the prompt; an empty later page just leaves the
			// loaded items in place.
			if (curpage == 1 && sharePeopleAdapter.getCount() < 1) {
				tapToRefresh();
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 滚动状态变化时调用，滑到底部时加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 第一个可见位置
		int first = view.getFirstVisiblePosition();

		// A load starts only when the last row is visible and hasNext is true, and hasNext is
		// cleared first so the idle and fling cases cannot both fetch the same page.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滑动停止时被调用的回调函数
			mBusy = false;
			// 最后一条数据显示完全时加载下一页
			if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
				// 标识，最下面是否还有数据
				hasNext = false;
				getData();
			} else {
				// Rebinds visible rows once scrolling stops.
				sharePeopleAdapter.notifyDataSetChanged();
			}
			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚动时回调
			mBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 手指抛动时，即手指离开屏幕时
			mBusy = true;
			// Rows are refreshed early when a fling is already at the top or bottom.
			if (first == 0 || view.getLastVisiblePosition() == view.getCount() - 1) {
				mBusy = false;
				sharePeopleAdapter.notifyDataSetChanged();
			}
			// 最后一条数据显示完全时加载下一页
			if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
				// 标识，最下面是否还有数据
				hasNext = false;
				getData();
			}
			break;
		}
	}

	// 设置是否还有下一页
	public void isShowFooter(boolean tag) {
		if (tag) {
			hasNext = true;

		} else {
			hasNext = false;
		}
	}
}
