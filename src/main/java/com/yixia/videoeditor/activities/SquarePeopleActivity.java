/*
 * Shows two grids of users: a star grid filled once with six users, and a user grid that is filled
 * page by page, 30 users at a time. Two AsyncTasks fetch the data, store the result in a field and
 * post message 7 (stars) or 0 (users) to videoHandler. The handler then appends the users to the
 * adapters, moves curpage forward when a full page came back, and sets hasNext. The scroll and
 * touch listeners ask for the next page only while hasNext is true, and they clear it first so
 * that no second request starts until the handler sets it again. mBusy follows the scroll state
 * and is passed to the image loader, and if the first page brings no rows a tap-to-refresh view
 * runs both loads again.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoaderEx;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广场内页　名人堂
 *
 */
public class SquarePeopleActivity extends Activity implements AbsListView.OnScrollListener,View.OnTouchListener{
	/**
	 * GridView的Adapter类
	 */
	private SharePeopleAdapter sharePeopleAdapter;
	private StarPeopleAdapter starPeopleAdapter;
	private ScrollView scroll_content;
	private GridView peopleGridView;
	private GridView starGridView;
	//数据
	private ArrayList<User> users;
	private ArrayList<User> stars;
	private HttpService httpService;
	private int curpage = 1;
	/**
	 * Page size. When a page comes back with fewer than this many users, paging stops.
	 */
	private int pageCount = 30;
	/**
	 * True when another page may be requested. It is cleared before each request and set again by
	 * isShowFooter(true) after a full page arrives.
	 */
	private boolean hasNext = false;
	private MediaLoad mediaLoad;
	private StarPeopleLoad starPeopleLoad;
	private int screenWidth;
	private AsyncImageLoaderEx asyncImageLoaderEx;
	/**
	 * This map is static, so it outlives one instance: onCreate creates it only if it is null, and
	 * onDestroy clears it through the application.
	 */
	private static HashMap<Integer, SoftReference<Bitmap>> bitmapHashMap;
	
	private ProgressBar loadingProgressBar;
	private RelativeLayout loading;
	private TextView loadingTextView;
	private ImageView starMoreImageview,paikeMoreImageview;
	private Bitmap bitmap;
	private int itemWidth,itemHeight;//分别表示这个view具体显示的宽，高 ，单位像素 
	public static boolean isGridView;
	/**
	 * Reused to size each grid cell's image view; it ends up holding the params of whichever cell
	 * was inflated last.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * In initViewAndData this is replaced by the star grid's own layout params, so setting its
	 * height changes the star grid's height directly.
	 */
	private RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	private boolean mBusy = false; // 滑动状态，true表示正在滑动，false表示不在滑动
	private VideoApplication videoApplication;
	/**
	 * Points at the live instance: it is set in onCreate and set back to null in onDestroy.
	 */
	public static SquarePeopleActivity sharePeopleActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_people_activity);
		sharePeopleActivity = this;
		scroll_content = (ScrollView)findViewById(R.id.scroll_content);
		// Touches on the outer scroll view also drive paging, through onTouch.
		scroll_content.setOnTouchListener(this);
		starMoreImageview = (ImageView)findViewById(R.id.star_more_imageview);
		starMoreImageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full people list, passing people_type 1.
				v.getContext().startActivity(new Intent(v.getContext(), SharePeopleActivity.class).putExtra("people_type", 1));
			}
		});
		paikeMoreImageview = (ImageView)findViewById(R.id.paike_more_imageview);
		paikeMoreImageview.setVisibility(View.GONE);
		initApplication();
		screenWidth = DeviceUtil.getScreenWidth(this);
		initViewAndData();
		getData();
		// The map is created only on the first onCreate in the process; later instances reuse the
		// one already there.
		if(bitmapHashMap==null){
			bitmapHashMap = new HashMap<Integer, SoftReference<Bitmap>>();
		}
	}
	private void initApplication(){
		videoApplication = (VideoApplication) getApplication();
		asyncImageLoaderEx= new AsyncImageLoaderEx(this);
		httpService=videoApplication.httpService;
	}
	/**
	 * 初始化界面布局及数据
	 */
	public void initViewAndData(){
		loading = (RelativeLayout)findViewById(R.id.loadingview);
		loadingTextView = (TextView)loading.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar)loading.findViewById(R.id.loading);
		starGridView=(GridView)findViewById(R.id.gridview2);
		starPeopleAdapter = new StarPeopleAdapter(this, 0);
		starGridView.setAdapter(starPeopleAdapter);
		starGridView.setVerticalScrollBarEnabled(false);
		starGridView.setVerticalFadingEdgeEnabled(false);
		params2 = (RelativeLayout.LayoutParams) starGridView.getLayoutParams();
        
		peopleGridView=(GridView)findViewById(R.id.gridview);
        // Three columns share the screen width. For example, with a width of 720: itemWidth =
        // (720-4)/3 = 238 (integer division), itemHeight = 238*100/140 = 170, and the star grid
        // starts one row tall at 238+10 = 248.
        itemWidth = (screenWidth - 4)/3;
        itemHeight = itemWidth * 100/140;
        params2.height = itemWidth+10;
		sharePeopleAdapter = new SharePeopleAdapter(this, 0);
		peopleGridView.setAdapter(sharePeopleAdapter);
		peopleGridView.setVerticalScrollBarEnabled(false);
		peopleGridView.setVerticalFadingEdgeEnabled(false);
		peopleGridView.setOnScrollListener(this);
		
		
	}
	
	/**
	 * Starts both loads. Any exception thrown while creating or starting a task is caught and
	 * ignored, so a failed start leaves the loading view as it was.
	 */
	private void getData(){
		try {
			mediaLoad = new MediaLoad();
			mediaLoad.execute();
			starPeopleLoad = new StarPeopleLoad();
			starPeopleLoad.execute();
		} catch (Exception e) {
		}
		
	}
	//只加载用户列表数据
	private void getPaikeData(){
		try {
			mediaLoad = new MediaLoad();
			mediaLoad.execute();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 
	 * 显示点击刷新按钮
	 */
	private void tapToRefresh(){
		loadingTextView.setVisibility(View.VISIBLE);
		loadingTextView.setText(getString(R.string.tab_to_refresh));
		loadingProgressBar.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		hasNext = true;
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasNext){
					isShowLoading(true);
					hasNext = false;
					getData();
				}
				
			}
		});
	}
	/**
	 * 
	 * 是否显示正在加载动画
	 * @param tag
	 */
	public void isShowLoading(boolean tag){
		if(tag){
			loading.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_tips));
		}else{
			loading.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		videoApplication.clearMap(bitmapHashMap);
		// The isCancelled check stops a second cancel; cancel(true) may also interrupt a fetch
		// that is still running.
		if(mediaLoad!=null&&!mediaLoad.isCancelled()){
			mediaLoad.cancel(true);
		}
		if(starPeopleLoad!=null&&!starPeopleLoad.isCancelled()){
			starPeopleLoad.cancel(true);
		}
		sharePeopleActivity = null;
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
	@Override
	public void finish() {
		
		super.finish();
		// The exit animation is set right after finish so that it replaces the default transition.
		this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out2);
	}
	/**
	 * 用户列表适配器
	 *
	 */
	private class SharePeopleAdapter extends ArrayAdapter<User> {
		private Context mContext;
		private String[] strings;
		public SharePeopleAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final User user = getItem(position);
			ViewHolder viewHolder;
			// Cells are inflated only when no recycled view is offered; a recycled view brings its
			// ViewHolder back through its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.share_people_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.topic_imageview);
				viewHolder.starPeopleImageview = (ImageView) convertView.findViewById(R.id.star_people_imageview);
				viewHolder.sinaVImageView = (ImageView) convertView.findViewById(R.id.sina_v_imageview);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.sharePeople = (TextView) convertView.findViewById(R.id.share_video_count);
				viewHolder.fansCount = (TextView) convertView.findViewById(R.id.fans_count);
				// The head image is made a square of itemWidth pixels. This happens only at
				// inflation, because recycled cells keep their params.
				params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
				params.width = itemWidth;
				params.height = itemWidth;
				
				viewHolder.starPeopleImageview.setImageResource(R.drawable.paike_people_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (user.sinaV) {
				viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sinaVImageView.setVisibility(View.GONE);
			}
			viewHolder.nick.setText(user.nick);
			viewHolder.sharePeople.setText(user.mediaCount+"");//个视频
			viewHolder.fansCount.setText(user.fansCount+"");//个粉丝
			// The image is reset to transparent so that a recycled cell does not show the previous
			// user's head while the new one loads.
			viewHolder.imageView.setImageResource(R.color.transparent);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startHeActivity(v.getContext(),user.suid);
				}
			});
			if(user!=null&&user.icon!=null){
					strings = new String[]{user.icon,"/yixia/cache/headcache/"};
					// The view is tagged with the hash of the icon URL. The callback compares this
					// tag with the hash of the loaded URL and drops results for a view that has
					// since been bound to another user.
					viewHolder.imageView.setTag(user.icon.hashCode());
					// The loader may hand back a bitmap at once, which is set below; otherwise the
					// callback sets it later. The current mBusy value is passed along with the
					// request.
					bitmap = asyncImageLoaderEx.loadImageEx(strings, viewHolder.imageView, 
							new AsyncImageLoaderEx.ImageCallback() {
						 @Override
						public void imageLoaded(Bitmap bitmap,String imageUrl,ImageView imageView) {
							
							int tag=(Integer) imageView.getTag();
							if(tag==imageUrl.hashCode()) {
								if(bitmap!=null){
									imageView.setImageBitmap(bitmap);
								}
							}
						 }
					},videoApplication.bitmapHeadHashMap,mBusy);
					if (bitmap!=null) {
						viewHolder.imageView.setImageBitmap(bitmap);
					}
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView imageView;
			public ImageView starPeopleImageview;
			public TextView nick;
			public TextView sharePeople;
			public TextView fansCount;
			public ImageView sinaVImageView;
		}
	}
	
	/**
	 * 明星扎堆 适配器
	 *
	 */
	private class StarPeopleAdapter extends ArrayAdapter<User> {
		private Context mContext;
		private String[] strings;
		public StarPeopleAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final User user = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.share_people_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.topic_imageview);
				viewHolder.fansYixiaCountImageView = (ImageView) convertView.findViewById(R.id.fans_yixia_imageview);
				
				viewHolder.sinaVImageView = (ImageView) convertView.findViewById(R.id.sina_v_imageview);
				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.sharePeople = (TextView) convertView.findViewById(R.id.share_video_count);
				viewHolder.fansCount = (TextView) convertView.findViewById(R.id.fans_count);
				params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
				params.width = itemWidth;
				params.height = itemWidth;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nick.setText(user.nick);
			viewHolder.sharePeople.setText(user.mediaCount+"");//个视频
			// Whichever fan count is larger is shown. For example, with fansCount 500 and
			// sinaWeiboFansCount 12000, the text is the preformatted sinaWeiboFansNice and the
			// icon is the Sina one.
			if(user.fansCount > user.sinaWeiboFansCount){
				viewHolder.fansCount.setText(user.fansCount+"");
				viewHolder.fansYixiaCountImageView.setImageResource(R.drawable.fans_yixia_count_icon);
			}else{
				viewHolder.fansCount.setText(user.sinaWeiboFansNice);
				viewHolder.fansYixiaCountImageView.setImageResource(R.drawable.fans_sina_count_icon);
			}
			
			if (user.sinaV) {
				viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sinaVImageView.setVisibility(View.GONE);
			}
			viewHolder.imageView.setImageResource(R.color.transparent);
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startHeActivity(v.getContext(),user.suid);
				}
			});
			if(user!=null&&user.icon!=null){
					strings = new String[]{user.icon,"/yixia/cache/headcache/"};
					// This uses the same tag check as the user grid, so a late load cannot
					// overwrite a recycled cell.
					viewHolder.imageView.setTag(user.icon.hashCode());
					bitmap = asyncImageLoaderEx.loadImageEx(strings, viewHolder.imageView, 
							new AsyncImageLoaderEx.ImageCallback() {
						 @Override
						public void imageLoaded(Bitmap bitmap,String imageUrl,ImageView imageView) {
							
							int tag=(Integer) imageView.getTag();
							if(tag==imageUrl.hashCode()) {
								if(bitmap!=null) imageView.setImageBitmap(bitmap);
							}
						 }
					},videoApplication.bitmapHeadHashMap,mBusy);
				if (bitmap!=null) {
					viewHolder.imageView.setImageBitmap(bitmap);
				}
			}
			return convertView;
		}
		private class ViewHolder {
			public ImageView imageView;
			public ImageView fansYixiaCountImageView;
			public TextView nick;
			public TextView sharePeople;
			public TextView fansCount;
			public ImageView sinaVImageView;
		}
	}
	
	/**
	 * 用于加载明星堆数据
	 *	
	 */
	private class StarPeopleLoad extends AsyncTask<Integer, Void, ArrayList<User>> {
		@Override
		protected ArrayList<User> doInBackground(Integer... params) {
			// The star list is always page 1 with size 6; if the task was cancelled before it ran,
			// the result is null.
			return isCancelled() ? null : httpService.starPoepleData(1,6);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(final ArrayList<User> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the handler reads stars there after message
			// 7.
			stars = result;
			videoHandler.sendEmptyMessage(7);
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
	 * 用于加载用户列表数据
	 *	
	 */
	private class MediaLoad extends AsyncTask<Integer, Void, ArrayList<User>> {
		@Override
		protected ArrayList<User> doInBackground(Integer... params) {
			// curpage is read when the fetch runs; only the handler moves it forward, after a full
			// page.
			return isCancelled() ? null : httpService.sharePoepleData(curpage,pageCount);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(final ArrayList<User> result) {
			super.onPostExecute(result);
			users = result;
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
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A null or empty result adds nothing and turns paging off.
				if (users != null && users.size()>0) {
					for (int i = 0; i < users.size(); i++) {
						sharePeopleAdapter.add(users.get(i));
					}
					// For example, if 30 users come back, curpage goes from 1 to 2 and hasNext
					// becomes true. If 12 come back, hasNext becomes false and curpage stays where
					// it is.
					if(users.size()<pageCount){
						isShowFooter(false);
					}else{
						curpage++;
						isShowFooter(true);
					}
					
				} else {
					hasNext = false;
				}
				break;
			case 7:
				if (stars != null && stars.size()>0) {
					// More than three stars needs a second row of three columns. With itemWidth
					// 238, the height becomes 238*2+15 = 491.
					if(stars.size()>3){
						params2.height = itemWidth * 2 + 15;
					}
					for (int i = 0; i < stars.size(); i++) {
						starPeopleAdapter.add(stars.get(i));
					}
				}
				break;
			}
			// Only a user-page result goes on to hide the loading view and check whether
			// tap-to-refresh is needed.
			if (msg.what != 0) {
				return;
			}
			isShowLoading(false);
			// On the first page, if the adapter is still empty, a retry prompt is shown instead of
			// an empty grid.
			if (curpage == 1) {
				if (sharePeopleAdapter.getCount() < 1) {
					tapToRefresh();
				}
			}
		}
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int first = view.getFirstVisiblePosition();
		// The states 0, 1 and 2 are AbsListView's idle, touch-scroll and fling states.
		switch (scrollState) {
		case 0:
			mBusy = false;
			// When the grid stops with its last item visible, the next page is fetched. Otherwise
			// the cells are redrawn now that mBusy is false.
			if (hasNext) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					hasNext = false;
					getPaikeData();
					break;
				}
			}
			sharePeopleAdapter.notifyDataSetChanged();
			break;
		case 1:
			mBusy = true;
			break;
		case 2:
			mBusy = true;
			// A fling that reaches the top or the bottom is treated as idle, so the cells are
			// redrawn with mBusy set to false.
			if(first == 0 || view.getLastVisiblePosition() == view.getCount()-1){  
				mBusy=false;
				sharePeopleAdapter.notifyDataSetChanged();
			 }
			if (hasNext) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					hasNext = false;
					getPaikeData();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// The static isGridView flag is set to true on every scroll callback.
		isGridView = true;
	}
	
	/**
	 * Stores whether another page is expected, setting hasNext to the value passed in.
	 */
	public void isShowFooter(boolean tag){
		if(tag){
			hasNext = true;
		}else{
			hasNext = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is forwarded to the parent activity, so this activity is expected to run inside
		// one; getParent() returns null otherwise.
		super.getParent().onBackPressed();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The next page is requested once the scroll offset passes application height times
		// (curpage-1). For example, with a height of 800 and curpage 2, that is past 800 pixels.
		// Returning false lets the scroll view handle the touch as usual.
		if(scroll_content.getScrollY()>videoApplication.height*(curpage-1)){
			mBusy=false;
			if (hasNext) {
				hasNext = false;
				getPaikeData();
			}
		}
		return false;
	}
}
