/*
 * Shows a queue of image URLs in an ImageSwitcher one at a time, cycling through them in order.
 * Callers fill mUrlList and call startLoop, which loads and shows the image at mIndex and then
 * advances the index. goLoop starts a java.util.Timer that posts message 10000 to handler2 every
 * mTimeInterval ms. handler2 runs on the thread that built the view, loads the image at mIndex,
 * swaps it in and advances mIndex, which wraps to 0 at the end of the list. switcherImageview
 * instead posts a single such message after a fixed 3000 ms.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoaderEx;
import com.yixia.videoeditor.util.YixiaLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageSwitcherExt extends ImageSwitcher implements ViewSwitcher.ViewFactory{

	/**
	 * Milliseconds used as both the first delay and the period when createTimer schedules its
	 * task; java.util.Timer rejects a period of zero or less with IllegalArgumentException.
	 */
	private long mTimeInterval = 3000;        //幻灯片播放间隔时间，默认为3秒

	private boolean mIsStart = false;         //幻灯片播放循环是否已启动  
	private Timer   mTimer = null;          //幻灯片播放定时器 
	private TimerTask  mTimeTask = null;     //幻灯片播放定时器处理。在此处理器中实现图片切换 
	
	private ArrayList<String> mUrlList = null;     //窗户图片链接地址队列 
	/**
	 * Holds the next URL to load, because it is advanced right after each image is shown or
	 * requested; with three URLs it runs 0, 1, 2, then back to 0.
	 */
	private int mIndex = 0;                  //当前正在处理的窗户图片索引 

	private Context mContext = null;
	private VideoApplication mVideoApplication;
	
	private AsyncImageLoaderEx mAsyncImageLoaderEx;
	
	public ImageSwitcherExt(Context context) {
		super(context);
		mContext = context;
		mVideoApplication = VideoApplication.getInstance();
		// ViewSwitcher calls makeView to build the two ImageViews it alternates between, so the
		// factory must be set before any image is shown.
		this.setFactory(this);
		
		// The loader is sized by the thumbnail dimension resource, read in pixels.
		mAsyncImageLoaderEx = new AsyncImageLoaderEx(context, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size));
		
		mUrlList = new ArrayList<String>();
	}

	public ImageSwitcherExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mVideoApplication = VideoApplication.getInstance();
		this.setFactory(this);
		
		mAsyncImageLoaderEx = new AsyncImageLoaderEx(context, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size));
		
		mUrlList = new ArrayList<String>();
	}
	
	/**
	 * Appends three fixed URLs after any already queued.
	 */
	public void setupDemoUrl() {
		mUrlList.add("http://paikeapp.video.sina.com.cn/stream/so-y2bXj9w356C8f_m.jpg");
		mUrlList.add("http://img.yixia.com/stream/VoSU4eY~la48hh5S_m.jpg");
		mUrlList.add("http://img.yixia.com/stream/t665IE~ySV76to2z_m.jpg");
	}
	
	public void addUrl(String url) {
		mUrlList.add(url);
	}
	
	public void addUrlList(ArrayList<String> list) {
		mUrlList.addAll(list);
	}

	
	/** 导航视图工厂方法
	 * <p> 由父类ViewSwitcher调用，创建用于切换显示的视图

	 * @return   创建好的View实例对象   <br>
	 */
	public View makeView() {
		ImageView t = new ImageView(mContext);  //设置为图片模式
		t.setScaleType(ImageView.ScaleType.FIT_XY);  //拉伸填满整个视图
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		t.setLayoutParams(params);
		return t;
	}

	
	/**
	* 描述: 将当前播放的图片索引后移一下，到末尾后回到0
	*/
	private void indexINC(){
		mIndex++ ;
		// The wrap test uses equality, so it relies on mIndex never being past the end of the
		// list.
		if( mIndex == mUrlList.size() ){
			mIndex = 0 ;
		}
	}
	
	/**
	* 描述: 销毁Timer资源
	*/
	private void destoryAdsLoopTimer()
	{
		// Timer.cancel discards the scheduled task, and nulling the field lets createTimer build a
		// fresh timer.
		if( mTimer != null )
		{
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	
	/**
	 * 启动窗户循环显示
	 * @param timeInter  指定窗户循环显示间隔时间
	 */
	public void startLoop(long timeInter)
	{
		// This only shows the first image and advances the index; it creates no timer and does not
		// set mIsStart, so periodic switching begins only when goLoop is called.
		if (mIsStart == false){
			mTimeInterval = timeInter;
			showFirstImageAndStartLoopShow();
		}
	}
	
	/**
	* 停止广告商家窗户循环显示
	*/
	public void stopLoop()
	{
		// mIndex is kept, so a later start shows the next URL rather than the first.
		if (mIsStart) {
			destoryAdsLoopTimer();
			mIsStart = false;
		}
	}
	
	/**
	* 描述: 默认显示窗户第一张图片
	*/
	private void showFirstImageAndStartLoopShow(){
		// An empty list shows nothing and leaves mIndex unchanged.
		if( mUrlList != null && mUrlList.size() != 0){
			String url = mUrlList.get(mIndex);
			String[] imageInfos = { url, "/yixia/cache/imagecache/squarecache/" };
			// A non-null return is shown right away below; any bitmap the loader passes to the
			// callback is shown through the same method.
			Bitmap mesg = mAsyncImageLoaderEx.loadImageEx(imageInfos, null, new AsyncImageLoaderEx.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView imageView) {
					onLoadFirstImage(imageBitmap);
				}
			}, VideoApplication.getInstance().bitmapHashMapList);
			if (mesg != null) {
				onLoadFirstImage(mesg);
			}
		}
	}
	
	private void onFirstImageLoadOk(Bitmap imageBitmap) {
		this.setImageDrawable(new BitmapDrawable(imageBitmap));
		if (mUrlList.size() != 1){
			this.indexINC();//为了下一次显示。
			createTimer();
			mIsStart = true;
		}
	}

	/**
	* 描述: 显示窗户第一张图片，并将索引后移（不启动Timer）
	*/
	private void onLoadFirstImage(Bitmap imageBitmap){
		 
		// With a single URL the index stays at 0.
		this.setImageDrawable(new BitmapDrawable(imageBitmap));
		if (mUrlList.size() != 1) {
			this.indexINC();//为了下一次显示。
			}
	}
	/**
	 * 描述: 根据等时时间启动等时Timer
	 */
	public void goLoop(){
		// Cancelling first stops goLoop from stacking a second timer, and any new mTimeInterval
		// takes effect here.
		destoryAdsLoopTimer();
		createTimer();
		mIsStart = true;
	}

	
	/** 描述: 广告窗户更新的Hander
	*/
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
 			switch (msg.what) {
 			case 10000:
 				// With fewer than two URLs the current image stays in place.
 				if (mUrlList.size() > 1) {
 					String url = mUrlList.get(mIndex);
 					String[] imageInfos = { url, "/yixia/cache/imagecache/squarecache/" };
 					Bitmap mesg = mAsyncImageLoaderEx.loadImageEx(imageInfos, null, new AsyncImageLoaderEx.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView imageView) {
							onImageLoadOk(imageBitmap);
						}
					}, mVideoApplication.bitmapHashMapList);
 					
 					if (mesg != null) {
 						onImageLoadOk(mesg);
 					}
 					// The index is advanced right after the load starts, so a callback that fires
 					// later still shows the URL captured above.
 					indexINC();
 				}
 				break;
 			}
		}
	};
	
	private void onImageLoadOk(Bitmap bitmap){
		this.setImageDrawable(new BitmapDrawable(bitmap));
	}
	
	public void switcherImageview() {
		// Posts one switch after a fixed 3000 ms and ignores mTimeInterval; the handler does not
		// repost, so each call yields at most one change.
		handler2.sendEmptyMessageDelayed(10000, 3000);
	}

	public  void stopSwitcherImageview() {
		// This also drops pending switches already posted by the timer.
		handler2.removeMessages(10000);
	}
	
	/**
	* 描述:创建循环Timer
	*/
	private void createTimer()
	{
		// An existing timer is not cancelled here; goLoop does that before calling this method.
		mTimer = new Timer();
		TimerTask mTimeTask = new TimerTask() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 10000;
								handler2.sendMessage(msg);
							} 
						 };

		// The first run comes after one interval, then one per interval; with 3000 the task fires
		// at 3 s, 6 s, 9 s and so on.
		mTimer.schedule(mTimeTask, mTimeInterval, mTimeInterval);
	}
	
	public void setLoopInterval(long  time){
		YixiaLog.systemErr("time is "+time);
		// Only the field changes; a running timer keeps its old period until goLoop recreates it.
		mTimeInterval = time;
	}
}
