/*
 * Cycles through a queue of image URLs in an ImageSwitcher, starting the timer by itself once the
 * first image is shown. startLoop loads the image at mIndex. When that bitmap arrives,
 * onFirstImageLoadOk shows it, advances the index and, if more than one URL is queued, starts a
 * java.util.Timer that posts message 10000 to handler2 every mTimeInterval ms. handler2 loads the
 * URL at mIndex, shows it, tags this view with the URL's hashCode and advances mIndex, wrapping to
 * 0 at the end.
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

public class ImageSwitcherExt2 extends ImageSwitcher implements ViewSwitcher.ViewFactory{

	private long mTimeInterval = 3000;        //幻灯片播放间隔时间，默认为3秒

	private boolean mIsStart = false;         //幻灯片播放循环是否已启动  
	private Timer   mTimer = null;          //幻灯片播放定时器 
	private TimerTask  mTimeTask = null;     //幻灯片播放定时器处理。在此处理器中实现图片切换 
	
	private ArrayList<String> mUrlList = null;     //窗户图片链接地址队列 
	/**
	 * handler2 reads this index unchecked, so a value set from outside must lie in 0..size-1.
	 */
	public int mIndex = 0;                  //当前正在处理的窗户图片索引 

	private Context mContext = null;
	private VideoApplication mVideoApplication;
	
	private AsyncImageLoaderEx mAsyncImageLoaderEx;
	
	public ImageSwitcherExt2(Context context) {
		super(context);
		mContext = context;
		mVideoApplication = VideoApplication.getInstance();
		// ViewSwitcher calls makeView to build the two ImageViews it alternates between.
		this.setFactory(this);
		
		mAsyncImageLoaderEx = new AsyncImageLoaderEx(context, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size));
		
		mUrlList = new ArrayList<String>();
	}

	public ImageSwitcherExt2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mVideoApplication = VideoApplication.getInstance();
		this.setFactory(this);
		
		mAsyncImageLoaderEx = new AsyncImageLoaderEx(context, getResources().getDimensionPixelSize(R.dimen.image_thumbnail_head_size));
		
		mUrlList = new ArrayList<String>();
	}
	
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
		// The wrap test uses equality, so it relies on the index never being past the end.
		if( mIndex == mUrlList.size() ){
			mIndex = 0 ;
		}
	}
	
	/**
	* 描述: 销毁Timer资源
	*/
	private void destoryAdsLoopTimer()
	{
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
		// Ignored while a loop is running. With a single URL the timer never starts and mIsStart
		// stays false, so a later call loads the image again.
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
		// mIndex is kept, so a later startLoop resumes at the next URL rather than the first.
		if (mIsStart) {
			destoryAdsLoopTimer();
			mIsStart = false;
		}
	}
	
	/**
	* 描述: 默认显示窗户第一张图片，并启动等时Timer
	*/
	private void showFirstImageAndStartLoopShow(){
		if( mUrlList != null && mUrlList.size() != 0){
			String url = mUrlList.get(mIndex);
			String[] imageInfos = { url, "/yixia/cache/imagecache/squarecache/" };
			// A non-null return is shown right away below; any bitmap given to the callback goes
			// through the same method.
			Bitmap mesg = mAsyncImageLoaderEx.loadImageEx(imageInfos, null, new AsyncImageLoaderEx.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView imageView) {
					onFirstImageLoadOk(imageBitmap);
					// The tag is the hash of the URL the loader reports, and getTag() can read it.
					setTag(imageUrl.hashCode());
				}
			}, VideoApplication.getInstance().bitmapHashMapList);
			if (mesg != null) {
				onFirstImageLoadOk(mesg);
				setTag(url.hashCode());
			}
		}
	}
	
	private void onFirstImageLoadOk(Bitmap imageBitmap) {
		this.setImageDrawable(new BitmapDrawable(mContext.getResources(),imageBitmap));
		// With a single URL the image is shown with no index change and no timer.
		if (mUrlList.size() != 1){
			this.indexINC();//为了下一次显示。
			createTimer();
			mIsStart = true;
		}
	}
	
	private void onImageLoadOk(Bitmap imageBitmap){
		this.setImageDrawable(new BitmapDrawable(mContext.getResources(), imageBitmap));
	}
	

	
	/**
	* 描述:创建循环Timer
	*/
	private void createTimer()
	{
		// Cancelling first means repeated calls leave only one timer running.
		destoryAdsLoopTimer();
		mTimer = new Timer();
		TimerTask mTimeTask = new TimerTask() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 10000;
								handler2.sendMessage(msg);
							} 
						 };

		// The first run comes after one interval, then one per interval; with 3000 it fires at 3
		// s, 6 s, 9 s.
		mTimer.schedule(mTimeTask, mTimeInterval, mTimeInterval);
	}
	
	public void setLoopInterval(long  time){
		YixiaLog.systemErr("time is "+time);
		// Takes effect only the next time createTimer runs.
		mTimeInterval = time;
	}
	

	/**
	 * Bound to the Looper of the constructing thread, so image changes posted from the Timer
	 * thread run there.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
 			switch (msg.what) {
 			case 10000:
 					// The index must be within the list; the timer is only created when more than
 					// one URL was queued when the first image loaded.
 					String url = mUrlList.get(mIndex);
 					String[] imageInfos = { url, "/yixia/cache/imagecache/squarecache/" };
 					Bitmap mesg = mAsyncImageLoaderEx.loadImageEx(imageInfos, null, new AsyncImageLoaderEx.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView imageView) {
							onImageLoadOk(imageBitmap);
							setTag(imageUrl.hashCode());
						}
					}, mVideoApplication.bitmapHashMapList);
 					
 					if (mesg != null) {
 						onImageLoadOk(mesg);
 						setTag(url.hashCode());
 					}
 					// Advanced after the load starts, so a late callback still shows the URL
 					// captured above.
 					indexINC();
 				break;
 			}
		}
	};
	
}
