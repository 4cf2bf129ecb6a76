/*
 * Shows a follow-suggestion screen: a header grid of the user's Weibo friends above a paged,
 * checkable list of recommended users, both fetched from HttpService in background tasks. Each
 * task stores its result in a field and posts a message to videoHandler, which fills the matching
 * adapter, advances paging and falls back to a tap-to-refresh prompt when both adapters are empty.
 * Scrolling to the last row while hasNext is true loads the next page of recommendations, and
 * hasNext is cleared first so only one page request starts at a time. The next icon follows the
 * checked users in one request and then finishes, which opens the main tabs.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoaderEx;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class ShowWeiboFriendActivity extends YixiaBaseActivity  implements AbsListView.OnScrollListener {
	
	private VideoApplication videoApplication;
	private HttpService httpService;
	private ShowWeiboFriendAdapter showWeiboFriendAdapter;
	private ShowSharePeopleAdapter showSharePeopleAdapter;
	private MediaLoad mediaLoad;
	private ArrayList<User> users;
	/**
	 * One-based page number sent with the recommendation request; the handler advances it only
	 * when a full page arrives.
	 */
	private int curpage = 1;
	/**
	 * Page size sent to the server; a result shorter than this marks the last page.
	 */
	private int pageCount = 20;
	/**
	 * Gate for starting another page load: cleared before each request and set again only by a
	 * full page or by the tap-to-refresh prompt.
	 */
	private boolean hasNext = true;
	private RelativeLayout loading;
	private ImageView rightImageView;
	private ProgressBar loadingProgressBar;
	private TextView titleTextView;
	private TextView loadingTextView;
	private ListView listView;
	/**
	 * Set in onCreate and cleared in onDestroy; the follow task checks it before touching the
	 * screen, so a result arriving after destruction does nothing.
	 */
	public static  ShowWeiboFriendActivity showWeiboFriendActivity ;

	private LinearLayout headerLinearLayout;
	private GridView peopleGridView;
	private LinearLayout.LayoutParams gridViewParams;
	/**
	 * Side length in pixels of each square grid image, computed in initViewAndData.
	 */
	private int itemWidth;
	private AsyncImageLoaderEx asyncImageLoaderEx;
	private int screenWidth;
	private Bitmap bitmap;
	private ArrayList<User> weibos;
	private boolean mBusy = false;
	/**
	 * Overwritten with the image layout params of each new grid cell, so it holds those of the
	 * last cell created.
	 */
	private RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_weibo_friend);
		showWeiboFriendActivity = this;
		
		initApplication();
		
		screenWidth = DeviceUtil.getScreenWidth(this);
		
		initViewAndData();
		
	    refreshData();
	}




	/**
	 * 从第一页重新获取数据
	 */
	public void refreshData() {
		curpage = 1;

		getData();

		// Cleared after the requests start; results are posted later on the main thread, so no
		// scroll can start a second load before the handler reports a full page.
		hasNext = false;
	}
	
	/**
	 * Cancels a pending page load and reopens the paging gate.
	 */
	private void refreshDataStop() {
		if(mediaLoad!=null&&!mediaLoad.isCancelled()){
			mediaLoad.cancel(true);
		}
		hasNext = true;
	}
	
	private void initApplication() {
		videoApplication = (VideoApplication)getApplication();
		httpService = videoApplication.httpService;
	}

	public void initViewAndData(){

		listView = (ListView) findViewById(R.id.list_view);
		headerLinearLayout = (LinearLayout) View.inflate(this,R.layout.show_weibo_friend_header, null);
		

		listView.addHeaderView(headerLinearLayout);

		showSharePeopleAdapter = new ShowSharePeopleAdapter(this, 0);
		listView.setAdapter(showSharePeopleAdapter);
		listView.setOnScrollListener(this);
		

		rightImageView = (ImageView) findViewById(R.id.qa_bar_friends);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setImageResource(R.drawable.next_icon);
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				followRecommendPeople();
			}
		});
		 
		
		titleTextView = (TextView) findViewById(R.id.page_title_text);
		titleTextView.setText(getString(R.string.search_friend));
		
		loading = (RelativeLayout) findViewById(R.id.loadingview);
		loadingTextView = (TextView) loading.findViewById(R.id.loading_tips);
		loadingProgressBar = (ProgressBar) loading.findViewById(R.id.loading);
		
		peopleGridView = (GridView) headerLinearLayout.findViewById(R.id.gridview);
		// 每行四列，扣除按480宽度比例计算的边距
		itemWidth = (screenWidth-screenWidth*80/480)/4;
		showWeiboFriendAdapter = new ShowWeiboFriendAdapter(this, 0);
		peopleGridView.setAdapter(showWeiboFriendAdapter);
        
		peopleGridView.setVerticalScrollBarEnabled(false);
		peopleGridView.setVerticalFadingEdgeEnabled(false);

		gridViewParams = (LinearLayout.LayoutParams) peopleGridView.getLayoutParams();
	}

	/**
	 * 在AsyncTask中异步获取数据
	 */
	private void getData(){
		// Starts the page request and the friend request together; the page request uses the
		// current curpage, so a retry asks again for the page that came back empty.
		try{
			mediaLoad = new MediaLoad();
			mediaLoad.execute();
			new WeiboFriendAsync().execute();
			

		}catch(Exception e){
		}
	}
	/**
	 * 点击刷新提示
	 */
	private void tapToRefresh(){
	
		loadingTextView.setVisibility(View.VISIBLE);
		loadingTextView.setText(getString(R.string.tab_to_refresh));
		loadingProgressBar.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		
		// Reopening the gate lets the first tap start a load; the tap clears it again, so repeated
		// taps or a scroll cannot start overlapping loads.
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
	 * 是否显示加载框
	 * @param tag
	 */
	public void isShowLoading(boolean tag){
		// Passing false hides the whole loading view, including any tap-to-refresh prompt shown
		// before.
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
		// Cancelling the page task keeps its result from reaching the handler after the screen is
		// gone.
		if(mediaLoad!=null&&!mediaLoad.isCancelled()){
			mediaLoad.cancel(true);
		}
		if(bitmap!=null&&!bitmap.isRecycled()){
			 bitmap.recycle();
			 bitmap = null;
		}
		
		showWeiboFriendActivity = null;
		super.onDestroy();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};


	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 异步获取推荐用户列表
	 */
	private class MediaLoad extends AsyncTask<Integer, Void, ArrayList<User>>{

		@Override
		protected ArrayList<User> doInBackground(Integer... params ) {
			// Reads curpage at run time, so the page fetched is whatever the handler last advanced
			// it to.
			if(!isCancelled()){
				return httpService.sharePoepleRandom(curpage, pageCount,videoApplication.user.token);
			}else{
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			super.onPostExecute(result);
			// AsyncTask does not call this for a cancelled task, so cancelled page loads never
			// reach the handler.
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

	/**
	 * 处理消息
	 * 
	 */
	private Handler videoHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				 
				// The first page replaces the list; later pages append to it.
				if(curpage==1){
					showSharePeopleAdapter.clear();
				}

				if(users!=null&&users.size()>0){
					if(!listView.isShown()){
						listView.setVisibility(View.VISIBLE);
					}
					
					for(User user:users){
						showSharePeopleAdapter.add(user);
					}
					
					// Example: 20 users on page 1 move curpage to 2 and reopen the gate; 7 users
					// leave curpage at 1 and close it, ending paging.
					if(users.size()<pageCount){
						isShowFooter(false);
					}else{
						curpage++;
						isShowFooter(true);
					}
					
				}else{
					// A null or empty result also ends paging; only the tap prompt can start
					// another load.
					hasNext = false;
				}
				break;
				
			case 1000:
				// The friend grid is always rebuilt from the newest result, never appended.
				showWeiboFriendAdapter.clear();
					
					
				if(weibos!=null&&weibos.size()>0){
					if(!listView.isShown()){ 
						listView.setVisibility(View.VISIBLE);
					}
					if(weibos.size()>4){
					}
					for(User user:weibos){
						showWeiboFriendAdapter.add(user);
					}
					
					
	
				}
				
				break;
			}
			
			// Runs after either message; since the two tasks finish separately, the tap prompt may
			// appear after the first result and be hidden again when the second one arrives.
			isShowLoading(false);
			if(showSharePeopleAdapter.getCount()<=0&&showWeiboFriendAdapter.getCount()<=0){
				tapToRefresh();
			}
		}

	};
	

	/** Leaving the screen, by its next icon or back, goes on to the tabs (clearing the sign-in screen above them). */
	@Override
	public void finish() {
		super.finish();
		Utils.startMainTabActivity(this);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		int first = view.getFirstVisiblePosition();

		switch (scrollState) {

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			mBusy = false;

			// The load starts only when the last row, header included in the count, is visible and
			// the gate is open; otherwise rows are just redrawn.
			if(!hasNext||view.getLastVisiblePosition()!=view.getCount()-1){
				showSharePeopleAdapter.notifyDataSetChanged();
			}else{
				// The last row is showing and more pages may follow, so the next page is loaded.
				hasNext = false;
				mediaLoad = new MediaLoad();
				mediaLoad.execute();
			}

			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

			mBusy = true;

			break;

		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:



			mBusy = true;

			// A fling that reaches the top or the bottom is treated as settled, so rows are
			// redrawn at once.
			if(first==0||view.getLastVisiblePosition()==view.getCount()-1){

				mBusy = false;
				showSharePeopleAdapter.notifyDataSetChanged();

			}

			break;

		default:

			break;

		}
		
		
	}


	/**
	 *  设置是否还有下一页
	 */
	public void isShowFooter(boolean tag){
		// Sets hasNext to the flag given.
		if(tag){
			hasNext = true;
		}else{
			hasNext = false;
		}
	}
	private class ShowWeiboFriendAdapter extends ArrayAdapter<User>{
		private Context mContext;
		private String strings [] ;
		
		public ShowWeiboFriendAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final  User user = (User) getItem(position);
			ViewHolder viewHolder ;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.show_weibo_friend_grid_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.topic_imageview);

				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				// Fresh cells get their image resized to a square of itemWidth; recycled cells
				// keep that size.
				params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();

				params.width = itemWidth;
				params.height = itemWidth;
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nick.setText(user.nick);
			// Clearing first keeps a recycled cell from showing the previous user's picture while
			// the new one loads.
			viewHolder.imageView.setImageDrawable(null);

			if(user!=null&&user.icon!=null){
				videoApplication.loadHeaderImage(showWeiboFriendActivity,user.icon, viewHolder.imageView);
			}

			return convertView;
		} 
		
		private class ViewHolder{
			private ImageView imageView;
			private ImageView sinaVImageView;
			private TextView nick;
			
		}
	}
	
	private class ShowSharePeopleAdapter extends ArrayAdapter<User>{
		private Context mContext;
		private String strings [] ;
		
		public ShowSharePeopleAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final  User user = (User) getItem(position);
			ViewHolder viewHolder ;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.show_weibo_friend_list_item, null);
				viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo);

				viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
				viewHolder.description = (TextView) convertView.findViewById(R.id.description);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nick.setText(user.nick);
			if(StringUtil.isNotEmpty(user.desc)){
				viewHolder.description.setText(user.desc);
			}else{
				// Blanking the text keeps a recycled row from showing an earlier user's
				// description.
				viewHolder.description.setText("");
			}
			
			viewHolder.headerImageView.setImageDrawable(null);

			if(user!=null&&user.icon!=null){
				videoApplication.loadHeaderImage(showWeiboFriendActivity,user.icon, viewHolder.headerImageView);
			}
			// The checked state lives on the User, so it survives row recycling and is what
			// followRecommendPeople reads.
			viewHolder.checkBox.setChecked(user.isChecked);
			final  ViewHolder holder = viewHolder;
			// The listener is set again on each bind so a recycled checkbox toggles the user now
			// shown in the row.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					user.isChecked = !user.isChecked;
					holder.checkBox.setChecked(user.isChecked);
				}
			});

			return convertView;
		} 
		
		private class ViewHolder{
			private ImageView headerImageView;
			private TextView nick;
			private TextView description;
			private CheckBox checkBox;
			
		}
	}
	
	

	/**
	 * 异步获取微博好友数据
	 */
	private class WeiboFriendAsync extends AsyncTask<Integer, Void, ArrayList<User>>{

		@Override
		protected ArrayList<User> doInBackground(Integer... params ) {
			if(!isCancelled()){
				return httpService.weiboFriendData(videoApplication.user.token);
			}else{
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<User> result) {
			super.onPostExecute(result);
			weibos = result;
			videoHandler.sendEmptyMessage(1000);
			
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
	
	public void followRecommendPeople(){
		String checkString = "";

		FollowRecommendPeopleTask followRecommendPeoplesk;
		int count = showSharePeopleAdapter.getCount();
		// Builds a comma-separated id list of checked users; checking users with suids a and b
		// gives "a,b,".
		for(int i=0; i<count; i++){
			User user = showSharePeopleAdapter.getItem(i);
			if(user.isChecked){
				checkString += user.suid+",";
			}
			
		}
		String value = "";
		if(StringUtil.isNotEmpty(checkString)){
			
			// Drops the trailing comma, so "a,b," becomes "a,b".
			value = checkString.substring(0, checkString.length()-1);
		}else{
			// With nothing checked the screen simply finishes, which opens the main tabs.
			finish();
			return;
		}
		if(StringUtil.isNotEmpty(value)){
		
			followRecommendPeoplesk = new FollowRecommendPeopleTask();
			followRecommendPeoplesk.execute(value);
		}else{
			// Reached when the trimmed list is empty, as when the only checked user has an empty
			// suid, leaving just ",".
			finish();
		}
	}
	private class FollowRecommendPeopleTask extends AsyncTask<String, Void, Integer>{

        private ProgressDialog progressDialog;
        
		@Override
		protected Integer doInBackground(String... params) {
			// Sends all checked ids in one request with the signed-in user's token.
			return httpService.followEx2(params[0], VideoApplication.getInstance().user.token);
		}

		@Override
		protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(showWeiboFriendActivity!=null){
                // A result of -1 is shown as a failed request; any other value is shown as
                // success.
                if (result==-1){
                    DialogUtil.toast(showWeiboFriendActivity , showWeiboFriendActivity.getString(R.string.toast_request_failed));
                }else{
                    DialogUtil.toast(showWeiboFriendActivity , showWeiboFriendActivity.getString(R.string.toast_request_ok));
                }
                progressDialog.dismiss();
                // Finishing after either outcome goes on to the main tabs through the overridden
                // finish.
                showWeiboFriendActivity.finish();
            }
		}

		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the static activity reference, so the task must start while
            // the screen exists.
            progressDialog = new ProgressDialog(showWeiboFriendActivity);
            progressDialog.setMessage(showWeiboFriendActivity.getString(R.string.progessbar_toast_opeateing));
            progressDialog.show();

		}
		
	}
}
