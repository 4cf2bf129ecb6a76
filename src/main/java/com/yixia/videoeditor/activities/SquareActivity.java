/*
 * Shows a page of 13 titled image tiles filled from the server, and keeps changing the picture on
 * one tile at a time. onCreate binds the toolbar and tile views, scales some tiles to the screen
 * width, then calls refreshData. refreshData runs a LoadData task that waits 3 s and asks
 * httpService.slidePlazaList for entries, which the handler later reads from plazaArrayList. On
 * success the task posts message 0x0000, and the handler calls imageSwitcherOnClick, which binds
 * each entry to the tile chosen by its name and posts message 10000. Each 10000 message runs
 * getRandomSwitch and toSwitch, which change one tile and post the next 10000 after switcherTime;
 * the refresh flag tracks whether a load is in flight, and the lifecycle methods stop and restart
 * the 10000 chain.
 */
package com.yixia.videoeditor.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Plaza;
import com.yixia.videoeditor.model.SquareCategory;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;
import com.yixia.videoeditor.views.ImageSwitcherExt;

import java.util.ArrayList;

/**
 * 发现页
 */
public class SquareActivity extends YixiaBaseActivity {

	public enum SQUARE {
		RECOMMEND,
		NEWS,
		HOT_PEOPLE,
		TOPIC,
		NEAR
	}

	/**
	 * Points at the most recently created instance: set in onCreate and reset to null in finish.
	 */
	public static SquareActivity squareActivity;

	private ScrollView scrollView;
	/**
	 * relativeLayout is the tile area, made visible when a load succeeds; progressLayout is the
	 * loading view, hidden in onPostExecute.
	 */
	private RelativeLayout relativeLayout, progressLayout;
	
	/**
	 * Tile view ids; index i here pairs with textViewIds[i], and that index is the slot number
	 * used by imageSwitcherOnClick, ininImageSwitchers and the rotation in toSwitch (0 to 12).
	 */
	private Integer[] imageSwitcherIds = new Integer[]{
            R.id.image_switcher1,  R.id.image_switcher2, R.id.image_switcher3,  R.id.image_switcher4,
            R.id.image_switcher5, R.id.image_switcher6,  R.id.image_switcher7,  R.id.image_switcher8,
            R.id.image_switcher9, R.id.image_switcher10, R.id.image_switcher11, R.id.image_switcher12, R.id.image_switcher13
    };
	
	private Integer[] textViewIds = new Integer[]{
            R.id.textview1,  R.id.textview2, R.id.textview3,  R.id.textview4,
            R.id.textview5,  R.id.textview6,  R.id.textview7,  R.id.textview8,
            R.id.textview9, R.id.textview10, R.id.textview11, R.id.textview12, R.id.textview13
    };
	
	/**
	 * Sized from imageSwitcherIds (13) but filled lazily: ininImageSwitchers sets slots 0, 2, 3,
	 * 5, 7, 8, 9 and 10 when the width is not 480, and imageSwitcherOnClick sets the slot of each
	 * entry name received, so some slots can stay null.
	 */
	private ImageSwitcherExt[] imageSwitchers = new ImageSwitcherExt[imageSwitcherIds.length];
	
	/**
	 * Same length as imageSwitchers; a slot is only set when an entry with the matching name
	 * arrives.
	 */
	private TextView[] textViews = new TextView[imageSwitcherIds.length];
	
	/**
	 * True while no load is in flight: refreshData sets it false before starting LoadData, and
	 * refreshDataStop sets it back to true on success, error or cancel.
	 */
	private boolean refresh = true;
	
	/**
	 * The latest task, kept so refreshDataStop can cancel it; a new instance is made on every
	 * refresh because an AsyncTask can only execute once.
	 */
	private LoadData loadData;
	
	/**
	 * 3000 ms, used both as the delay between rotation ticks and as the loop interval given to
	 * every tile.
	 */
	private long switcherTime = 1000 * 3;
	
	/**
	 * Shared by the binding loop and the zone click handlers, which overwrite it from the view
	 * tag, so it only ever holds the last entry touched.
	 */
	private Plaza plaza;
	
	private ImageView refreshImageView;

	/**
	 * Handed to slidePlazaList on the background thread and read on the main thread after message
	 * 0x0000; onResume also checks it is non-empty before restarting the rotation.
	 */
	private ArrayList<Plaza> plazaArrayList;

	private VideoApplication videoApplication;
	
	private HttpService httpService;

	/**
	 * Spin animation played on the refresh icon while a load is in flight.
	 */
	private Animation coverRefreshAnimation;
	
	/**
	 * Slot indices already switched in the current round; toSwitch clears it once it holds all 13,
	 * so each round visits every slot once.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();
	
	//自定义handler 
	private Handler handler = new Handler(){
		// Runs on the looper of the thread that built the activity, so the view work in both cases
		// happens on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0x0000 means a load finished with a result above -1; 10000 is one rotation tick.
			switch (msg.what) {
			case 0x0000:
				relativeLayout.setVisibility(View.VISIBLE);
				// Loading is over, so the icon stops spinning and the refresh flag returns to
				// true, ready for the next tap.
				refreshDataStop();
				// With an empty list nothing is bound and no rotation is started.
				if(plazaArrayList!=null&&plazaArrayList.size()>0){
					// Drops any tick already queued (for example from onResume) before
					// imageSwitcherOnClick posts a new one; two queued ticks would each reschedule
					// themselves and switch two tiles every 3 s.
					removeMessages(10000);
					imageSwitcherOnClick();
				}
				break;
			case 10000:
				getRandomSwitch();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The order of steps matters: ininImageSwitchers reads videoApplication.width, so it must
	 * follow the videoApplication assignment, and refreshData uses scrollView, refreshImageView
	 * and coverRefreshAnimation, so it must come last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_activity);
		squareActivity = this;
		
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		TextView t = (TextView) findViewById(R.id.page_title_text);
		t.setText(R.string.square);
		t.setVisibility(View.VISIBLE);
		relativeLayout = (RelativeLayout)findViewById(R.id.square_layout);
		progressLayout = (RelativeLayout)findViewById(R.id.loadingview);
		ImageView searchImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		searchImageView.setImageResource(R.drawable.feed_search_icon);
		searchImageView.setVisibility(View.VISIBLE);
		searchImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Search only opens when the sign-in check passes; otherwise the utility shows its
				// own tip.
				if(Utils.checkSigninStateAndTip(SquareActivity.this))
					Utils.startSearchVideoActivity(v.getContext());
			}
		});
		refreshImageView = (ImageView) findViewById(R.id.qa_bar_friends);
		refreshImageView.setVisibility(View.VISIBLE);
		refreshImageView.setBackgroundDrawable(null);
		refreshImageView.setImageResource(R.drawable.cover_refresh);
		refreshImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// One icon acts as a toggle: a tap while idle starts a load, a tap during a load
				// cancels it.
				if(refresh) 
					refreshData();
				else
					refreshDataStop();
			}
		});
		coverRefreshAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
		plazaArrayList = new ArrayList<Plaza>();
        videoApplication = VideoApplication.getInstance();
        httpService = videoApplication.httpService;
        ininImageSwitchers();
        refreshData();
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// The flag stops a second task from being started while one is still running.
		if(refresh) {
			if(refreshImageView != null && coverRefreshAnimation != null)
				refreshImageView.startAnimation(coverRefreshAnimation);
			// Each refresh returns the page to the top before the new data arrives.
			scrollView.scrollTo(0, 0);
			// Cleared before execute so that a tap during the load goes to refreshDataStop.
			refresh = false;
			loadData = new LoadData();
			loadData.execute();
		}
	}
	
	/**
	 * 强制停止
	 */
	private void refreshDataStop() {
		// Resets the flag and icon first, then cancels the task only if it is not already
		// cancelled.
		if(coverRefreshAnimation != null)
			coverRefreshAnimation.cancel();
		refresh = true;
		// cancel(true) interrupts the worker thread, so a task still inside its 3 s sleep wakes at
		// once and returns -1 without making the request.
		if(loadData != null && !loadData.isCancelled())
			loadData.cancel(true);
		// Detaches the animation from the icon so it stops showing the spin.
		refreshImageView.clearAnimation();
	}
	
	/**
	 * Ignores its parameters; the Integer result comes from slidePlazaList, and -1 means cancelled
	 * or failed.
	 */
	private class LoadData extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try{
				// Waits 3000 ms before the request; an interrupt from cancel(true) ends the wait
				// early and lands in the catch.
				Thread.sleep(3000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A cancelled task returns -1 and skips the request; otherwise the token is passed
			// only when both the user and the token are non-null, and null is passed for a guest.
			return !isCancelled() ? videoApplication.user != null && videoApplication.user.token != null ? httpService.slidePlazaList(videoApplication.user.token, plazaArrayList) : httpService.slidePlazaList(null, plazaArrayList) : -1;
		}  

		@Override
		protected void onCancelled() {
			// Drops any queued success message so that a cancelled load cannot reveal the tile
			// area.
			handler.removeMessages(0x0000);
			super.onCancelled();
		}  
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if (!isCancelled()) {
				if(progressLayout != null)
					 progressLayout.setVisibility(View.GONE);
				// Any result from 0 up counts as success, so 0 still posts 0x0000, and the handler
				// then binds tiles only if the list is non-empty; -1 or lower shows the error
				// toast and resets the refresh state.
				if(result > -1) {
					handler.sendEmptyMessage(0x0000);
				} else {
					DialogUtil.toast(SquareActivity.this, SquareActivity.this.getString(R.string.video_error));
					refreshDataStop();
				}
			}
		}
	}
	
	/**
	 * Math.random()*10 truncated to int gives a start slot from 0 to 9; toSwitch then walks
	 * forward from there to the first slot not yet used in this round.
	 */
	private void getRandomSwitch(){
		int SuitizeNum1 = (int)(Math.random()*10);
		toSwitch(SuitizeNum1);
	}
	
	/**
	 * Recursive search for a free slot: above 12 it wraps to 0, and a used slot moves on to
	 * index+1. Example: list holds {3, 4} and the start is 3, so 3 is used, 4 is used, and slot 5
	 * is switched. It always ends because list is cleared when it reaches 13, so at least one slot
	 * is free on every call.
	 */
	private void toSwitch(int index){
		if(index>12){
			toSwitch(0);
		}else{
			if(list.contains(index)){
				toSwitch(index+1);
			}else{
				YixiaLog.systemErr("change imageview");
				if(imageSwitchers[index] != null)
					imageSwitchers[index].switcherImageview();
				list.add(index);
				// All 13 slots have had a turn, so a new round starts.
				if(list.size()==13){
					list.clear();
				}
				// Each switch schedules the next one, so one message 10000 keeps the rotation
				// going until it is removed. Every tile index 0 to 12 can come up; a slot of
				// imageSwitchers that is not bound is skipped.
				handler.sendEmptyMessageDelayed(10000, switcherTime);
			}
		}
	}
	
	/**
	 * Despite its name, binds every received entry to a tile: title, fade animations, picture loop
	 * and click target. Names are matched case-insensitively: new 0, talent 1, act 2, zone1 3,
	 * star 4, recmd 5, zone2 6, top 7, zone3 8, zone4 9, zone5 10, zone6 11, zone7 12. Unknown
	 * names are ignored, and it ends by posting the first rotation tick.
	 */
	private void imageSwitcherOnClick(){
		// Every tile gets the same 3000 ms loop interval; times[i] is read by the slot of the same
		// index.
		long[] times = new long[13];
		for(int j=0;j<times.length;j++){
			times[j] = switcherTime;
		}
		// Each pass overwrites the plaza field, which is why the zone tiles keep their entry in
		// the view tag.
		for (int i = 0; i < plazaArrayList.size(); i++) {
			plaza = plazaArrayList.get(i);
			if(plaza.name.equalsIgnoreCase("new")){
				textViews[0] = (TextView) findViewById(textViewIds[0]);
				textViews[0].setText(plaza.title);
				imageSwitchers[0] = (ImageSwitcherExt) findViewById(imageSwitcherIds[0]);
				imageSwitchers[0].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[0].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				// The picture loop only starts when the entry has URLs; an entry without URLs
				// still gets its title and click target.
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[0].addUrlList(plaza.urlList);
					imageSwitchers[0].startLoop(times[0]);
				}
				imageSwitchers[0].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fixed tiles each open a screen with a constant extra: new sends
						// FEEDTYPE 6, recmd 1 and top 8 to NormalActivity; talent sends
						// people_type 0 and star 1 to StarPeopleActivity; act opens
						// ActivityActivity with no extra.
						v.getContext().startActivity(new Intent(v.getContext(), NormalActivity.class).putExtra(Feed.FEEDTYPE, 6));
					}
				});
			}else if(plaza.name.equalsIgnoreCase("talent")){
				textViews[1] = (TextView) findViewById(textViewIds[1]);
				textViews[1].setText(plaza.title);
				imageSwitchers[1] = (ImageSwitcherExt) findViewById(imageSwitcherIds[1]);
				imageSwitchers[1].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[1].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[1].addUrlList(plaza.urlList);
					imageSwitchers[1].startLoop(times[1]);
				}
				imageSwitchers[1].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getContext().startActivity(new Intent(v.getContext(), StarPeopleActivity.class).putExtra("people_type", 0));
					}
				});
			}else if(plaza.name.equalsIgnoreCase("act")){
				textViews[2] = (TextView) findViewById(textViewIds[2]);
				textViews[2].setText(plaza.title);
				imageSwitchers[2] = (ImageSwitcherExt) findViewById(imageSwitcherIds[2]);
				imageSwitchers[2].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[2].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[2].addUrlList(plaza.urlList);
					imageSwitchers[2].startLoop(times[2]);
				}
				imageSwitchers[2].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getContext().startActivity(new Intent(v.getContext(), ActivityActivity.class));
					}
				});
			}else if(plaza.name.equalsIgnoreCase("recmd")){
				textViews[5] = (TextView) findViewById(textViewIds[5]);
				textViews[5].setText(plaza.title);
				imageSwitchers[5] = (ImageSwitcherExt) findViewById(imageSwitcherIds[5]);
				imageSwitchers[5].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[5].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[5].addUrlList(plaza.urlList);
					imageSwitchers[5].startLoop(times[5]);
				}
				imageSwitchers[5].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getContext().startActivity(new Intent(v.getContext(), NormalActivity.class).putExtra(Feed.FEEDTYPE, 1));
					}
				});
			}else if(plaza.name.equalsIgnoreCase("star")){
				textViews[4] = (TextView) findViewById(textViewIds[4]);
				textViews[4].setText(plaza.title);
				imageSwitchers[4] = (ImageSwitcherExt) findViewById(imageSwitcherIds[4]);
				imageSwitchers[4].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[4].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[4].addUrlList(plaza.urlList);
					imageSwitchers[4].startLoop(times[4]);
				}
				imageSwitchers[4].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getContext().startActivity(new Intent(v.getContext(), StarPeopleActivity.class).putExtra("people_type", 1));
					}
				});
			}else if(plaza.name.equalsIgnoreCase("top")){
				textViews[7] = (TextView) findViewById(textViewIds[7]);
				textViews[7].setText(plaza.title);
				imageSwitchers[7] = (ImageSwitcherExt) findViewById(imageSwitcherIds[7]);
				imageSwitchers[7].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[7].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[7].addUrlList(plaza.urlList);
					imageSwitchers[7].startLoop(times[7]);
				}
				imageSwitchers[7].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getContext().startActivity(new Intent(v.getContext(), NormalActivity.class).putExtra(Feed.FEEDTYPE, 8));
					}
				});
			}else if(plaza.name.equalsIgnoreCase("zone1")){
				textViews[3] = (TextView) findViewById(textViewIds[3]);
				textViews[3].setText(plaza.title);
				imageSwitchers[3] = (ImageSwitcherExt) findViewById(imageSwitcherIds[3]);
				imageSwitchers[3].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[3].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[3].addUrlList(plaza.urlList);
					imageSwitchers[3].startLoop(times[3]);
				}
				// The zone tiles store their own entry on the view, because by click time the
				// plaza field holds whatever was bound or clicked last.
				imageSwitchers[3].setTag(plaza);
				imageSwitchers[3].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the entry back from the tag into the shared field. Only the first
						// dataList item is used: an action of "topic" (any case) opens topic
						// details with the item's data as suid, any other action opens category
						// details, and a null or empty dataList does nothing.
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action.equalsIgnoreCase("topic")){
								Topic topic = new Topic();
								topic.name = plaza.title;
								topic.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(), topic);
							} else {
								SquareCategory category = new SquareCategory();
								category.name = plaza.title;
								category.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v.getContext(), category);
							}
						}
					}
				});
			}else if(plaza.name.equalsIgnoreCase("zone2")){
				textViews[6] = (TextView) findViewById(textViewIds[6]);
				textViews[6].setText(plaza.title);
				imageSwitchers[6] = (ImageSwitcherExt) findViewById(imageSwitcherIds[6]);
				imageSwitchers[6].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[6].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[6].addUrlList(plaza.urlList);
					imageSwitchers[6].startLoop(times[6]);
				}
				// Same tag and dispatch as the zone1 tile, for slot 6.
				imageSwitchers[6].setTag(plaza);
				imageSwitchers[6].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action.equalsIgnoreCase("topic")){
								Topic topic = new Topic();
								topic.name = plaza.title;
								topic.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(), topic);
							} else {
								SquareCategory category = new SquareCategory();
								category.name = plaza.title;
								category.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v.getContext(), category);
							}
						}
					}
				});
			}else if(plaza.name.equalsIgnoreCase("zone3")){
				textViews[8] = (TextView) findViewById(textViewIds[8]);
				textViews[8].setText(plaza.title);
				imageSwitchers[8] = (ImageSwitcherExt) findViewById(imageSwitcherIds[8]);
				imageSwitchers[8].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[8].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[8].addUrlList(plaza.urlList);
					imageSwitchers[8].startLoop(times[8]);
				}
				// Same tag and dispatch as the zone1 tile, for slot 8.
				imageSwitchers[8].setTag(plaza);
				imageSwitchers[8].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action.equalsIgnoreCase("topic")){
								Topic topic = new Topic();
								topic.name = plaza.title;
								topic.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(), topic);
							} else {
								SquareCategory category = new SquareCategory();
								category.name = plaza.title;
								category.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v.getContext(), category);
							}
						}
					}
				});
			}else if (plaza.name.equalsIgnoreCase("zone4")) {
				textViews[9] = (TextView) findViewById(textViewIds[9]);
				textViews[9].setText(plaza.title);
				imageSwitchers[9] = (ImageSwitcherExt) findViewById(imageSwitcherIds[9]);
				imageSwitchers[9].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[9].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[9].addUrlList(plaza.urlList);
					imageSwitchers[9].startLoop(times[9]);
				}
				// Same tag and dispatch as the zone1 tile, for slot 9.
				imageSwitchers[9].setTag(plaza);
				imageSwitchers[9].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action.equalsIgnoreCase("topic")){
								Topic topic = new Topic();
								topic.name = plaza.title;
								topic.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(), topic);
							} else {
								SquareCategory category = new SquareCategory();
								category.name = plaza.title;
								category.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v.getContext(), category);
							}
						}
					}
				});
			}else if (plaza.name.equalsIgnoreCase("zone5")) {
				textViews[10] = (TextView) findViewById(textViewIds[10]);
				textViews[10].setText(plaza.title);
				imageSwitchers[10] = (ImageSwitcherExt) findViewById(imageSwitcherIds[10]);
				imageSwitchers[10].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[10].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[10].addUrlList(plaza.urlList);
					imageSwitchers[10].startLoop(times[10]);
				}
				// Same tag and dispatch as the zone1 tile, for slot 10.
				imageSwitchers[10].setTag(plaza);
				imageSwitchers[10].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action.equalsIgnoreCase("topic")){
								Topic topic = new Topic();
								topic.name = plaza.title;
								topic.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(), topic);
							} else {
								SquareCategory category = new SquareCategory();
								category.name = plaza.title;
								category.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v.getContext(), category);
							}
						}
					}
				});
			}else if (plaza.name.equalsIgnoreCase("zone6")) {
				textViews[11] = (TextView) findViewById(textViewIds[11]);
				textViews[11].setText(plaza.title);
				imageSwitchers[11] = (ImageSwitcherExt) findViewById(imageSwitcherIds[11]);
				imageSwitchers[11].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[11].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[11].addUrlList(plaza.urlList);
					imageSwitchers[11].startLoop(times[11]);
				}
				// Same tag and dispatch as the zone1 tile, for slot 11.
				imageSwitchers[11].setTag(plaza);
				imageSwitchers[11].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action.equalsIgnoreCase("topic")){
								Topic topic = new Topic();
								topic.name = plaza.title;
								topic.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(), topic);
							} else {
								SquareCategory category = new SquareCategory();
								category.name = plaza.title;
								category.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v.getContext(), category);
							}
						}
					}
				});
			}else if(plaza.name.equalsIgnoreCase("zone7")){
				textViews[12] = (TextView) findViewById(textViewIds[12]);
				textViews[12].setText(plaza.title);
				imageSwitchers[12] = (ImageSwitcherExt) findViewById(imageSwitcherIds[12]);
				imageSwitchers[12].setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[12].setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				if(plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[12].addUrlList(plaza.urlList);
					imageSwitchers[12].startLoop(times[12]);
				}
				// Same tag and dispatch as the zone1 tile, for slot 12.
				imageSwitchers[12].setTag(plaza);
				imageSwitchers[12].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action.equalsIgnoreCase("topic")){
								Topic topic = new Topic();
								topic.name = plaza.title;
								topic.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(), topic);
							} else {
								SquareCategory category = new SquareCategory();
								category.name = plaza.title;
								category.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v.getContext(), category);
							}
						}
					}
				});
			}
		}
			//启动定时器
			handler.sendEmptyMessage(10000); 
	}
	
	

	/**
	 * On screens whose width is not 480, scales the layout size of slots 0, 2, 3, 5, 7, 8, 9 and
	 * 10 by width/480, keeping each tile's aspect ratio; slots 1, 4, 6, 11 and 12 keep their
	 * layout size. The params objects are changed in place, and because this runs from onCreate
	 * before the first layout pass, the new sizes are used when the page is first laid out. It
	 * expects fixed positive pixel sizes in the layout, since the height step divides by the old
	 * width.
	 */
	public void ininImageSwitchers() {
			if(videoApplication.width!=480){
					//new
					imageSwitchers[0] = (ImageSwitcherExt) findViewById(imageSwitcherIds[0]);
					RelativeLayout.LayoutParams p0 = (RelativeLayout.LayoutParams) imageSwitchers[0].getLayoutParams();
					// Integer math truncates. Example: width 720 and a layout width of 200 give
					// 200*720/480 = 300.
					int newWidth0 = (p0.width*videoApplication.width)/480;
					// The height follows the new width in the old ratio. Continuing the example: a
					// height of 150 gives 300*150/200 = 225.
					int newHeight0 = (newWidth0*p0.height)/p0.width;
					p0.width = newWidth0;
					p0.height = newHeight0;
					//act
					imageSwitchers[2] = (ImageSwitcherExt) findViewById(imageSwitcherIds[2]);
					RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) imageSwitchers[2].getLayoutParams();
					int newWidth2 = (p2.width*videoApplication.width)/480;
					int newHeight2 = (newWidth2*p2.height)/p2.width;
					p2.width = newWidth2;
					p2.height = newHeight2;
					//zone1
					imageSwitchers[3] = (ImageSwitcherExt) findViewById(imageSwitcherIds[3]);
					RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) imageSwitchers[3].getLayoutParams();
					int newWidth3 = (p3.width*videoApplication.width)/480;
					int newHeight3 = (newWidth3*p3.height)/p3.width;
					p3.width = newWidth3;
					p3.height = newHeight3;
					//recmd
					imageSwitchers[5] = (ImageSwitcherExt) findViewById(imageSwitcherIds[5]);
					RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams) imageSwitchers[5].getLayoutParams();
					int newWidth5 = (p5.width*videoApplication.width)/480;
					int newHeight5 = (newWidth5*p5.height)/p5.width;
					p5.width = newWidth5;
					p5.height = newHeight5;
					//top
					imageSwitchers[7] = (ImageSwitcherExt) findViewById(imageSwitcherIds[7]);
					RelativeLayout.LayoutParams p7 = (RelativeLayout.LayoutParams) imageSwitchers[7].getLayoutParams();
					int newWidth7 = (p7.width*videoApplication.width)/480;
					int newHeight7 = (newWidth7*p7.height)/p7.width;
					p7.width = newWidth7;
					p7.height = newHeight7;
					//zone3
					imageSwitchers[8] = (ImageSwitcherExt) findViewById(imageSwitcherIds[8]);
					RelativeLayout.LayoutParams p8 = (RelativeLayout.LayoutParams) imageSwitchers[8].getLayoutParams();
					int newWidth8 = (p8.width*videoApplication.width)/480;
					int newHeight8 = (newWidth8*p8.height)/p8.width;
					p8.width = newWidth8;
					p8.height = newHeight8;
					//zone4
					imageSwitchers[9] = (ImageSwitcherExt) findViewById(imageSwitcherIds[9]);
					RelativeLayout.LayoutParams p9 = (RelativeLayout.LayoutParams) imageSwitchers[9].getLayoutParams();
					int newWidth9 = (p9.width*videoApplication.width)/480;
					int newHeight9 = (newWidth9*p9.height)/p9.width;
					p9.width = newWidth9;
					p9.height = newHeight9;
					//zone5
					imageSwitchers[10] = (ImageSwitcherExt) findViewById(imageSwitcherIds[10]);
					RelativeLayout.LayoutParams p10 = (RelativeLayout.LayoutParams) imageSwitchers[10].getLayoutParams();
					int newWidth10 = (p10.width*videoApplication.width)/480;
					int newHeight10 = (newWidth10*p10.height)/p10.width;
					p10.width = newWidth10;
					p10.height = newHeight10;
			}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the parent activity that hosts this one.
		super.getParent().onBackPressed();
	}

	@Override
	public void finish() {
		// Clears the static reference before finishing, so it no longer points at a closing page.
		squareActivity = null;
		super.finish();
	}

	@Override
	protected void onResume() {
		// Starts the message service only for a signed-in user.
		if (Utils.isLogin(VideoApplication.getInstance())) {
			VideoApplication.getInstance().messageService();
		}
		// Restarts the rotation only if data has already been loaded; the tick is removed first so
		// that only one chain runs, and the first switch comes 3 s after resume.
		if(plazaArrayList!=null&&plazaArrayList.size()>0){
			YixiaLog.systemErr("resume switch...");
			handler.removeMessages(10000);
			handler.sendEmptyMessageDelayed(10000, switcherTime);
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		YixiaLog.systemErr("onPause switch...");
		// Stops the rotation chain while the page is hidden; onResume restarts it.
		handler.removeMessages(10000);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// Removes any tick again on stop, so no switch runs while the page is not visible.
		handler.removeMessages(10000);
		YixiaLog.systemErr("onPause onStop...");
		super.onStop();
	}

}
