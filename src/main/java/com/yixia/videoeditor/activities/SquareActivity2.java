/*
 * Shows a grid of thirteen picture tiles, each of which can get a caption, a looping image
 * rotation and a click target, filled from a plaza list fetched from the server. onCreate wires
 * the title bar, scales some tiles to the screen width and starts the first load through
 * refreshData. LoadData waits, then fills plazaArrayList in the background, and on success posts
 * message 0. The handler then reveals the layout, stops the spinner and calls imageSwitcherOnClick
 * to bind each Plaza to a tile by its name. The refresh flag and loadData are shared by the
 * refresh button, refreshData and refreshDataStop to toggle between loading and idle.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Category;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Plaza;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.views.ImageSwitcherExt;

import java.util.ArrayList;

public class SquareActivity2 extends BaseActivity {

	public static SquareActivity2 squareActivity;
	private Animation coverRefreshAnimation;
	private VideoApplication videoApplication;
	private RelativeLayout progressLayout;
	private RelativeLayout relativeLayout;
	/**
	 * Filled in place by httpService.slidePlazaList on the background thread, then read on the UI
	 * thread by imageSwitcherOnClick once the handler receives message 0.
	 */
	private ArrayList<Plaza> plazaArrayList;
	private HttpService httpService;
	private ImageView refreshImageView;
	/**
	 * Holds the most recent task so that refreshDataStop can cancel a load still in flight.
	 */
	private LoadData loadData;
	/**
	 * Scratch field that the binding loop overwrites on every iteration and that zone click
	 * listeners also overwrite. Listeners must therefore read their plaza from the view tag rather
	 * than from this field.
	 */
	private Plaza plaza;

	/**
	 * Parallel to textViewIds: index i names the image tile and its caption. The two arrays below
	 * are sized from this length, so textViewIds must keep the same thirteen entries.
	 */
	private Integer[] imageSwitcherIds = {R.id.image_switcher1,
			R.id.image_switcher2, R.id.image_switcher3, R.id.image_switcher4,
			R.id.image_switcher5, R.id.image_switcher6, R.id.image_switcher7,
			R.id.image_switcher8, R.id.image_switcher9, R.id.image_switcher10,
			R.id.image_switcher11, R.id.image_switcher12, R.id.image_switcher13 };

	private Integer[] textViewIds = { R.id.textview1, R.id.textview2,
			R.id.textview3, R.id.textview4, R.id.textview5, R.id.textview6,
			R.id.textview7, R.id.textview8, R.id.textview9, R.id.textview10,
			R.id.textview11, R.id.textview12, R.id.textview13 };

	/**
	 * Entries are filled by findViewById only for tiles that get bound or scaled. The others stay
	 * null.
	 */
	private ImageSwitcherExt[] imageSwitchers = new ImageSwitcherExt[imageSwitcherIds.length];
	private TextView[] textViews = new TextView[imageSwitcherIds.length];
	/**
	 * True while idle and false while a load runs. It decides whether the refresh button starts a
	 * load or stops one.
	 */
	private boolean refresh = true;

	/**
	 * Message 0 comes only from a successful LoadData. It shows the content, stops the spinner and
	 * resets the refresh flag. Tiles are bound only when the list has entries.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				relativeLayout.setVisibility(View.VISIBLE);
				refreshDataStop();
				if (plazaArrayList != null && plazaArrayList.size() > 0) {
					imageSwitcherOnClick();
				}
				break;
			}
		}
	};

	/**
	 * The order matters here: videoApplication and httpService must be assigned before
	 * ininImageSwitchers reads the screen width, and before refreshData starts a task that calls
	 * httpService.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_activity2);
		TextView titleTextView = ((TextView) findViewById(R.id.page_title_text));
		titleTextView.setText(R.string.square);
		titleTextView.setVisibility(View.VISIBLE);
		relativeLayout = (RelativeLayout) findViewById(R.id.square_layout);
		progressLayout = (RelativeLayout) findViewById(R.id.loadingview);
		// The search icon reuses the title bar's menu slot.
		ImageView searchImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		searchImageView.setImageResource(R.drawable.feed_search_icon);
		searchImageView.setVisibility(View.VISIBLE);
		searchImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登录了才给你去搜索
				if (Utils.checkSigninStateAndTip(SquareActivity2.this))
					Utils.startSearchVideoActivity(v.getContext());
			}
		});
		// The refresh button reuses the title bar's friends slot. Its background is cleared so
		// that only the rotating cover_refresh image shows.
		refreshImageView = (ImageView) findViewById(R.id.qa_bar_friends);
		refreshImageView.setVisibility(View.VISIBLE);
		refreshImageView.setBackgroundDrawable(null);
		refreshImageView.setImageResource(R.drawable.cover_refresh);
		refreshImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// refreshData clears the flag and refreshDataStop sets it. A completed load
				// therefore leaves it true, and the next click reloads.
				if (refresh)
					refreshData();
				else
					refreshDataStop();
			}
		});
		coverRefreshAnimation = AnimationUtils.loadAnimation(this,
				R.anim.refresh_rotate);

		// The list must exist before the first LoadData runs, because slidePlazaList writes into
		// it.
		plazaArrayList = new ArrayList<Plaza>();
		videoApplication = VideoApplication.getInstance();
		httpService = videoApplication.httpService;

		ininImageSwitchers();
		refreshData();
	}

	/**
	 * Starts the spinning icon, marks the screen as loading and runs a fresh LoadData. Each call
	 * creates a new task because an AsyncTask instance can execute only once.
	 */
	public void refreshData() {
		if (refreshImageView != null && coverRefreshAnimation != null) {
			refreshImageView.startAnimation(coverRefreshAnimation);
		}
		refresh = false;
		loadData = new LoadData();
		loadData.execute();
	}

	/**
	 * Ends a load from either side: the handler calls it after success, and the refresh button
	 * calls it to abort. It stops the animation, marks the screen idle and cancels the task if it
	 * is not already cancelled. With cancel(true), a task still in its three-second sleep is
	 * interrupted.
	 */
	private void refreshDataStop() {
		if (coverRefreshAnimation != null) {
			coverRefreshAnimation.cancel();
		}
		refresh = true;
		if (loadData != null && !loadData.isCancelled())
			loadData.cancel(true);
		refreshImageView.clearAnimation();
	}

	private void imageSwitcherOnClick() {
		// Gives each tile its own rotation interval so the tiles do not flip in step. With ram
		// below 0.2 the value is 2000 plus ram times 10000, so 0.1 gives 3000. Above 0.8 it is
		// half of ram times 10000, so 0.9 gives 4500. Otherwise it is ram times 10000, so 0.5
		// gives 5000. Every value lands between 2000 and 8000 and is passed to startLoop.
		long[] times = new long[imageSwitcherIds.length];
		for (int n = 0; n < times.length; n++) {
			double ram = Math.random();
			if (ram < 0.2d) {
				times[n] = (long) Math.floor(2000 + ram * 10000);
			} else if (ram > 0.8d) {
				times[n] = (long) Math.floor(ram * 10000 / 2);
			} else {
				times[n] = (long) Math.floor(ram * 10000);
			}
		}

		// Each plaza is matched case-insensitively by name to a fixed tile index. The pairs are
		// new 0, talent 1, act 2, zone1 3, recmd 4, star 5, zone2 6, top 7, and zone3 to zone7 at
		// 8 to 12. Names outside this set are skipped, and a tile with no matching plaza keeps its
		// layout defaults. A repeated name binds the same tile again.
		for (int i = 0; i < plazaArrayList.size(); i++) {
			plaza = plazaArrayList.get(i);
			if (plaza.name.equalsIgnoreCase("new")) {// 精彩
				textViews[0] = (TextView) findViewById(textViewIds[0]);
				textViews[0].setText(plaza.title);
				imageSwitchers[0] = (ImageSwitcherExt) findViewById(imageSwitcherIds[0]);
				imageSwitchers[0].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[0].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
				// A plaza without image URLs still gets its caption and click target, but its tile
				// starts no rotation loop.
				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[0].addUrlList(plaza.urlList);
					imageSwitchers[0].startLoop(times[0]);
				}

				// Opens the feed list with feed type 6. The recmd and top tiles use the same
				// screen with types 1 and 8.
				imageSwitchers[0].setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								v.getContext()
										.startActivity(
												new Intent(v.getContext(),
														NormalActivity.class)
														.putExtra(
																Feed.FEEDTYPE,
																6));
							}
						});
			} else if (plaza.name.equalsIgnoreCase("talent")) {// 达人
				textViews[1] = (TextView) findViewById(textViewIds[1]);
				textViews[1].setText(plaza.title);
				imageSwitchers[1] = (ImageSwitcherExt) findViewById(imageSwitcherIds[1]);
				imageSwitchers[1].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[1].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[1].addUrlList(plaza.urlList);
					imageSwitchers[1].startLoop(times[1]);
				}
				// Opens the people list with people_type 0. The star tile opens the same screen
				// with people_type 1.
				imageSwitchers[1].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.getContext().startActivity(
								new Intent(v.getContext(),
										SharePeopleActivity.class).putExtra(
										"people_type", 0));
					}
				});
			} else if (plaza.name.equalsIgnoreCase("act")) {// 活动
				textViews[2] = (TextView) findViewById(textViewIds[2]);
				textViews[2].setText(plaza.title);
				imageSwitchers[2] = (ImageSwitcherExt) findViewById(imageSwitcherIds[2]);
				imageSwitchers[2].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[2].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[2].addUrlList(plaza.urlList);
					imageSwitchers[2].startLoop(times[2]);
				}
				// Opens the events screen with no extras.
				imageSwitchers[2].setOnClickListener(new OnClickListener() {// 活动
							@Override
							public void onClick(View v) {
								v.getContext().startActivity(
										new Intent(v.getContext(),
												ActivityActivity.class));
							}
						});
			} else if (plaza.name.equalsIgnoreCase("recmd")) {// 推荐

				// Tile indices do not follow the order of the name checks: recmd takes index 4,
				// while index 3 is reserved for zone1.
				textViews[4] = (TextView) findViewById(textViewIds[4]);
				textViews[4].setText(plaza.title);
				imageSwitchers[4] = (ImageSwitcherExt) findViewById(imageSwitcherIds[4]);
				imageSwitchers[4].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[4].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[4].addUrlList(plaza.urlList);
					imageSwitchers[4].startLoop(times[4]);
				}
				imageSwitchers[4].setOnClickListener(new OnClickListener() {// 推荐
							@Override
							public void onClick(View v) {
								v.getContext().startActivity(
										new Intent(v.getContext(),
												NormalActivity.class)
												.putExtra(
														Feed.FEEDTYPE,
														1));
							}
						});
			} else if (plaza.name.equalsIgnoreCase("star")) {// 大咖

				textViews[5] = (TextView) findViewById(textViewIds[5]);
				textViews[5].setText(plaza.title);

				imageSwitchers[5] = (ImageSwitcherExt) findViewById(imageSwitcherIds[5]);
				imageSwitchers[5].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[5].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[5].addUrlList(plaza.urlList);
					imageSwitchers[5].startLoop(times[5]);
				}

				imageSwitchers[5].setOnClickListener(new OnClickListener() {// 名人

							@Override
							public void onClick(View v) {
								v.getContext().startActivity(
										new Intent(v.getContext(),
												SharePeopleActivity.class)
												.putExtra("people_type", 1));
							}
						});
			} else if (plaza.name.equalsIgnoreCase("top")) {// top

				textViews[7] = (TextView) findViewById(textViewIds[7]);
				textViews[7].setText(plaza.title);

				imageSwitchers[7] = (ImageSwitcherExt) findViewById(imageSwitcherIds[7]);

				imageSwitchers[7].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[7].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[7].addUrlList(plaza.urlList);
					imageSwitchers[7].startLoop(times[7]);
				}

				imageSwitchers[7].setOnClickListener(new OnClickListener() {// 热门

							@Override
							public void onClick(View v) {
								v.getContext()
										.startActivity(
												new Intent(v.getContext(),
														NormalActivity.class)
														.putExtra(
																Feed.FEEDTYPE,
																8));
							}
						});

			} else if (plaza.name.equalsIgnoreCase("zone1")) {// 兴趣空间1
				textViews[3] = (TextView) findViewById(textViewIds[3]);
				textViews[3].setText(plaza.title);

				imageSwitchers[3] = (ImageSwitcherExt) findViewById(imageSwitcherIds[3]);

				imageSwitchers[3].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[3].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[3].addUrlList(plaza.urlList);
					imageSwitchers[3].startLoop(times[3]);
				}

				// The listener is created inside the loop while the shared plaza field keeps
				// changing. Storing the plaza on the view lets the click act on this tile's own
				// entry.
				imageSwitchers[3].setTag(plaza);
				imageSwitchers[3].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						// A zone plaza with a null or empty dataList shows its images, but clicks
						// on it do nothing.
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							// Only the first dataList entry is used. An action of "topic", in any
							// letter case, opens topic detail, and any other action opens category
							// detail. In both cases the plaza title becomes the name and the
							// entry's data becomes the suid.
							if (plaza.dataList.get(0).action
									.equalsIgnoreCase("topic")) {
								Topic t = new Topic();
								t.name = plaza.title;
								t.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(),
										t);
							} else {
								Category c = new Category();
								c.name = plaza.title;
								c.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v
										.getContext(), c);
							}
						}
					}
				});

			} else if (plaza.name.equalsIgnoreCase("zone2")) {// 兴趣空间2
				textViews[6] = (TextView) findViewById(textViewIds[6]);
				textViews[6].setText(plaza.title);

				imageSwitchers[6] = (ImageSwitcherExt) findViewById(imageSwitcherIds[6]);

				imageSwitchers[6].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[6].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[6].addUrlList(plaza.urlList);
					imageSwitchers[6].startLoop(times[6]);
				}

				// Zones 2 to 7 repeat the zone1 binding on their own tile, each storing its plaza
				// as the view tag.
				imageSwitchers[6].setTag(plaza);
				imageSwitchers[6].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action
									.equalsIgnoreCase("topic")) {
								Topic t = new Topic();
								t.name = plaza.title;
								t.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(),
										t);
							} else {
								Category c = new Category();
								c.name = plaza.title;
								c.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v
										.getContext(), c);
							}
						}
					}
				});

			} else if (plaza.name.equalsIgnoreCase("zone3")) {// 兴趣空间3
				textViews[8] = (TextView) findViewById(textViewIds[8]);
				textViews[8].setText(plaza.title);

				imageSwitchers[8] = (ImageSwitcherExt) findViewById(imageSwitcherIds[8]);

				imageSwitchers[8].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[8].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[8].addUrlList(plaza.urlList);
					imageSwitchers[8].startLoop(times[8]);
				}

				imageSwitchers[8].setTag(plaza);
				imageSwitchers[8].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action
									.equalsIgnoreCase("topic")) {
								Topic t = new Topic();
								t.name = plaza.title;
								t.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(),
										t);
							} else {
								Category c = new Category();
								c.name = plaza.title;
								c.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v
										.getContext(), c);
							}
						}
					}
				});

			} else if (plaza.name.equalsIgnoreCase("zone4")) {// 兴趣空间4
				textViews[9] = (TextView) findViewById(textViewIds[9]);
				textViews[9].setText(plaza.title);

				imageSwitchers[9] = (ImageSwitcherExt) findViewById(imageSwitcherIds[9]);

				imageSwitchers[9].setInAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
				imageSwitchers[9].setOutAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[9].addUrlList(plaza.urlList);
					imageSwitchers[9].startLoop(times[9]);
				}

				imageSwitchers[9].setTag(plaza);
				imageSwitchers[9].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action
									.equalsIgnoreCase("topic")) {
								Topic t = new Topic();
								t.name = plaza.title;
								t.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(),
										t);
							} else {
								Category c = new Category();
								c.name = plaza.title;
								c.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v
										.getContext(), c);
							}
						}
					}
				});
			} else if (plaza.name.equalsIgnoreCase("zone5")) {// 兴趣空间5
				textViews[10] = (TextView) findViewById(textViewIds[10]);
				textViews[10].setText(plaza.title);

				imageSwitchers[10] = (ImageSwitcherExt) findViewById(imageSwitcherIds[10]);
				imageSwitchers[10].setInAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[10].setOutAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[10].addUrlList(plaza.urlList);
					imageSwitchers[10].startLoop(times[10]);
				}

				imageSwitchers[10].setTag(plaza);
				imageSwitchers[10].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action
									.equalsIgnoreCase("topic")) {
								Topic t = new Topic();
								t.name = plaza.title;
								t.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(),
										t);
							} else {
								Category c = new Category();
								c.name = plaza.title;
								c.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v
										.getContext(), c);
							}
						}
					}
				});
			} else if (plaza.name.equalsIgnoreCase("zone6")) {// 兴趣空间6
				textViews[11] = (TextView) findViewById(textViewIds[11]);
				textViews[11].setText(plaza.title);

				imageSwitchers[11] = (ImageSwitcherExt) findViewById(imageSwitcherIds[11]);
				imageSwitchers[11]
						.setInAnimation(AnimationUtils.loadAnimation(this,
								android.R.anim.fade_in));
				imageSwitchers[11].setOutAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[11].addUrlList(plaza.urlList);
					imageSwitchers[11].startLoop(times[11]);
				}

				imageSwitchers[11].setTag(plaza);
				imageSwitchers[11].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action
									.equalsIgnoreCase("topic")) {
								Topic t = new Topic();
								t.name = plaza.title;
								t.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(),
										t);
							} else {
								Category c = new Category();
								c.name = plaza.title;
								c.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v
										.getContext(), c);
							}
						}
					}
				});

			} else if (plaza.name.equalsIgnoreCase("zone7")) {// 兴趣空间7
				textViews[12] = (TextView) findViewById(textViewIds[12]);
				textViews[12].setText(plaza.title);

				imageSwitchers[12] = (ImageSwitcherExt) findViewById(imageSwitcherIds[12]);
				imageSwitchers[12].setInAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_in));
				imageSwitchers[12].setOutAnimation(AnimationUtils
						.loadAnimation(this, android.R.anim.fade_out));

				if (plaza.urlList != null && plaza.urlList.size() > 0) {
					imageSwitchers[12].addUrlList(plaza.urlList);
					imageSwitchers[12].startLoop(times[12]);
				}

				imageSwitchers[12].setTag(plaza);
				imageSwitchers[12].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						plaza = (Plaza) v.getTag();
						if (plaza.dataList != null && plaza.dataList.size() > 0) {
							if (plaza.dataList.get(0).action
									.equalsIgnoreCase("topic")) {
								Topic t = new Topic();
								t.name = plaza.title;
								t.suid = plaza.dataList.get(0).data;
								Utils.startTopicDetailActivity(v.getContext(),
										t);
							} else {
								Category c = new Category();
								c.name = plaza.title;
								c.suid = plaza.dataList.get(0).data;
								Utils.startCategoryDetailActivity(v
										.getContext(), c);
							}
						}
					}

				});
			}
		}
	}

	/**
	 * Called once from onCreate before any data loads. It rescales tiles 0, 2, 3, 5, 7, 8, 9 and
	 * 10 by editing their existing RelativeLayout params in place; tiles 1, 4, 6, 11 and 12 keep
	 * their layout size.
	 */
	public void ininImageSwitchers() {

		// Layout sizes are taken as designed for a 480-wide screen, so at exactly 480 nothing
		// changes.
		if (videoApplication.width != 480) {// 适配
			imageSwitchers[0] = (ImageSwitcherExt) findViewById(imageSwitcherIds[0]);
			LayoutParams l0 = (LayoutParams) imageSwitchers[0]
					.getLayoutParams();
			// The width scales with the screen width and the height follows the original aspect
			// ratio. For a 200 by 150 tile on a 720 screen, the width becomes 200 times 720 over
			// 480, which is 300, and the height becomes 150 times 300 over 200, which is 225.
			// Integer division truncates both values. A layout width of zero would make the height
			// step divide by zero.
			int width0 = l0.width * videoApplication.width / 480;
			int height0 = l0.height * width0 / l0.width;
			l0.width = width0;
			l0.height = height0;

			imageSwitchers[2] = (ImageSwitcherExt) findViewById(imageSwitcherIds[2]);
			LayoutParams l2 = (LayoutParams) imageSwitchers[2]
					.getLayoutParams();
			int width2 = l2.width * videoApplication.width / 480;
			int height2 = l2.height * width2 / l2.width;
			l2.width = width2;
			l2.height = height2;

			imageSwitchers[3] = (ImageSwitcherExt) findViewById(imageSwitcherIds[3]);
			LayoutParams l3 = (LayoutParams) imageSwitchers[3]
					.getLayoutParams();
			int width3 = l3.width * videoApplication.width / 480;
			int height3 = l3.height * width3 / l3.width;
			l3.width = width3;
			l3.height = height3;

			imageSwitchers[5] = (ImageSwitcherExt) findViewById(imageSwitcherIds[5]);
			LayoutParams l5 = (LayoutParams) imageSwitchers[5]
					.getLayoutParams();
			int width5 = l5.width * videoApplication.width / 480;
			int height5 = l5.height * width5 / l5.width;
			l5.width = width5;
			l5.height = height5;

			imageSwitchers[7] = (ImageSwitcherExt) findViewById(imageSwitcherIds[7]);
			LayoutParams l7 = (LayoutParams) imageSwitchers[7]
					.getLayoutParams();
			int width7 = l7.width * videoApplication.width / 480;
			int height7 = l7.height * width7 / l7.width;
			l7.width = width7;
			l7.height = height7;

			imageSwitchers[8] = (ImageSwitcherExt) findViewById(imageSwitcherIds[8]);
			LayoutParams l8 = (LayoutParams) imageSwitchers[8]
					.getLayoutParams();
			int width8 = l8.width * videoApplication.width / 480;
			int height8 = l8.height * width8 / l8.width;
			l8.width = width8;
			l8.height = height8;

			imageSwitchers[9] = (ImageSwitcherExt) findViewById(imageSwitcherIds[9]);
			LayoutParams l9 = (LayoutParams) imageSwitchers[9]
					.getLayoutParams();
			int width9 = l9.width * videoApplication.width / 480;
			int height9 = l9.height * width9 / l9.width;
			l9.width = width9;
			l9.height = height9;

			imageSwitchers[10] = (ImageSwitcherExt) findViewById(imageSwitcherIds[10]);
			LayoutParams l10 = (LayoutParams) imageSwitchers[10]
					.getLayoutParams();
			int width10 = l10.width * videoApplication.width / 480;
			int height10 = l10.height * width10 / l10.width;
			l10.width = width10;// 适配
			l10.height = height10;// 适配

		}
	}

	/**
	 * Fetches the plaza list after a fixed pause, on a worker thread. A result of -1 or lower, or
	 * a cancellation, is treated as failure, and the UI is left as it is.
	 */
	private class LoadData extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {
				// Cancelling with interruption breaks this sleep early. The isCancelled check
				// below then turns that into -1 without making a request.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (isCancelled())
				return -1;

			// Sends the signed-in user's token when one exists and null otherwise. The call fills
			// plazaArrayList and returns the status that onPostExecute checks.
			if (VideoApplication.user.token != null) {
				return httpService.slidePlazaList(
						VideoApplication.user.token, plazaArrayList);
			} else {
				return httpService.slidePlazaList(null, plazaArrayList);
			}
		
		}

		@Override
		protected void onCancelled() {
			// Drops any message 0 still queued, so a cancelled load cannot reveal or bind the
			// tiles afterwards.
			handler.removeMessages(0);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a completed, uncancelled load that returns a non-negative status hides the
			// loading view and hands off to the handler. On failure the spinner keeps turning
			// until the user taps refresh, which calls refreshDataStop.
			if (!isCancelled() && result > -1) {
				if (progressLayout != null)
					progressLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are passed to the hosting parent activity instead of closing this screen
		// directly.
		super.getParent().onBackPressed();
	}

	@Override
	public void finish() {
		// Clears the static reference to this screen before it finishes.
		squareActivity = null;
		super.finish();
	}

	@Override
	protected void onResume() {// 已登录时查看消息
		// Each time the screen returns to the foreground, the application's message service is
		// triggered, but only for a logged-in user. The analytics session is resumed here and
		// paused in onPause.
		if (Utils.isLogin(VideoApplication.getInstance()))
			VideoApplication.getInstance().messageService();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Five square section constants. Their ordinal values follow this declaration order, so
	 * reordering them changes any value derived from ordinal().
	 */
	public enum SQUARE {
		RECOMMEND, // 推荐
		NEWS, // 最新
		HOT_PEOPLE, // 搞怪人士
		TOPIC, // 兴趣空间
		NEAR; // 附近
	}
}
