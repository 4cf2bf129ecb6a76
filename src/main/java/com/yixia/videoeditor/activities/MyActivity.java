/*
 * Shows one user's personal space as a paged list with a pinned date header: a profile cover row,
 * that user's video feeds and, in the signed-in user's own space, local videos still uploading.
 * FeedLoad fetches a page from HttpService in the background into feedList. The handler then
 * appends it to FeedAdapter and calls isShowFooter, whose hasNext flag lets scrolling request the
 * next page. On page 1 of the own space, VideoLocalLoad then merges pending uploads, or builds an
 * offline profile row from cached preferences when the server load failed. Upload callbacks from
 * VideoApplication reach rows through uploadHandler.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MainTabActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.camera.CameraProfile;
import com.yixia.videoeditor.model.ArrayListExt;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.DeviceUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.FeedUtils;
import com.yixia.videoeditor.util.NetworkUtil;
import com.yixia.videoeditor.util.NotificationUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;
import com.yixia.videoeditor.views.PinnedHeaderListView;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own list scroll, touch and pull-to-refresh listener, so the paging and busy-state
 * logic lives in onScroll, onScrollStateChanged and onRefresh.
 */
public class MyActivity extends YixiaBaseActivity implements
        AbsListView.OnScrollListener, View.OnTouchListener, PullToRefreshView.OnRefreshListener {
    /**
     * Request code for the video chooser started by onButtonClickedImport. onActivityResult has no
     * branch for it, so such a result only reaches the forward popup window, if one is open, and
     * the superclass.
     */
    private static final int IMPORT_VIDEO_CODE = 0;

    private VideoApplication videoApplication;
    private ImageView qaBarMenuImageView;
    private ImageView yixiaLogoImageView;
    /**
     * Signed-in user, taken from the application in initApplication and re-read in onResume for
     * the own space. Its token goes with every HttpService call, and its suid is compared with
     * otherUser's to decide whether profile stats are cached.
     */
    private User user;
    /**
     * Holds the most recent page returned by FeedLoad, not the full list. After a load it is a
     * different list from the one backing the adapter, so the handler copies rows into the adapter
     * and removeVideoDialog removes from both. A null value on page 1 of the own space means the
     * server load failed.
     */
    private ArrayList<Feed> feedList;
    public FeedAdapter feedAdapter;
    private PullToRefreshView mPullToRefreshView;
    private PinnedHeaderListView listView;
    /**
     * Set only by isShowFooter. Each scroll path clears it before calling getData, so a shown
     * footer triggers one next-page request from scrolling until the handler re-arms it.
     */
    public boolean hasNext;
    /**
     * One-based page number that FeedLoad sends to the server. The handler increments it after a
     * non-empty page or a full merged first page, and refreshData, changeUserRefreshData and
     * onRefresh reset it to 1.
     */
    private int curpage = 1;
    /**
     * Page size sent with each request. It is also the row count below which onScroll pre-loads,
     * and below which a merged first page counts as the last one.
     */
    private int pageCount = 20;
    /**
     * Going by onCreate's branches, 2 is the signed-in user's own space and 3 is another user's.
     * It is read from the intent with 2 as default. It picks the HttpService call in FeedLoad (0
     * selects the general feed call) and decides which buttons and badges show.
     */
    public int feedType;
    /**
     * True while no refresh from the cover button is running. refreshData sets it false, and the
     * handler sets it true again after any message, which also stops the spinner. The cover
     * button's click uses it to choose between reloading and stopping.
     */
    public boolean refresh = true;
    private ImageView coverRefresh;
    private TextView pageTitleTextView;
    private String suid;
    private static UtilityAdapter utilityAdapter;
    private HttpService httpService;
    private VideoLocalLoad videoLocalLoad;
    private FeedLoad feedLoad;
    /**
     * Static handle on the live instance, set in onCreate and onResume and cleared in finish.
     * FeedLoad.onPostExecute does nothing while it is null, and FeedAdapter builds its FeedUtils
     * from it, so it must be set before initViewAndData.
     */
    public static MyActivity myActivity;
    /**
     * Read in onResume: on any resume after the first, either flag being true reloads the own
     * space from page 1. isCameraBack is cleared on every such resume.
     */
    public static boolean isCameraBack;
    public static boolean isForceRefresh;
    private View mComposerButtonsShowHideButton;
    /**
     * Avatar views for the recent-visitor row. recentVisitorData allocates the array once, sized
     * by the recentCount of that call. onResume nulls it before a forced reload so the next build
     * allocates again.
     */
    private ImageView[] recentImageViews;
    /**
     * User whose space is shown. It comes from the intent, or getView's cover bind creates it from
     * the row's user, whose nick and suid overwrite it on each bind. When feedType is 3, the
     * follow, fan and visitor lists open for it.
     */
    private User otherUser;
    private TextView newFansCountTextView;
    private TextView settingImageView;
    private TextView addFollowImageView;
    private TextView removeFollowImageView;
    private TextView friendRelationImageView;
    private RemoveFollowTask removeFollowTask;
    private AttentionTask attentionTask;
    /**
     * Appended to the adapter by addUserInfoData every time isShowFooter hides the footer; while
     * it is null nothing is appended.
     */
    public Feed userInfoDataFeed;
    private ProgressDialog progressDlg;
    private Animation coverRefreshAnimation;
    private AudioTrack audioTrack;
    private InputStream inputStream;
    private Video signVideo = null;
    /**
     * Adapter index that onActivityResult updates for request code 1.
     */
    public int currentPosition = 0;
    private ImageView oneKeyTopImageView;
    /**
     * Keeps the visitor row from being rebuilt on every bind of the cover row; onResume clears it
     * together with recentImageViews.
     */
    private boolean isRecentLoaded;
    private LinearLayout.LayoutParams layoutParams;
    private ImageView goodImageView;
    private Animation animation;
    /**
     * Flipped by FeedAdapter.emotionRunnable each time that runnable runs.
     */
    public static boolean showEmotion;
    private String[] strings;
    private Bitmap bitmap;
    private String lastId;
    private RelativeLayout emotionRelativeLayout;
    /**
     * Set to true by onTouch whenever the list is touched; nothing in this class resets it.
     */
    public static boolean isOnTouchFromSina;
    private ImageView noVideoImageView;

    /**
     * Number of visitor avatars placed by the last recentVisitorData call: what fits the screen
     * width, capped by the visitor count, and 0 when there are no visitors.
     */
    private int recentCount;
    /**
     * Wall-clock milliseconds of the latest upload-progress callback, written by the listener of a
     * type 6 row.
     */
    public static long uploadingTip = 0;

    /**
     * Local video feeds returned by VideoLocalLoad, read from the message bundle for handler
     * messages 5 and 6.
     */
    private ArrayList<Feed> tempList;
    private RelativeLayout footerLoadingRelativeLayout;
    private String nick;
    public boolean isOneKeyTop;
    /**
     * Offline profile row. VideoLocalLoad creates it once, the first time the server page fails,
     * and refills it from cached preferences each time.
     */
    private Feed noNetworkFeed;

    /**
     * True while the list is dragged or flung. It is passed to each FeedUtils render call, and
     * rows are re-bound with notifyDataSetChanged when scrolling settles.
     */
    public boolean mBusy;
    /**
     * Stays -1 until the first scroll-state callback. onScroll pre-loads only while it is -1, so
     * short pages can chain right after opening but never during user scrolling.
     */
    private int mScrollState = -1;// 上一次拖动状态
    /**
     * Makes the first onResume start the initial load; later resumes reload only when the camera
     * or force flag is set.
     */
    public boolean isFristResume = true;

    /**
     * Month and day last written to a date badge in getView; they keep their values between binds.
     */
    private String oldMonth = "";
    private String oldDate = "";

    /**
     * Handler bound to the activity's thread, carrying load results and UI steps. 0 and 1 are
     * server page success and failure, 5 and 6 bring local videos from VideoLocalLoad, and 4
     * launches the composer action whose view id is in arg1. 100, 1000 and 1500 drive the composer
     * and goodImageView animations. Messages 0, 1, 5 and 6 carry the pull-to-refresh flag as a
     * Boolean in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Page 1 clears the adapter first, so a reload replaces rows instead of appending
            // duplicates. A non-empty page advances curpage and keeps the footer, which re-arms
            // hasNext; an empty page removes the footer and ends paging.
            case 0: {// 加载成功
                boolean pushOnRefresh = (Boolean) msg.obj;
                if (curpage == 1) {
                    feedAdapter.clear();
                }
                if (feedList != null && feedList.size() > 0) {
                    for (Feed feed : feedList) {
                        feedAdapter.add(feed);
                    }
                    curpage++;
                    isShowFooter(true);
                } else {
                    if (curpage != 1 && feedAdapter.getCount() < 1) {
                    }
                    isShowFooter(false);
                }
                // Both success and failure stamp the pull header's last-updated time as yyyy-MM-dd
                // HH:mm.
                mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(),
                        "yyyy-MM-dd HH:mm"));
                // Only loads started by a pull close the pull header, because onRefresh passes
                // true; scroll and button loads pass false.
                if (pushOnRefresh) {
                    mPullToRefreshView.onRefreshComplete();
                }
                break;
            }
            // A failed page leaves the existing rows untouched and removes the footer, so
            // scrolling stops requesting pages until a refresh.
            case 1: {// 加载失败
                boolean pushOnRefresh = (Boolean) msg.obj;
                mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(),
                        "yyyy-MM-dd HH:mm"));
                if (pushOnRefresh) {
                    mPullToRefreshView.onRefreshComplete();
                }
                isShowFooter(false);
                break;
            }
            // arg1 holds the id of the clicked composer view, which composerLauncher maps to an
            // action.
            case 4:
                composerLauncher(msg.arg1);
                break;
            // Inserts unfinished local videos right after the first item of the server page.
            // Example: feedList [P, A, B] and tempList [X at 40%, Y at 100%] give j = 1, so X goes
            // in at index 1 and Y is skipped. The adapter then receives P, X, A, B in that order.
            case 5: {// 把未上传完的本地视频插到列表头部之后
                boolean pushOnRefresh = (Boolean) msg.obj;
                if (curpage == 1) {
                    feedAdapter.clear();
                }
                Bundle bundle = msg.getData();
                tempList = (ArrayList<Feed>) bundle.getSerializable("result");
                int j = 0;
                for (int i = 0; i < tempList.size(); i++) {
                    signVideo = tempList.get(i).video;
                    if (signVideo.upProcess < 100) {
                        j++;
                        feedList.add(j, tempList.get(i));
                    }
                }
                if (feedList != null && feedList.size() > 0) {
                    for (Feed feed : feedList) {
                        feedAdapter.add(feed);
                    }
                }
                // The paging decision counts the inserted local rows too. Example: 18 server rows
                // plus 3 pending uploads make 21, which is not below 20, so curpage becomes 2 and
                // the footer stays.
                if (feedList.size() < pageCount) {
                    isShowFooter(false);
                } else {
                    curpage++;
                    isShowFooter(true);
                }
                mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(),
                        "yyyy-MM-dd HH:mm"));
                if (pushOnRefresh) {
                    mPullToRefreshView.onRefreshComplete();
                }
                break;
            }
            // Server page 1 failed. tempList begins with noNetworkFeed, whose upProcess was set to
            // 0 so it passes the below-100 filter, followed by the local videos. feedList becomes
            // an empty list so it is no longer null.
            case 6: {// 没有网络数据时只显示本地视频
                boolean pushOnRefresh = (Boolean) msg.obj;
                Bundle bundle = msg.getData();
                feedAdapter.clear();
                tempList = (ArrayList<Feed>) bundle.getSerializable("result");
                if (feedList == null) {
                    feedList = new ArrayList<Feed>();
                }
                for (int i = 0; i < tempList.size(); i++) {
                    signVideo = tempList.get(i).video;
                    if (signVideo.upProcess < 100) {
                        feedAdapter.add(tempList.get(i));
                    }
                }
                isShowFooter(false);
                mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(),
                        "yyyy-MM-dd HH:mm"));
                if (pushOnRefresh) {
                    mPullToRefreshView.onRefreshComplete();
                }
                break;
            }
            // The cases fall through. 100 also shows the composer toggle button before the later
            // steps, 1000 starts at fading the composer labels, and 1500, sent by showGoodLayout,
            // only hides goodImageView.
            case 100:// 以下分支依次执行
                mComposerButtonsShowHideButton.setVisibility(View.VISIBLE);
            case 1000:
                hideComposerBg2();
            case 1500:
                goodImageView.setVisibility(View.GONE);
                break;
            default:
                break;
            }
            // Runs after every message, whatever its code. Any result, failures included, stops
            // the cover spinner and lets the cover button start a refresh again.
            if (coverRefresh != null) {
                if (coverRefreshAnimation != null) {
                    coverRefreshAnimation.cancel();
                }
                coverRefresh.clearAnimation();
                refresh = true;
            }
            // In the own space, the empty-state image shows while the adapter holds fewer than two
            // rows, for example a single row after a load.
            if (noVideoImageView != null && feedType == 2) {
                if (feedAdapter.getCount() < 2) {
                    noVideoImageView.setVisibility(View.VISIBLE);
                } else {
                    noVideoImageView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Wires the title bar, cover refresh button, list and back-to-top button, then reads the
     * target user from the intent and builds the adapter last. initApplication must run first
     * because user is read below. myActivity must be set before initViewAndData because
     * FeedAdapter's constructor uses it. No data is requested here; the first load starts in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity2);

        // 初始化设置
        initApplication();

        Intent intent = getIntent();

        goodImageView = (ImageView) this.findViewById(R.id.good_imageview);
        animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.good_in);
        myActivity = this;

        coverRefresh = (ImageView) this.findViewById(R.id.qa_bar_friends);
        coverRefresh.setImageResource(R.drawable.cover_refresh);
        coverRefresh.setBackgroundDrawable(null);
        coverRefresh.setVisibility(View.VISIBLE);
        // The spinner starts before any load because onResume starts the first getData; the
        // handler stops it when the first message arrives.
        coverRefreshAnimation = AnimationUtils.loadAnimation(myActivity,
                R.anim.refresh_rotate);
        if (coverRefresh != null && coverRefreshAnimation != null) {
            coverRefresh.startAnimation(coverRefreshAnimation);
        }
        // One button both refreshes and stops. While refresh is true it scrolls to the top and
        // reloads; otherwise it cancels the running load and stops the spinner.
        coverRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refresh) {
                    listView.setSelection(0);
                    refreshData();
                } else {
                    refreshDataStop();
                }
            }
        });
        qaBarMenuImageView = (ImageView) this.findViewById(R.id.qa_bar_menu);
        yixiaLogoImageView = (ImageView) this.findViewById(R.id.yixia_logo);
        pageTitleTextView = (TextView) this.findViewById(R.id.page_title_text);
        pageTitleTextView.setText(getString(R.string.app_name));
        // Shared progress dialog, shown while a follow or unfollow task runs; each task dismisses
        // it in onPostExecute.
        progressDlg = new ProgressDialog(this);
        progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (attentionTask != null && attentionTask.isCancelled()) {
                    attentionTask.cancel(true);
                }
                if (removeFollowTask != null && removeFollowTask.isCancelled()) {
                    removeFollowTask.cancel(true);
                }
            }
        });
        progressDlg.setMessage(getString(R.string.operation_ing));
        // 针对别人
        if (intent != null) {
            // Without the extra, the screen is treated as the own space (2). suid, otherUser and
            // nick stay null when the intent lacks them.
            feedType = intent.getIntExtra(Feed.FEEDTYPE, 2);
            suid = intent.getStringExtra(User.TOKEN.SUID_YIXIA.toString());
            otherUser = (User) intent.getSerializableExtra(User.TOKEN.USERINFO
                    .toString());
            nick = intent.getStringExtra(User.TOKEN.NICK_YIXIA.toString());
        }
        // suid is resolved in this order: the intent's suid, else the signed-in user's, and a
        // passed otherUser always wins. Example: an intent with suid S1 and an otherUser with suid
        // S2 ends with S2.
        if (StringUtil.isEmpty(suid) && user != null) {
            suid = user.suid;
        }
        if (otherUser != null) {
            suid = otherUser.suid;
        }
        switch (feedType) {
        case 2:
            // 添加音频
            inputStream = this.getResources().openRawResource(R.raw.suc);
            // Own space only: a static AudioTrack at 44100 Hz is filled with the first 44100 bytes
            // of the raw sound resource and played on open. The upload callback plays the same
            // track again when an upload completes.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                    AudioFormat.CHANNEL_OUT_DEFAULT,
                    AudioFormat.ENCODING_DEFAULT, 44100, AudioTrack.MODE_STATIC);
            try {
                audioTrack.write(InputStreamToByte(inputStream), 0, 44100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioTrack.play();

            // 我的空间
            if (user != null)
                pageTitleTextView.setText(user.nick);
            // In the own space the title replaces the logo, and the menu icon opens the
            // preferences screen.
            yixiaLogoImageView.setVisibility(View.GONE);
            pageTitleTextView.setVisibility(View.VISIBLE);
            qaBarMenuImageView.setImageResource(R.drawable.settting_icon);
            qaBarMenuImageView.setVisibility(View.VISIBLE);
            qaBarMenuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(
                            new Intent(v.getContext(),
                                    AppPreferencesActivity.class));
                }
            });
            break;
        // In another user's space the menu icon becomes a back button that finishes with a slide
        // transition.
        case 3:
            // 其他人的空间
            yixiaLogoImageView.setVisibility(View.GONE);
            pageTitleTextView.setVisibility(View.VISIBLE);
            qaBarMenuImageView.setVisibility(View.VISIBLE);
            qaBarMenuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyActivity.this.finish();
                    MyActivity.this.overridePendingTransition(
                            R.anim.push_left_in2, R.anim.push_left_out2);
                }
            });
            qaBarMenuImageView.setImageResource(R.drawable.icon_back_new);
            break;
        default:
            break;
        }

        // 添加更新 控件
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
        // The pull gesture is disabled here, so loads come from onResume, scrolling and the cover
        // button.
        mPullToRefreshView.setOnRefreshListener(this);
        mPullToRefreshView.setPullToRefreshEnable(false);
        listView = (PinnedHeaderListView) findViewById(R.id.list_view);
        // onTouch only records the touch and returns false, so the list still scrolls.
        listView.setOnTouchListener(this);

        // 一键回顶部按钮
        oneKeyTopImageView = (ImageView) findViewById(R.id.one_key_top_imageview);
        // Starts hidden; a click jumps to row 0 and hides the button again.
        oneKeyTopImageView.setVisibility(View.GONE);
        oneKeyTopImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.setSelection(0);
                v.setVisibility(View.GONE);
            }
        });

        emotionRelativeLayout = (RelativeLayout) findViewById(R.id.emotion_buttons_wrapper);

        // Clears FeedUtils.jobsHashMyActivity before the adapter is built, so a new instance
        // starts with an empty map.
        FeedUtils.jobsHashMyActivity.clear();
        initViewAndData();
    }

    // 初始化设置
    private void initApplication() {
        // Copies the shared user, HTTP service and utility adapter from the application. Every
        // later network call and job operation goes through these references, so this runs before
        // anything reads them.
        videoApplication = (VideoApplication) this.getApplication();
        user = videoApplication.user;
        httpService = videoApplication.httpService;
        utilityAdapter = videoApplication.utilityAdapter;
    }

    /**
     * The footer is added before setAdapter, as older ListView versions require, and the adapter
     * starts on the empty feedList. The pinned header view is inflated from list_section and
     * filled by configurePinnedHeader.
     */
    public void initViewAndData() {
        footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.loadingview, null);
        listView.addFooterView(footerLoadingRelativeLayout);
        feedList = new ArrayList<Feed>();
        feedAdapter = new FeedAdapter(this, 0, feedList);
        listView.setAdapter(feedAdapter);
        listView.setOnScrollListener(this);
        listView.setPinnedHeaderView(getLayoutInflater().inflate(
                R.layout.list_section, listView, false));
    }

    private void getData(boolean isPullToRefresh) {
        // Each call makes a new FeedLoad and keeps only the latest in feedLoad for cancelling.
        // doInBackground ignores the page passed to execute and reads curpage when it runs.
        feedLoad = new FeedLoad(isPullToRefresh);
        feedLoad.execute(curpage);
    }

    private void getLocalData(boolean isPullToRefresh) {
        // Only FeedLoad starts this, for page 1 of the own space; the result returns to the
        // handler as message 5 or 6.
        videoLocalLoad = new VideoLocalLoad(isPullToRefresh);
        videoLocalLoad.execute();
    }

    /**
     * Updates the pinned date header for the top row, then may pre-load. Before the user has ever
     * scrolled, a list of fewer than pageCount rows (footer included) but more than one asks for
     * the next page. Example: a cover row, 5 videos and the footer make 7, so with hasNext true
     * page 2 is requested and hasNext stays cleared until the handler re-arms it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        if (mScrollState == -1 && hasNext && totalItemCount < pageCount && totalItemCount > 1) {
            hasNext = false;
            getData(false);
        }
    }

    /**
     * Drives paging and the busy flag. Reaching the last row, which is the footer while it is
     * attached, loads the next page if hasNext allows. When the list goes idle without loading, or
     * a fling reaches the top or bottom, mBusy is cleared and notifyDataSetChanged re-binds the
     * rows drawn while busy.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        int first = view.getFirstVisiblePosition();
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            isOneKeyTop = true;

            mBusy = false;// 标记为没滚动
            if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
                hasNext = false;
                getData(false);
            } else {
                feedAdapter.notifyDataSetChanged();
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 拖动
            mBusy = true;
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 惯性
            mBusy = true;
            if (first == 0
                    || view.getLastVisiblePosition() == view.getCount() - 1) {
                mBusy = false;
                feedAdapter.notifyDataSetChanged();
            }
            if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
                hasNext = false;
                getData(false);
            }
            break;
        }
    }

    /**
     * Resumes analytics and, when logged in, the application's message service. The own space
     * re-reads the signed-in user and suid and refreshes the fans badge; another user's space
     * hides the badge. The emotion row is hidden. Then either the initial load starts or, for the
     * own space, a camera or force flag reloads from page 1. isForceRefresh is cleared only when
     * it caused a reload, so for feedType 3 it stays set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        myActivity = this;
        if (Utils.isLogin(VideoApplication.getInstance())) {
            VideoApplication.getInstance().messageService();
        }
        if (feedType == 2) {
            // 底部新事件数
            MainTabActivity.mainTabActivity.hideNewEventCountView();
            user = videoApplication.user;
            suid = user.suid;
            showNewMessageCountView();
        } else {
            if (newFansCountTextView != null) {
                newFansCountTextView.setVisibility(View.GONE);
            }
        }
        if (feedAdapter != null) {
            handler.post(feedAdapter.hideEmotionRunnable);
        }
        if (isFristResume) {
            getData(false);
            isFristResume = false;
        } else {
            if ((isCameraBack || isForceRefresh) && feedType == 2) {
                // 从录制界面,个人设置回来
                recentImageViews = null;
                // Dropping the cached avatar views and the loaded flag makes the next cover-row
                // bind rebuild the visitor row.
                isRecentLoaded = false;
                changeUserRefreshData();
                if (isForceRefresh)
                    isForceRefresh = false;
            }
            isCameraBack = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    
    /**
     * Marks isOnTouchFromSina on any list touch; returning false leaves the event to the list.
     */
    public boolean onTouch(View v, MotionEvent event) {
        isOnTouchFromSina = true;

        return false;
    }

    
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Binds feeds to rows by each feed's feedType and also serves as the pinned-header adapter.
     * getItemViewType returns that type, so recycled rows keep the layout inflated for it. One
     * ViewHolder class has fields for every layout, and only those looked up for the row's type
     * are non-null. Several cover-row views are also stored in activity fields so relation and
     * showNewMessageCountView can reach them.
     */
    public class FeedAdapter extends ArrayAdapter<Feed> implements
            PinnedHeaderListView.PinnedHeaderAdapter {
        private Context mContext;
        private RelativeLayout.LayoutParams params;
        private RelativeLayout.LayoutParams params2;
        private RelativeLayout.LayoutParams params3;
        private String commentWord;
        private String followWord;
        private String feedForwardWord;
        private AsyncImageLoader asyncImageLoader;
        /**
         * mVideo, mUpStatusButton and mTipUpload hold the video and views of the type 6 row most
         * recently clicked or reported by an upload callback. changeButtonText and the
         * three-argument setProcessBar write through them.
         */
        private Video mVideo;
        private TextView mUpStatusButton;
        private TextView mTipUpload;
        private Message message;
        private NotificationUtil notificationUtil;
        ImageView[] deleteSignVideo = new ImageView[4];
        ImageView[] signVideoAddImageViews = new ImageView[4];
        ImageView[] signVideoImageViews = new ImageView[4];
        ImageView[] signVideoPlayImageViews = new ImageView[4];
        RelativeLayout[] uploadSignVideoLayout = new RelativeLayout[4];
        ProgressBar[] upProgressBars = new ProgressBar[4];
        private Feed mFeed;
        private String userInfoJoinTime;
        private Bitmap bitmap;
        private String[] strings;

        /**
         * Message codes for uploadHandler; it handles the first three, and the others reach its
         * default branch.
         */
        public static final byte SET_PROGRESS_STATUS = 0;
        public static final byte SET_UPLOAD_STATUS = 1;
        public static final byte SET_UPLOAD_TIP = 2;
        public static final byte SET_VIDEO_TITLE = 3;
        public static final byte SET_VIDEO_LENGTH = 4;
        public static final byte SET_VIDEO_CALL = 5;
        public static final byte SET_VIDEO_PUBLIC_TYPE = 6;
        private RelativeLayout.LayoutParams params5;
        RelativeLayout.LayoutParams videoLayoutParams;
        RelativeLayout.LayoutParams layoutParams;
        LinearLayout.LayoutParams layoutParams2;
        RelativeLayout.LayoutParams settingImageViewLayoutParams;
        RelativeLayout.LayoutParams followLayoutLayoutParams;
        LinearLayout.LayoutParams addFollowLayoutParams;
        LinearLayout.LayoutParams friendRelationLayoutParams;
        LinearLayout.LayoutParams removeFollowLayoutParams;
        /**
         * Position last configured in the pinned header; a different position triggers
         * notifyDataSetChanged.
         */
        private int lastItem = 0;
        private FeedUtils feedUtils;

        Runnable toastRunnable = new Runnable() {
            @Override
            public void run() {
                DialogUtil
                        .toast(mContext, mContext
                                .getString(R.string.video_upload_complete_please_check));
            }
        };

        /**
         * Flips the static showEmotion flag each time it runs.
         */
        Runnable emotionRunnable = new Runnable() {
            @Override
            public void run() {
                showEmotion = !showEmotion;
            }
        };

        /**
         * Posted to the activity handler when an upload finishes; it reloads page 1 if no refresh
         * is already running.
         */
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        };

        /**
         * Removes mFeed from the adapter when run.
         */
        Runnable removeItemRunnable = new Runnable() {
            @Override
            public void run() {
                feedAdapter.remove(feedAdapter.mFeed);
            }
        };

        /**
         * Hides the emotion button row if it is shown; onResume posts it.
         */
        Runnable hideEmotionRunnable = new Runnable() {
            @Override
            public void run() {
                if (emotionRelativeLayout != null
                        && emotionRelativeLayout.isShown()) {
                    emotionRelativeLayout.setVisibility(View.GONE);
                }
            }
        };

        public void refreshSignVideo(Feed feed, ViewHolder viewHolder) {
        }

        /**
         * Caches layout params, the feed word strings and the join-time format, and shares the
         * application's image loader. FeedUtils is created on the static myActivity, which must
         * already be set.
         */
        public FeedAdapter(Context context, int textViewResourceId,
                List<Feed> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            commentWord = getString(R.string.feed_comment_word);
            followWord = getString(R.string.feed_follow_word);
            feedForwardWord = getString(R.string.feed_forward_word);
            userInfoJoinTime = getString(R.string.my_info_join_time);
            asyncImageLoader = videoApplication.asyncImageLoader;
            feedUtils = new FeedUtils(myActivity);
            notificationUtil = new NotificationUtil(context);
        }

        
        /**
         * Binds one row in three steps: find or create its ViewHolder, record positions, then fill
         * it by type. A new row inflates the layout for its type and looks up only the views that
         * type uses. A recycled row keeps its holder, and for type 6 takes the new feed's guid so
         * upload callbacks can tell which video the holder now shows. Types 0, 1, 2, 3, 6 and 8
         * share one feed layout, 5 is the profile cover row and 9 a compact user row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final Feed feed = getItem(position);
            // The cursor for the next page comes from the most recently bound row that carries a
            // lastId; FeedLoad sends it only after page 1.
            if (StringUtil.isNotEmpty(feed.lastId)) {
                lastId = feed.lastId;
            }
            // Stores the adapter index on the feed; onActivityResult uses the returned feed's
            // position to find the row to remove.
            feed.position = position;
            final ViewHolder viewHolder;
            // A feed whose type can't be read is bound as type 0.
            int type = 0;
            try {
                type = feed.feedType;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (convertView == null) {
                viewHolder = new ViewHolder();
                switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 8:
                    convertView = View.inflate(MyActivity.this, R.layout.mixed_feed_activity_item2,
                            null);
                    viewHolder.videoPlayButtonImageView = (ImageView) convertView
                            .findViewById(R.id.video_play_button);
                    viewHolder.momentImageWrapper = (RelativeLayout) convertView
                            .findViewById(R.id.moment_image_wrapper);
                    viewHolder.videoRoot = (RelativeLayout) convertView
                            .findViewById(R.id.video_root);
                    viewHolder.feedCommentsThread = (LinearLayout) convertView
                            .findViewById(R.id.feed_comments_thread);

                    viewHolder.feedCommentsThreadBottomImageView = (ImageView) convertView
                            .findViewById(R.id.feed_comments_thread_bottom);
                    viewHolder.fromHeaderImageView = (ImageView) convertView
                            .findViewById(R.id.mixed_feed_author_photo);
                    viewHolder.feedAuthorPhotoOverlayImageView = (ImageView) convertView
                            .findViewById(R.id.mixed_feed_author_photo_overlay);
                    viewHolder.monthTextView = (TextView) convertView
                            .findViewById(R.id.month_textview);
                    viewHolder.dateTextView = (TextView) convertView
                            .findViewById(R.id.date_textview);
                    viewHolder.forwardText = (RelativeLayout) convertView
                            .findViewById(R.id.forward_text);
                    viewHolder.forwardNick = (TextView) convertView
                            .findViewById(R.id.forward_nick);
                    viewHolder.forwardFinishTime = (TextView) convertView
                            .findViewById(R.id.forward_finish_time);
                    viewHolder.videoTitle = (TextView) convertView
                            .findViewById(R.id.video_title);
                    viewHolder.videoFinishTime = (TextView) convertView
                            .findViewById(R.id.video_finish_time);
                    // Within the shared layout, 0 places the video block beside the author photo,
                    // and 1 places it under the forward text and hides title and time. 6 shows the
                    // upload progress and buttons while hiding the stats and comments.
                    switch (type) {
                    case 0:
                    case 1:
                    case 6:
                        switch (type) {
                            case 0:
                                viewHolder.videoRoot.setVisibility(View.VISIBLE);
                                viewHolder.forwardText.setVisibility(View.GONE);
                                // params and params2 are adapter-wide objects, so every row of
                                // that type gets the same instance with the same accumulated
                                // rules.
                                params.addRule(RelativeLayout.RIGHT_OF,
                                        viewHolder.fromHeaderImageView.getId());
                                params.addRule(RelativeLayout.ALIGN_TOP,
                                        viewHolder.fromHeaderImageView.getId());
                                params.leftMargin = 15;
                                viewHolder.videoRoot.setLayoutParams(params);
                                break;
                            case 1:
                                params2.leftMargin = 15;
                                params2.topMargin = 0;
                                params2.addRule(RelativeLayout.BELOW, viewHolder.forwardText.getId());
                                params2.addRule(RelativeLayout.RIGHT_OF, viewHolder.fromHeaderImageView.getId());
                                viewHolder.videoRoot.setLayoutParams(params2);
                                viewHolder.commentTextView = (TextView) convertView
                                        .findViewById(R.id.feed_comment_word);
                                viewHolder.videoRoot.setVisibility(View.VISIBLE);
                                viewHolder.videoFinishTime
                                        .setVisibility(View.GONE);
                                viewHolder.videoTitle.setVisibility(View.GONE);
                                viewHolder.forwardText
                                        .setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                viewHolder.feedCommentsThread.setVisibility(View.GONE);
                                viewHolder.videoRoot.setVisibility(View.VISIBLE);
                                viewHolder.upProgressBar = (ProgressBar) convertView
                                        .findViewById(R.id.upprogress);
                                viewHolder.upProgressLayout = (RelativeLayout) convertView
                                        .findViewById(R.id.uploadlinerlayout);
                                viewHolder.upProgressLayout.
                                        setVisibility(View.VISIBLE);
                                viewHolder.videoStatLayout = (RelativeLayout) convertView
                                        .findViewById(R.id.video_stat_layout);
                                viewHolder.videoStatLayout
                                        .setVisibility(View.GONE);
                                viewHolder.uploadButtonLayout = (LinearLayout) convertView
                                        .findViewById(R.id.upload_button_layout);
                                viewHolder.uploadButtonLayout
                                        .setVisibility(View.VISIBLE);
                                viewHolder.uploadPauseImageView = (ImageView) convertView
                                        .findViewById(R.id.upload_pause_imageview);
                                viewHolder.tipUploadText = (TextView) convertView
                                        .findViewById(R.id.tipupload);
                                viewHolder.upStatusButton = (TextView) convertView
                                        .findViewById(R.id.upstatus);
                                viewHolder.removeButton = (TextView) convertView
                                        .findViewById(R.id.removevideo);

                                viewHolder.feedCommentsThreadBottomImageView.setVisibility(View.GONE);

                                params.leftMargin = 15;
                                params.addRule(RelativeLayout.RIGHT_OF, viewHolder.fromHeaderImageView.getId());
                                viewHolder.videoRoot.setPadding(0, 0, 0, 12);
                                viewHolder.videoRoot.setLayoutParams(params);

                                break;
                            default:
                                break;
                        }
                        // Lookups shared by types 0, 1 and 6, the rows that show a video block.
                        viewHolder.feedVideoLocationImageview = (ImageView) convertView
                                .findViewById(R.id.feed_video_location_imageview);
                        viewHolder.videoImageView = (ImageView) convertView
                                .findViewById(R.id.video);
                        viewHolder.forwardLinearLayout = (LinearLayout) convertView
                                .findViewById(R.id.forward_layout);
                        viewHolder.videoPlayCount = (TextView) convertView
                                .findViewById(R.id.video_play_count);
                        viewHolder.commentLinearLayout = (LinearLayout) convertView
                                .findViewById(R.id.comment_layout);
                        viewHolder.goodLinearLayout = (LinearLayout) convertView
                                .findViewById(R.id.good_layout);
                        viewHolder.videoPlayCount = (TextView) convertView
                                .findViewById(R.id.video_play_count);
                        viewHolder.videoTime = (TextView) convertView
                                .findViewById(R.id.video_play_time);
                        viewHolder.videoTime2 = (TextView) convertView
                                .findViewById(R.id.video_play_time2);
                        viewHolder.commentButtonText = (TextView) convertView
                                .findViewById(R.id.comment_button_text);
                        viewHolder.feedFunctionRelativeLayout = (RelativeLayout) convertView
                                .findViewById(R.id.feed_function);
                        viewHolder.videoForwardCount = (TextView) convertView
                                .findViewById(R.id.feed_video_forward_count);
                        viewHolder.videoCommentCount = (TextView) convertView
                                .findViewById(R.id.feed_video_comment_count);
                        viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
                        break;
                    case 2:
                        viewHolder.videoRoot.setVisibility(View.GONE);
                        viewHolder.feedCommentsThread.setVisibility(View.GONE);
                        viewHolder.feedCommentsThreadBottomImageView.setVisibility(View.GONE);
                        viewHolder.commentTextView = (TextView) convertView
                                .findViewById(R.id.feed_comment_word);
                        viewHolder.toHeaderImageView = (ImageView) convertView
                                .findViewById(R.id.moment_people_photo);
                        break;
                    case 3:
                        viewHolder.videoRoot.setVisibility(View.GONE);
                        viewHolder.feedCommentsThread.setVisibility(View.GONE);
                        viewHolder.feedCommentsThreadBottomImageView.setVisibility(View.GONE);
                        viewHolder.toHeaderImageView = (ImageView) convertView
                                .findViewById(R.id.moment_people_photo);
                        viewHolder.commentTextView = (TextView) convertView
                                .findViewById(R.id.feed_comment_word);
                        break;
                    case 8:
                        viewHolder.videoRoot.setVisibility(View.GONE);
                        viewHolder.feedCommentsThread.setVisibility(View.GONE);
                        viewHolder.feedCommentsThreadBottomImageView.setVisibility(View.GONE);
                        viewHolder.toHeaderImageView = (ImageView) convertView
                                .findViewById(R.id.moment_people_photo);
                        viewHolder.commentTextView = (TextView) convertView
                                .findViewById(R.id.feed_comment_word);
                        break;
                    default:
                        break;
                    }
                    break;
                case 5:

                    // The cover row's layout. The empty-state image, the fans badge and the four
                    // follow and setting buttons are kept in activity fields rather than the
                    // holder, so relation, showNewMessageCountView and the handler can change them
                    // between binds.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.friend_cover_row2, null);
                    noVideoImageView = (ImageView) convertView
                            .findViewById(R.id.no_video_imageview);
                    viewHolder.recentVisitorLayout = (LinearLayout) convertView
                            .findViewById(R.id.recent_visitor_layout);
                    viewHolder.moreRecentVisitorImageView = (ImageView) convertView
                            .findViewById(R.id.more_recent_visitor);
                    viewHolder.sinaVImageView = (ImageView) convertView
                            .findViewById(R.id.sina_v_imageview);
                    viewHolder.sinaVDesTextView = (TextView) convertView
                            .findViewById(R.id.sina_v_des);
                    newFansCountTextView = (TextView) convertView
                            .findViewById(R.id.new_fans_count_textview);
                    removeFollowImageView = (TextView) convertView
                            .findViewById(R.id.remove_follow_imageview);
                    settingImageView = (TextView) convertView
                            .findViewById(R.id.setting_imageview);
                    addFollowImageView = (TextView) convertView
                            .findViewById(R.id.plus_pic);
                    friendRelationImageView = (TextView) convertView
                            .findViewById(R.id.friend_relation_imageview);
                    viewHolder.userInfoTextView = (TextView) convertView
                            .findViewById(R.id.cover_user_stats);
                    viewHolder.userFollowTextView = (TextView) convertView
                            .findViewById(R.id.user_follow);
                    viewHolder.userFansTextView = (TextView) convertView
                            .findViewById(R.id.user_fans);
                    viewHolder.userAreaTextView = (TextView) convertView
                            .findViewById(R.id.cover_user_area);
                    viewHolder.userGenderImageView = (ImageView) convertView
                            .findViewById(R.id.cover_user_gender);
                    viewHolder.followLayout = (LinearLayout) convertView
                            .findViewById(R.id.user_follow_layout);
                    viewHolder.fansLayout = (LinearLayout) convertView
                            .findViewById(R.id.user_fans_layout);
                    viewHolder.videoLayout = (LinearLayout) convertView
                            .findViewById(R.id.cover_user_stats_layout);
                    break;
                case 9:
                    // Type 9 reuses the holder's nick and videoTitle fields for the user name and
                    // the join time.
                    convertView = View.inflate(mContext,
                            R.layout.my_info_item, null);
                    viewHolder.nick = (TextView) convertView
                            .findViewById(R.id.user_name);
                    viewHolder.videoTitle = (TextView) convertView
                            .findViewById(R.id.user_join_time);
                    break;
                default:
                    break;
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // Only type 6 rows need the guid refreshed when a holder is recycled.
                switch (type) {
                case 6:
                    viewHolder.guid = feed.video.guid;
                    break;
                default:
                    break;
                }
            }
            // lastPosition keeps the index the holder showed before this bind; both fields start
            // at -1.
            viewHolder.lastPosition = viewHolder.position;
            viewHolder.position = position;
            switch (type) {
            // Clicking the video row opens the detail screen with request code 4, whose OK result
            // removes the row. A negative video status is drawn through feedDeleteVideo.
            case 0:
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startVideoDetailActivityForResult(v.getContext(),
                                feed, 4);
                    }
                });
                viewHolder.videoPlayButtonImageView.setVisibility(View.VISIBLE);
                viewHolder.videoTime.setVisibility(View.VISIBLE);
                if (feed.video.status < 0) {
                    feedUtils.feedDeleteVideo(true, feed,
                            viewHolder.fromHeaderImageView,
                            viewHolder.videoImageView,
                            viewHolder.commentTextView, feedForwardWord,
                            viewHolder.videoPlayCount, viewHolder.videoTime,
                            viewHolder.videoFinishTime,
                            viewHolder.videoPlayButtonImageView,
                            viewHolder.videoTitle, viewHolder.nick,
                            viewHolder.feedVideoLocationImageview,
                            viewHolder.forwardLinearLayout,
                            viewHolder.commentLinearLayout,
                            viewHolder.goodLinearLayout,
                            viewHolder.videoForwardCount,
                            viewHolder.videoCommentCount, mBusy);
                } else {
                    // Only row 1 shows its own date badge. Other rows keep the badge's space with
                    // INVISIBLE, and the pinned header shows the date for whichever row is on top.
                    if (position == 1) {
                        String month = DateUtil.format(feed.video.finishTime,
                                "M月");
                        String date = DateUtil.format(feed.video.finishTime,
                                "dd");

                        oldMonth = month;
                        oldDate = date;

                        viewHolder.monthTextView.setVisibility(View.VISIBLE);
                        viewHolder.dateTextView.setVisibility(View.VISIBLE);

                        viewHolder.monthTextView.setText("" + oldMonth);
                        viewHolder.dateTextView.setText("" + oldDate);

                    } else {
                        viewHolder.monthTextView.setVisibility(View.INVISIBLE);
                        viewHolder.dateTextView.setVisibility(View.INVISIBLE);
                    }
                    feedUtils.feedVideo(false, feed,
                            viewHolder.fromHeaderImageView,
                            viewHolder.videoImageView,
                            viewHolder.commentTextView, feedForwardWord,
                            viewHolder.videoPlayCount, viewHolder.videoTime,
                            viewHolder.videoFinishTime,
                            viewHolder.videoPlayButtonImageView,
                            viewHolder.videoTitle, viewHolder.nick,
                            viewHolder.feedVideoLocationImageview,
                            viewHolder.forwardLinearLayout,
                            viewHolder.commentLinearLayout,
                            viewHolder.goodLinearLayout,
                            viewHolder.videoForwardCount,
                            viewHolder.videoCommentCount, mBusy, 0);
                    // The location icon is hidden after FeedUtils has drawn the row, overriding
                    // whatever it set.
                    viewHolder.feedVideoLocationImageview.setVisibility(View.GONE);
                }
                break;
            case 1:
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen (request 1) only when sevtid is null and the
                        // video, one of its fields or the user is missing, or the owner differs
                        // from the signed-in user. Otherwise the item dialog opens. Example:
                        // sevtid null and a complete video owned by the signed-in user gives the
                        // dialog.
                        if (feed.sevtid == null && (feed.video == null || feed.video.video == null
                                || feed.video.suid == null || user == null
                                || !feed.video.ownerUser.suid.equalsIgnoreCase(user.suid))) {
                            Utils.startVideoDetailActivityForResult(v.getContext(), feed, 1);
                        } else {
                            feedUtils.feedItemDialog(feed, mContext);
                        }
                    }
                });

                viewHolder.videoPlayButtonImageView.setVisibility(View.VISIBLE);
                viewHolder.videoTime.setVisibility(View.VISIBLE);
                feedUtils.feedForwardVideo(false, feed,
                        viewHolder.fromHeaderImageView,
                        viewHolder.videoImageView, viewHolder.videoPlayCount,
                        viewHolder.videoTime, viewHolder.videoFinishTime,
                        viewHolder.videoPlayButtonImageView,
                        viewHolder.videoTitle, viewHolder.nick,
                        viewHolder.forwardLinearLayout,
                        viewHolder.commentLinearLayout,
                        viewHolder.goodLinearLayout,
                        viewHolder.videoForwardCount,
                        viewHolder.videoCommentCount,
                        viewHolder.feedVideoLocationImageview, mBusy);
                viewHolder.feedVideoLocationImageview.setVisibility(View.GONE);
                feedUtils.feedVideoTitle(false, feed,
                        viewHolder.forwardNick, feedForwardWord,
                        viewHolder.forwardFinishTime, viewHolder.commentTextView);
                
                // Forward rows are dated by forwardTime instead of the video's finish time,
                // matching configurePinnedHeader.
                if (position == 1) {
                    String month = DateUtil.format(feed.forwardTime.longValue(), "M月");
                    String date = DateUtil.format(feed.forwardTime.longValue(), "dd");

                    oldMonth = month;
                    oldDate = date;

                    viewHolder.monthTextView.setVisibility(View.VISIBLE);
                    viewHolder.dateTextView.setVisibility(View.VISIBLE);

                    viewHolder.monthTextView.setText("" + oldMonth);
                    viewHolder.dateTextView.setText("" + oldDate);
                } else {
                    viewHolder.monthTextView.setVisibility(View.INVISIBLE);
                    viewHolder.dateTextView.setVisibility(View.INVISIBLE);
                }
                break;
            case 8:
                // Types 8 and 2 are drawn entirely by FeedUtils, with the follow or the comment
                // word.
                feedUtils.feedFollowMul(feed, viewHolder.commentTextView,
                        followWord, viewHolder.fromHeaderImageView,
                        viewHolder.forwardNick, viewHolder.forwardFinishTime, convertView);
                break;
            case 2:
                feedUtils.feedComment(feed, viewHolder.commentTextView,
                        commentWord, viewHolder.fromHeaderImageView,
                        viewHolder.forwardFinishTime, viewHolder.forwardNick, convertView);
                break;
            case 5:
                // Cover-row bind. It refreshes the fans badge and the empty-state image, then
                // wires the follow, fan and video counters; the video counter scrolls to row 1
                // when there is one. It rebuilds the visitor row when needed and lays out the
                // buttons and cover. Finally it takes the row's user as otherUser and suid, so
                // later follow tasks target that user, and for the own profile it caches stats and
                // relation for VideoLocalLoad's offline row.
                showNewMessageCountView();

                if (noVideoImageView != null && feedType == 2) {
                    // Counts the adapter's rows, since feedList holds only the latest page.
                    if (feedList != null && getCount() < 2) {
                        noVideoImageView.setVisibility(View.VISIBLE);
                    } else {
                        noVideoImageView.setVisibility(View.GONE);
                    }
                }

                // 没有视频按钮
                noVideoImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.forceSetupTopicForShare(false, null);
                        // Opens the camera in videoMode 2 after clearing any forced share topic,
                        // the same as onButtonClickedRecord.
                        startActivity(new Intent(v.getContext(), CameraActivity.class).putExtra("videoMode", 2));
                    }
                });

                // 关注
                viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In another user's space the follow and fan lists open for otherUser,
                        // otherwise for the signed-in user.
                        if (feedType == 3) {
                            Utils.startFriendsFollowActivity(v.getContext(), otherUser);
                        } else {
                            Utils.startFriendsFollowActivity(v.getContext(), user);
                        }
                    }
                });
                // 粉丝
                viewHolder.fansLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (feedType == 3) {
                                    Utils.startFriendsFansActivity(v.getContext(), otherUser);
                                } else {
                                    Utils.startFriendsFansActivity(v.getContext(), user);
                                }
                            }
                        });
                // 视频
                viewHolder.videoLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (feedAdapter.getCount() > 1) {
                                    listView.smoothScrollToPosition(1, 1);
                                }
                            }
                        });
                // 最近访客
                if (!isRecentLoaded || viewHolder.recentVisitorLayout.getChildCount() < 3) {
                    // The visitor row is rebuilt on the first bind after a reset and on any bind
                    // where it has fewer than three children. For example, a user with two
                    // visitors gets the row rebuilt each time it binds.
                    isRecentLoaded = true;

                    recentVisitorData(viewHolder.recentVisitorLayout,
                            viewHolder.moreRecentVisitorImageView,
                            feed.user.visitor);
                }

                // 取消关注
                if (removeFollowLayoutParams == null) {
                    // Margins from the layout are scaled to the screen width as value × width /
                    // 480; for example, 10 px on a 720 px screen becomes 15. The null check makes
                    // this run once per adapter, since the params object is changed in place and
                    // would otherwise be scaled again on each bind.
                    removeFollowLayoutParams = (LinearLayout.LayoutParams) removeFollowImageView
                            .getLayoutParams();
                    removeFollowLayoutParams.topMargin = removeFollowLayoutParams.topMargin
                            * videoApplication.width / 480;
                    removeFollowLayoutParams.rightMargin = removeFollowLayoutParams.rightMargin
                            * videoApplication.width / 480;
                }
                // The unfollow and the friend-relation buttons both ask for confirmation before
                // unfollowing, and only when signed in and online.
                removeFollowImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.checkSigninStateAndTip(MyActivity.this)
                                && NetworkUtil
                                        .isNetworkAvailable(myActivity)) {
                            removeFollowDialog(feed);
                        }
                    }
                });
                if (friendRelationLayoutParams == null) {
                    friendRelationLayoutParams = (LinearLayout.LayoutParams) friendRelationImageView
                            .getLayoutParams();
                    friendRelationLayoutParams.topMargin = friendRelationLayoutParams.topMargin
                            * videoApplication.width / 480;
                    friendRelationLayoutParams.rightMargin = friendRelationLayoutParams.rightMargin
                            * videoApplication.width / 480;
                }
                friendRelationImageView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Utils.checkSigninStateAndTip(MyActivity.this)
                                        && NetworkUtil
                                                .isNetworkAvailable(myActivity)) {
                                    removeFollowDialog(feed);
                                }
                            }
                        });
                // The verified badge and its reason show only when the user's sinaV flag is set;
                // INVISIBLE keeps their space otherwise.
                if (feed.user.sinaV) {
                    viewHolder.sinaVImageView.setVisibility(View.VISIBLE);
                    viewHolder.sinaVDesTextView.setVisibility(View.VISIBLE);
                    viewHolder.sinaVDesTextView.setText(feed.user.sinaVReason);
                } else {
                    viewHolder.sinaVImageView.setVisibility(View.INVISIBLE);
                    viewHolder.sinaVDesTextView.setVisibility(View.INVISIBLE);
                }

                settingImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(
                                new Intent(v.getContext(),
                                        UserProfileActivity.class));
                    }
                });

                if (addFollowLayoutParams == null) {
                    addFollowLayoutParams = (LinearLayout.LayoutParams) addFollowImageView
                            .getLayoutParams();
                    addFollowLayoutParams.topMargin = addFollowLayoutParams.topMargin
                            * videoApplication.width / 480;
                    addFollowLayoutParams.rightMargin = addFollowLayoutParams.rightMargin
                            * videoApplication.width / 480;
                }
                addFollowImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.checkSigninStateAndTip(MyActivity.this)
                                && NetworkUtil
                                        .isNetworkAvailable(myActivity)) {
                            // The follow button hides at once and the progress dialog appears;
                            // AttentionTask.onPostExecute restores the buttons from the resulting
                            // relation.
                            v.setVisibility(View.GONE);
                            progressDlg.show();
                            attentionTask = new AttentionTask(feed);
                            attentionTask.execute(new String[][] {});
                        }
                    }
                });
                // Gender 0 and 1 select different drawables; any other value leaves whatever image
                // a recycled view already had.
                if (feed.user.gender == 0) {
                    viewHolder.userGenderImageView
                            .setImageResource(R.drawable.girl);
                } else if (feed.user.gender == 1) {
                    viewHolder.userGenderImageView
                            .setImageResource(R.drawable.boy);
                }
                // Strips every occurrence of the literal "其他" from the region before showing it;
                // the stripped text is what gets cached as AREA below.
                viewHolder.userAreaTextView.setText(feed.user.region.replace("其他", ""));
                viewHolder.userInfoTextView.setText(feed.user.mediaTotal + "");
                viewHolder.userFollowTextView.setText(feed.user.followCount + "");
                viewHolder.userFansTextView.setText(feed.user.fansCount + "");
                // 用户名
                viewHolder.userNameTextView = (TextView) convertView
                        .findViewById(R.id.cover_user_name);

                if (layoutParams2 == null) {
                    layoutParams2 = (LinearLayout.LayoutParams) viewHolder.userNameTextView.getLayoutParams();
                    layoutParams2.topMargin = layoutParams2.topMargin
                            * videoApplication.width / 480;
                }

                viewHolder.userNameTextView.setText(feed.user.nick);

                // 背景
                viewHolder.coverImageView = (ImageView) convertView
                        .findViewById(R.id.cover_image);

                // The cover height keeps a 480:210 ratio to the screen width: 480 px gives 210 and
                // 720 px gives 315.
                int h = DeviceUtil.getScreenWidth(myActivity) * 210 / 480;
                params3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, h);
                viewHolder.coverImageView.setLayoutParams(params3);
                viewHolder.coverImageView
                        .setBackgroundResource(R.drawable.linen_background_bitmap);
                // The linen background shows until the cover image loads, and stays when the user
                // has no cover.
                if (feed.user.cover != null) {
                    videoApplication
                            .loadVideoImage(MyActivity.this, feed.user.cover,
                                    viewHolder.coverImageView);
                }

                // 用户头像
                viewHolder.fromHeaderImageView = (ImageView) convertView
                        .findViewById(R.id.cover_user_photo);
                params5 = (RelativeLayout.LayoutParams) viewHolder.fromHeaderImageView
                        .getLayoutParams();
                // The avatar side and top margin scale by width / 480. On a 720 px screen the
                // avatar is 180 × 180 with a 270 px top margin, 16 px from the left.
                params5.width = videoApplication.width * 120 / 480;
                params5.height = videoApplication.width * 120 / 480;
                params5.setMargins(16,
                        videoApplication.width * 180 / 480, 0, 0);
                viewHolder.fromHeaderImageView
                        .setImageResource(R.drawable.head_small);
                // Each bind makes the row's user the target: otherUser and suid take its values
                // and the title shows its nick, so the follow tasks and list buttons act on this
                // user.
                if (otherUser != null) {
                    otherUser.nick = feed.user.nick;
                    otherUser.suid = feed.user.suid;
                } else {
                    otherUser = new User();
                    otherUser.nick = feed.user.nick;
                    otherUser.suid = feed.user.suid;
                }
                suid = feed.user.suid;
                pageTitleTextView.setText(feed.user.nick);

                if (feed.user.icon != null) {
                    videoApplication.loadHeaderImage(MyActivity.myActivity,
                            feed.user.icon, viewHolder.fromHeaderImageView);
                }
                if (layoutParams == null) {
                }

                // Tapping the avatar opens the image viewer with the user's icon URL.
                viewHolder.fromHeaderImageView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(),
                                        ImageviewerActivity.class);
                                intent.putExtra("url", feed.user.icon);
                                v.getContext().startActivity(intent);
                            }
                        });
                // Gender, area, follow and fan counts and EVT are cached only when the shown user
                // is the signed-in user. VideoLocalLoad reads these keys back when the server is
                // unreachable, EVT going into mediaTotal.
                if (MyActivity.this.videoApplication.user.suid.equals(otherUser.suid)) {
                    if (myActivity != null) {
                        Utils.putSharePreference(myActivity,
                                User.TOKEN.USERINFO.toString(), User.TOKEN.GENDER.toString(),
                                feed.user.gender);
                        Utils.putSharePreference(
                                myActivity,
                                User.TOKEN.USERINFO.toString(),
                                User.TOKEN.AREA.toString(),
                                viewHolder.userAreaTextView.getText()
                                        .toString());
                        Utils.putSharePreference(myActivity, User.TOKEN.USERINFO
                                .toString(), User.TOKEN.FOLLOW_CNT.toString(), feed.user.followCount);
                        Utils.putSharePreference(myActivity, User.TOKEN.USERINFO.toString(), User.TOKEN.FANS_CNT.toString(),
                                feed.user.fansCount);
                        Utils.putSharePreference(myActivity, User.TOKEN.USERINFO
                                .toString(), User.TOKEN.EVT.toString(), feed.user.eventCount);
                    }
                }
                // relation decides which follow button shows; its value is cached under RELATION
                // only for the own profile.
                relation(feed.relation);
                if (MyActivity.this.videoApplication.user.suid.equals(otherUser.suid)) {
                    Utils.putSharePreference(myActivity,
                            User.TOKEN.USERINFO.toString(), User.TOKEN.RELATION.toString(),
                            feed.relation);
                }
                break;
            case 6:
                // Local upload rows have no server time, so they are dated today;
                // configurePinnedHeader does the same for type 6.
                if (position == 1) {
                    String month = DateUtil.format(new Date(), "M月");
                    String date = DateUtil.format(new Date(), "dd");

                    oldMonth = month;
                    oldDate = date;

                    viewHolder.monthTextView.setVisibility(View.VISIBLE);
                    viewHolder.dateTextView.setVisibility(View.VISIBLE);

                    viewHolder.monthTextView.setText("" + oldMonth);
                    viewHolder.dateTextView.setText("" + oldDate);
                } else {
                    viewHolder.monthTextView.setVisibility(View.INVISIBLE);
                    viewHolder.dateTextView.setVisibility(View.INVISIBLE);
                }
                feedUtils.feedLocalVideo(true, feed,
                        viewHolder.fromHeaderImageView,
                        viewHolder.videoImageView, viewHolder.commentTextView,
                        feedForwardWord, viewHolder.nick,
                        viewHolder.videoTitle,
                        viewHolder.videoFinishTime, viewHolder.videoTime2,
                        viewHolder.videoPlayButtonImageView,
                        viewHolder.feedVideoLocationImageview, mBusy);
                // 删除视频
                viewHolder.feedFunctionRelativeLayout.setVisibility(View.GONE);
                // Deleting asks for confirmation and issues the local job operation before the row
                // is removed.
                viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeVideoDialog(feed);
                    }
                });
                // The final copy lets the click and callback closures reach the holder of this
                // bind.
                final ViewHolder holder = viewHolder;
                viewHolder.upStatusButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mVideo = feed.video;
                                mUpStatusButton = holder.upStatusButton;
                                mTipUpload = holder.tipUploadText;
                                changeButtonText(feed.video,
                                        mUpStatusButton, holder.uploadPauseImageView);
                            }
                        });
                // 上传状态
                initUpStatusButtonText(feed.video.status,
                        viewHolder.upStatusButton,
                        viewHolder.uploadPauseImageView);
                // Restores the button text and progress from the feed's stored status and
                // upProcess before any callback arrives.
                setProcessBar(feed.video.upProcess, viewHolder.upProgressBar, viewHolder.tipUploadText, viewHolder.upProgressLayout);
                // Registers a listener for this video's guid on every bind of the row. For
                // callback status 0, a video status of 3 removes the row, notifies, plays the
                // sound and reloads; otherwise info becomes the hint. Status 2 carries a new video
                // status in info, 1 a percent, and 7 only notifies. View changes go to
                // uploadHandler as messages holding the holder and the video.
                videoApplication
                        .setStatusCallBackListener(new VideoApplication.StatusCallBackListener() {
                            @Override
                            public void OnCallBackMessage(int action,
                                    int status, String guidString, String info) {
                                // Every callback re-points mVideo and mTipUpload at this row, so
                                // the next three-argument setProcessBar writes its percent into
                                // this row's tip.
                                mVideo = feed.video;
                                mTipUpload = holder.tipUploadText;
                                // 是否为本视频
                                if (holder.guid == null || holder.guid.equals(feed.video.guid)) {
                                    // The guid guard skips callbacks for a video the holder no
                                    // longer shows. A holder recycled for video B has guid B, so a
                                    // callback registered for A is ignored. A holder never
                                    // recycled has a null guid and always passes.
                                    switch (status) {
                                        case 0:// 上传完毕
                                            // Video status 3 is handled in place: the row leaves
                                            // the adapter and refreshRunnable reloads page 1
                                            // through refreshData.
                                            if (feed.video.status == 3) {
                                                MyActivity.this.feedAdapter
                                                        .remove(feed);

                                                notificationUtil
                                                        .showNotification(mContext
                                                                .getString(R.string.video_upload_completed));
                                                if (audioTrack != null)
                                                    audioTrack.play();
                                                refresh = true;
                                                handler.post(refreshRunnable);
                                            } else {
                                                feed.video.hintText = info;
                                                if (mVideo != null) {
                                                    mVideo = feed.video;
                                                }
                                                message = new Message();
                                                message.what = SET_UPLOAD_TIP;
                                                message.obj = holder;
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("video",
                                                        feed.video);
                                                message.setData(bundle);
                                                uploadHandler
                                                        .sendMessage(message);
                                            }
                                            break;
                                        case 2:// 上传状态
                                            // An empty info is ignored; otherwise it is parsed as
                                            // an integer that becomes the video status.
                                            if (info.length() > 0) {
                                                feed.video.status = Integer
                                                        .valueOf(info);
                                                if (mVideo != null) {
                                                    mVideo = feed.video;
                                                }
                                                message = new Message();
                                                message.what = SET_UPLOAD_STATUS;
                                                message.obj = holder;
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("video",
                                                        feed.video);
                                                message.setData(bundle);
                                                uploadHandler
                                                        .sendMessage(message);
                                            }
                                            break;
                                        case 1:// 上传进度
                                            // The timestamp updates on every progress callback,
                                            // even one whose info is empty.
                                            uploadingTip = new Date().getTime();
                                            if (info.length() > 0) {
                                                feed.video.upProcess = Integer
                                                        .valueOf(info);
                                                if (mVideo != null) {
                                                    mVideo = feed.video;
                                                }
                                                message = new Message();
                                                message.what = SET_PROGRESS_STATUS;
                                                message.obj = holder;
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("video",
                                                        feed.video);
                                                message.setData(bundle);
                                                uploadHandler
                                                        .sendMessage(message);
                                            }
                                            break;
                                        // Only shows a notification; the row itself is unchanged.
                                        case 7:
                                            notificationUtil
                                                    .showNotification(getString(R.string.video_upload_complete_encode));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }, feed.video.guid);
                break;
            case 9:
                viewHolder.nick.setText(feed.user.nick);
                // The registration time is formatted as yyyy-MM-dd, inserted into the
                // my_info_join_time string and rendered as HTML.
                viewHolder.videoTitle.setText(Html.fromHtml(String.format(userInfoJoinTime, DateUtil.format(feed.user.regTime, "yyyy-MM-dd"))));
                break;
            default:
                break;
            }
            return convertView;
        }

        /**
         * Applies upload updates on the thread that built the adapter, which is the UI thread
         * here. Each message carries the target holder in obj and the video in its bundle under
         * "video". Progress goes through the three-argument setProcessBar, a status change
         * relabels the button, and the tip case shows the hint or, below 100, the percent.
         */
        private Handler uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = null;
                Video video = null;
                ViewHolder viewHolder = null;
                switch (msg.what) {
                case SET_PROGRESS_STATUS:
                    bundle = msg.getData();
                    viewHolder = (ViewHolder) msg.obj;
                    video = (Video) bundle.getSerializable("video");
                    setProcessBar(video.upProcess, viewHolder.upProgressBar, viewHolder.upProgressLayout);
                    break;
                case SET_UPLOAD_STATUS:
                    bundle = msg.getData();
                    video = (Video) bundle.getSerializable("video");
                    viewHolder = (ViewHolder) msg.obj;
                    initUpStatusButtonText(video.status, viewHolder.upStatusButton, viewHolder.uploadPauseImageView);
                    break;
                case SET_UPLOAD_TIP:
                    bundle = msg.getData();
                    video = (Video) bundle.getSerializable("video");
                    viewHolder = (ViewHolder) msg.obj;
                    viewHolder.upProgressLayout.setVisibility(View.VISIBLE);
                    // A non-empty hint wins. Without one, a percent is shown only below 100, so a
                    // value of 100 leaves the previous text.
                    if (video.hintText.length() > 0) {
                        viewHolder.tipUploadText.setText(video.hintText);
                    } else {
                        if (video.upProcess < 100) {
                            viewHolder.tipUploadText.setText(video.upProcess + "％");
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };

        /**
         * Used when binding: it always shows the bar, and writes the percent and shows the layout
         * when those views are given.
         */
        public void setProcessBar(int process, ProgressBar progressBar, TextView tipUpload, RelativeLayout linearLayout) {
            progressBar.setProgress(process);
            progressBar.setVisibility(View.VISIBLE);
            if (tipUpload != null)
                tipUpload.setText(process + "％");
            if (linearLayout != null)
                linearLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Used for callbacks. Progress 0 changes nothing. Otherwise the bar updates, and the
         * shared mTipUpload shows the percent only while the adapter's mVideo is paused (status
         * 4).
         */
        public void setProcessBar(int process, ProgressBar progressBar, RelativeLayout linearLayout) {
            if (process > 0) {
                progressBar.setProgress(process);
                progressBar.setVisibility(View.VISIBLE);
                if (MyActivity.this.feedAdapter.mVideo != null && MyActivity.this.feedAdapter.mVideo.status == 4) {
                    mTipUpload.setText(process + "％");
                }
            }
        }

        private void initUpStatusButtonText(int status, TextView button, ImageView imageView) {
            // Maps a video status to the upload button. 0 and 4 set the upload icon with the
            // upload or continue_upload text, and 1 and 2 set the pause text and icon. 3 changes
            // only the text, leaving visibility and icon as they were, and other values change
            // nothing.
            switch (status) {
                case 0:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getString(R.string.upload));
                    imageView.setImageResource(R.drawable.upload_icon);
                    break;
                case 1:
                case 2:// 上传中
                    button.setVisibility(View.VISIBLE);
                    button.setText(getString(R.string.pause));
                    imageView.setImageResource(R.drawable.pause_icon);
                    break;
                case 3:// 上传完毕
                    button.setText(getString(R.string.share_setting_title));
                    break;
                case 4:// 暂停
                    button.setVisibility(View.VISIBLE);
                    button.setText(getString(R.string.continue_upload));
                    imageView.setImageResource(R.drawable.upload_icon);
                    break;
                default:
                    break;
            }
        }

        public void removeFollowDialog(final Feed feed) {
            // Confirms, then runs RemoveFollowTask against the activity's suid, which the cover
            // bind set from this feed's user; the feed is passed so its relation can be updated.
            new AlertDialog.Builder(mContext).setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.remove_attention))
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDlg.show();
                            removeFollowTask = new RemoveFollowTask(feed);
                            removeFollowTask.execute(new String[][] {});
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        public void removeVideoDialog(final Feed feed) {
            // On confirm, job operation 12 is issued for the guid before the feed is removed from
            // both the adapter and feedList, which may be different lists after a load. The dialog
            // can't be dismissed by back or an outside touch.
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.delete))
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            utilityAdapter.JobOperation(feed.video.guid, 12, "");
                            MyActivity.this.feedAdapter.remove(feed);
                            MyActivity.this.feedList.remove(feed);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
        }

        public void removeSignVideoDialog(final Feed feed, final Video video,
                final ViewHolder viewHolder) {
            // On confirm, the sign video is removed locally and the count decremented before
            // RemoveSignVideo contacts the server; the server result only adds a toast and calls
            // refreshSignVideo.
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.delete))
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            utilityAdapter.JobOperation(video.guid, 4, "");
                            feed.user.signVideos.remove(video);
                            feed.user.signVideoCount--;
                            // 删除签名视频
                            new RemoveSignVideo(feed, viewHolder).execute(video.scid, user.token);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
        }

        /**
         * 修改上传按钮状态
         */
        private void changeButtonText(Video video, TextView upStatusButton, ImageView imageView) {
            // Toggles the upload state and mirrors it in the button. 0 starts (status 2, job 1,
            // visibility "all" through setPrivate), 2 pauses (status 4, job 2, current percent in
            // the tip), 4 resumes (status 2, job 1), and 3 only relabels. Example: two taps from 0
            // go 0 → 2 → 4.
            switch (video.status) {
                case 0:// 准备上传
                    notificationUtil.showNotification(mContext
                            .getString(R.string.video_uploading));
                    upStatusButton.setText(getString(R.string.pause));
                    imageView.setImageResource(R.drawable.pause_icon);
                    video.status = 2;
                    utilityAdapter.JobOperation(video.guid, 1, "");
                    setPrivate(video.guid, false);
                    break;
                case 2:// 上传中变成暂停
                    notificationUtil.showNotification(mContext
                            .getString(R.string.video_upload_pause));
                    upStatusButton.setText(getString(R.string.continue_upload));
                    imageView.setImageResource(R.drawable.upload_icon);
                    // The click handler sets mTipUpload just before calling this, so the percent
                    // lands in this row's tip.
                    mTipUpload.setText(video.upProcess + "％");
                    video.status = 4;
                    utilityAdapter.JobOperation(video.guid, 2, "");
                    break;
                case 3:// 上传完毕
                    upStatusButton.setText(getString(R.string.share_setting_title));
                    break;
                case 4:// 暂停中变成上传
                    notificationUtil.showNotification(mContext
                            .getString(R.string.video_uploading));
                    upStatusButton.setText(getString(R.string.pause));
                    imageView.setImageResource(R.drawable.pause_icon);
                    video.status = 2;
                    utilityAdapter.JobOperation(video.guid, 1, "");
                    break;
                default:
                    break;
            }
        }

        /*************** 固定表头 ***************/

        @Override
        public int getPinnedHeaderState(int position) {
            // Position 0 gets header state 0, and every later position gets state 1.
            return position > 0 ? 1 : 0;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // Re-binding all rows whenever the top position changes keeps the row-1 date badge and
            // the header in step.
            if (lastItem != position)
                notifyDataSetChanged();
            if (getCount() > 1) {
                Feed feed = getItem(position);
                // The date comes from the video's finish time, replaced by forwardTime for type 1
                // and by today's date for local type 6 rows. With a single row nothing is set.
                String month = DateUtil.format(feed.video.finishTime, "M月");
                String date = DateUtil.format(feed.video.finishTime, "dd");
                switch (feed.feedType) {
                    case 1:
                        month = DateUtil.format(feed.forwardTime.longValue(), "M月");
                        date = DateUtil.format(feed.forwardTime.longValue(), "dd");
                        break;
                    case 6:
                        month = DateUtil.format(new Date(), "M月");
                        date = DateUtil.format(new Date(), "dd");
                        break;
                    default:
                        break;
                }
                ((TextView) header.findViewById(R.id.date_textview)).setText(date);
                ((TextView) header.findViewById(R.id.month_textview)).setText(month);

                lastItem = position;
            }
        }

        /*************** 固定表头 ***************/

        @Override
        public int getViewTypeCount() {
            // Must exceed every feedType that getItemViewType returns, since ListView requires
            // view types below this count; getView handles types up to 9.
            return 11;
        }

        @Override
        public int getItemViewType(int position) {
            // Falls back to the superclass's type if reading the feed throws.
            int type = super.getItemViewType(position);
            try {
                type = getItem(position).feedType;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return type;
        }

        /**
         * Superset of the views of every row layout. A holder has only the fields for the type it
         * was inflated for, so code must not read fields that belong to another type.
         */
        public class ViewHolder {
            public ImageView fromHeaderImageView;
            public ImageView toHeaderImageView;
            public ImageView coverImageView;
            public ImageView feedVideoLocationImageview;
            public TextView commentTextView;
            public TextView coverClockTextView;
            public TextView videoTitle;
            public TextView videoPlayCount;
            public TextView videoTime;
            public TextView videoTime2;
            public ImageView videoPlayButtonImageView;
            public ImageView videoImageView;
            public TextView nick;
            public ImageView moreButtonIconImageView;
            public RelativeLayout momentImageWrapper;
            public LinearLayout feedCommentsThread;
            public LinearLayout feedCommentsDivider;
            public RelativeLayout feedCommentsItem;
            public RelativeLayout feedCommentsItem2;
            public RelativeLayout feedCommentsItemEllipsis;
            public TextView feedCommentsMore;
            public ImageView feedCommentsThreadBottomImageView;
            public RelativeLayout feedEmotions;
            public TextView forwardFinishTime;
            public TextView forwardNick;
            public RelativeLayout forwardText;
            public TextView videoFinishTime;
            public RelativeLayout videoRoot;
            public LinearLayout forwardLinearLayout;
            public LinearLayout commentLinearLayout;
            public LinearLayout goodLinearLayout;
            public TextView videoForwardCount;
            public TextView videoCommentCount;
            /**
             * Index shown in the current bind and the one before it; both stay -1 until the first
             * bind.
             */
            public int position = -1;
            public int lastPosition = -1;

            public ImageView commentButtonIconImageView;
            public TextView commentButtonText;
            public ImageView forwardButtonIconImageView;
            public ImageView emotionButtonIconImageView;

            public RelativeLayout[] permalinkSeenitRowPhoto = new RelativeLayout[6];

            // my video page
            public ImageView userGenderImageView;
            public TextView videoCommentCreateTime;
            public TextView videoComment;
            public TextView videoCommentCreateTime2;
            public TextView videoComment2;
            public TextView userNameTextView;
            public TextView userAreaTextView;
            public TextView userFollowTextView;
            public TextView userFansTextView;
            public LinearLayout followLayout;
            public LinearLayout fansLayout;
            public LinearLayout videoLayout;
            public TextView userInfoTextView;
            public ImageView videoCommentImageView;
            public ImageView videoCommentImageView2;
            public ImageView videoOwnerHeaderImageView;

            public ImageView feedAuthorPhotoOverlayImageView;
            public ProgressBar upProgressBar;
            public RelativeLayout upProgressLayout;
            public TextView upStatusButton;
            public ImageView uploadPauseImageView;
            public RelativeLayout videoStatLayout;
            public TextView tipUploadText;
            public TextView removeButton;
            public LinearLayout uploadButtonLayout;

            public LinearLayout recentVisitorLayout;
            public ImageView moreRecentVisitorImageView;
            public TextView monthTextView;
            public TextView dateTextView;

            public RelativeLayout[] signVideoLayout = new RelativeLayout[4];
            public TextView sinaVDesTextView;
            public ImageView sinaVImageView;

            public boolean isStartLoop = false;
            public RelativeLayout feedFunctionRelativeLayout;
            /**
             * guid of the video a recycled type 6 holder now shows; it is null until the holder is
             * recycled.
             */
            public String guid;

        }
    }

    public void onButtonClickedImport() {
        // Opens the system chooser for any video type; the result comes back with
        // IMPORT_VIDEO_CODE.
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.select_video_from_local)), IMPORT_VIDEO_CODE);
        // 清除强制分享第三方信息
        Utils.forceSetupTopicForShare(false, null);
    }

    public void onButtonClickedRecord() {
        // videoMode 2 opens the same camera mode as the empty-state image.
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("videoMode", 2);
        it.setClass(MyActivity.this, CameraActivity.class);
        it.putExtras(bundle);
        startActivity(it);
        // 清除强制分享第三方信息
        Utils.forceSetupTopicForShare(false, null);
    }

    public void onButtonClickedLive() {
        // Users allowed to go live get the camera in videoMode 1 if the device supports it;
        // otherwise a toast and message 100 after 100 ms bring the composer button back. Users
        // without the permission are sent to search instead.
        if (videoApplication.user.canlive) {
                if (!CameraProfile.IsLiveSupport()) {
                    DialogUtil.toast(this,
                            getString(R.string.toast_not_support_live),
                            Toast.LENGTH_SHORT);
                    Message msg = new Message();
                    msg.what = 100;
                    handler.sendMessageDelayed(msg, 100);
                } else {
                    Intent it = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("videoMode", 1);
                    it.setClass(MyActivity.this, CameraActivity.class);
                    it.putExtras(bundle);
                    startActivity(it);
                    postHideComposerBgMessage();
                }
        } else {
            onButtonClickedSearch();
        }

    }

    public void onButtonClickedSearch() {
        Intent it = new Intent();
        it.setClass(MyActivity.this, SearchActivity.class);
        startActivity(it);
    }

    public void onRefreshEmotions() {
        feedAdapter.notifyDataSetChanged();
    }

    private void showComposeLauncherAgain() {
        // Message 100 re-shows the composer button and then runs the later steps in the handler's
        // fall-through.
        Message msg = new Message();
        msg.what = 100;
        handler.sendMessageDelayed(msg, 100);
    }

    public void onRefreshAfterLogin() {
        // Clears the rows at once, then reloads page 1 if no refresh is already running.
        feedAdapter.clear();
        refreshData();
    }

    // 刷新数据
    public void refreshData() {
        // The refresh guard keeps repeated calls from stacking loads. A call cancels any running
        // load, jumps to the top and restarts from page 1, and the spinner runs until the
        // handler's next message.
        if (refresh) {
            listView.setSelection(0);
            refresh = false;
            if (coverRefresh != null && coverRefreshAnimation != null) {
                coverRefresh.startAnimation(coverRefreshAnimation);
            }
            if (feedLoad != null) {
                feedLoad.cancel(true);
            }
            curpage = 1;
            getData(false);
        }
    }

    private void changeUserRefreshData() {
        // Unlike refreshData this has no guard: it cancels, clears the rows, shows the footer with
        // hasNext on, and loads page 1.
        if (feedLoad != null) {
            feedLoad.cancel(true);
        }
        if (feedAdapter != null) {
            feedAdapter.clear();
        }
        isShowFooter(true);
        curpage = 1;
        getData(false);
    }

    private void refreshDataStop() {
        // refresh is false only after refreshData has created feedLoad, so the cover button
        // reaches this with a task to cancel.
        refresh = true;
        if (!feedLoad.isCancelled()) {
            feedLoad.cancel(true);
        }
        if (coverRefreshAnimation != null)
            coverRefreshAnimation.cancel();
        coverRefresh.clearAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An open forward popup gets the result first and is then dropped. Request 1 with
        // RESULT_OK updates the row at currentPosition with the returned video and comments.
        // Result 4 for request 1, and RESULT_OK for request 4, remove the row at the returned
        // feed's position.
        YixiaLog.systemErr("requestCode=" + requestCode + ",resultCode= "
                + resultCode);
        if (feedAdapter != null && feedAdapter.feedUtils.forwardPopupWindow != null) {
            feedAdapter.feedUtils.forwardPopupWindow.onActivityResult(
                    requestCode, resultCode, data);
            feedAdapter.feedUtils.forwardPopupWindow = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                Video video = ((Video) data
                        .getSerializableExtra("PALY_VIDEO"));
                feedAdapter.getItem(currentPosition);
                if (video != null) {
                    feedAdapter.getItem(currentPosition).video = video;
                    feedAdapter.getItem(currentPosition).selfMark = video.selfMark;
                }
                ArrayList<Comment> comments = (ArrayList<Comment>) data
                        .getSerializableExtra("VIDEO_COMMENT");
                // Keeps the full count but only the two newest comments, newest first. Example: 5
                // comments c0..c4 give a total of 5 and [c4, c3]; one comment gives [c0].
                if (comments != null && comments.size() > 0) {
                    feedAdapter.getItem(currentPosition).video.commentTotal = comments
                            .size();
                    feedAdapter.getItem(currentPosition).video.comments = new ArrayList<Comment>();
                    if (comments.size() > 1) {
                        for (int i = comments.size() - 1; i > comments.size() - 3; i--) {
                            feedAdapter.getItem(currentPosition).video.comments.add(comments.get(i));
                        }
                    } else {
                        feedAdapter.getItem(currentPosition).video.comments.add(comments.get(0));
                    }
                }
                feedAdapter.notifyDataSetChanged();
            }

            if (resultCode == 4) {
                Feed feed = (Feed) data
                        .getSerializableExtra("FEED");
                if (feed != null) {
                    MyActivity.this.feedAdapter.remove(feedAdapter
                            .getItem(feed.position));
                }
            }
            break;

        case 4:
            if (resultCode == RESULT_OK) {
                Feed feed = (Feed) data
                        .getSerializableExtra("FEED");
                if (feed != null) {
                    MyActivity.this.feedAdapter.remove(feedAdapter
                            .getItem(feed.position));
                }
            }
            break; 
        default:
            break;
        }
    }

    public void relation(int relation) {
        // Shows one action for the shown user's relation: 1 unfollow, 0 or 2 follow, 3 the
        // friend-relation button, 4 settings except in another user's space, and any other value
        // settings. For 4 in another user's space the buttons are left as they were.
        switch (relation) {
        case 1:
            addFollowImageView.setVisibility(View.GONE);
            removeFollowImageView.setVisibility(View.VISIBLE);
            settingImageView.setVisibility(View.GONE);
            friendRelationImageView.setVisibility(View.GONE);
            break;
        case 0:
        case 2:
            addFollowImageView.setVisibility(View.VISIBLE);
            removeFollowImageView.setVisibility(View.GONE);
            settingImageView.setVisibility(View.GONE);
            friendRelationImageView.setVisibility(View.GONE);
            break;
        case 3:
            addFollowImageView.setVisibility(View.GONE);
            removeFollowImageView.setVisibility(View.GONE);
            friendRelationImageView.setVisibility(View.VISIBLE);
            settingImageView.setVisibility(View.GONE);
            break;
        case 4:
            if (feedType != 3) {
                addFollowImageView.setVisibility(View.GONE);
                removeFollowImageView.setVisibility(View.GONE);
                friendRelationImageView.setVisibility(View.GONE);
                settingImageView.setVisibility(View.VISIBLE);
            }
            break;
        default:
            addFollowImageView.setVisibility(View.GONE);
            removeFollowImageView.setVisibility(View.GONE);
            friendRelationImageView.setVisibility(View.GONE);
            settingImageView.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Fetches the page in curpage in the background and hands it to the handler. The Boolean flag
     * travels with every message so a pull header can be closed.
     */
    private class FeedLoad extends AsyncTask<Integer, Void, ArrayList<Feed>> {
        private boolean isPullToRefresh;

        public FeedLoad(boolean isPullToRefresh) {
            this.isPullToRefresh = isPullToRefresh;
        }

        @Override
        protected ArrayList<Feed> doInBackground(Integer... params) {
            // Picks the endpoint by feedType: 0 the general feed, 2 the user's feed by suid, and 3
            // by nick when one was passed, else by suid. The lastId cursor is sent only after page
            // 1. Any exception, or another feedType, yields null, which onPostExecute treats as
            // failure.
            boolean cancelled = isCancelled();
            try {
                if (!cancelled) {
                    switch (feedType) {
                    case 0:
                        return httpService.feeds(curpage, pageCount,
                                user.token, suid);
                    case 2:
                        return httpService.meOrHeFeeds(curpage, pageCount,
                                user.token, suid, curpage == 1 ? null : lastId);
                    case 3:
                        if (StringUtil.isNotEmpty(nick)) {
                            return httpService.meOrHeFeedsWithNickForMy(curpage, pageCount,
                                    user.token, nick, curpage == 1 ? null : lastId);
                        }
                        return httpService.meOrHeFeeds(curpage, pageCount,
                                user.token, suid, curpage == 1 ? null : lastId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<Feed> result) {
            super.onPostExecute(result);
            // A 404 status on an ArrayListExt opens the inviter screen with the nick and, in
            // another user's space, closes this one. Otherwise page 1 of the own space posts
            // nothing here and waits for VideoLocalLoad. Page 1 of another user's space and any
            // later page post message 0.
            if (myActivity != null) {
                if (result != null) {
                    if (result instanceof ArrayListExt) {
                        // 用户不存在
                        if (((ArrayListExt) result).status == 404) {
                            Utils.startInviterActivity(myActivity, "", nick);
                            if (feedType == 3) {
                                finish();
                            }
                            return;
                        }
                    }
                    feedList = result;

                    if (curpage > 1) {
                        handler.sendMessage(handler.obtainMessage(0, isPullToRefresh));
                    } else {
                        if (feedType == 3) {
                            handler.sendMessage(handler.obtainMessage(0, isPullToRefresh));
                        }
                    }
                } else {
                    // A failure posts message 1, except on page 1 of the own space, which is left
                    // to VideoLocalLoad.
                    if (feedType != 2 || curpage > 1) {
                        handler.sendMessage(handler.obtainMessage(1, isPullToRefresh));
                    } else {
                        // On page 1 of the user's own space, a null feedList tells VideoLocalLoad
                        // that the server load failed, so it builds the offline header.
                        feedList = null;
                    }
                }
                // Page 1 of the own space always continues with local videos, whether the server
                // load succeeded or not.
                if (feedType == 2) {
                    if (curpage == 1) {
                        getLocalData(isPullToRefresh);
                    }
                }
            }
        }
    }

    private class VideoLocalLoad extends
            AsyncTask<Void, Void, ArrayList<Feed>> {
        private boolean isPullToRefresh;

        public VideoLocalLoad(boolean isPullToRefresh) {
            this.isPullToRefresh = isPullToRefresh;
        }

        @Override
        protected ArrayList<Feed> doInBackground(Void... params) {
            // Reads all local videos at once (page 1, size Integer.MAX_VALUE) through
            // utilityAdapter.
            return !isCancelled() ? httpService.videoFromLocalWithFeed(1,
                    Integer.MAX_VALUE, utilityAdapter) : null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<Feed> result) {
            super.onPostExecute(result);

            // With no server page, the offline row is a feed of type friend whose user fields come
            // from the preferences written by getView's cover bind. Its upProcess of 0 lets it
            // through the handler's below-100 filter.
            if (feedList == null) {
                if (noNetworkFeed == null) {
                    noNetworkFeed = new Feed();
                }
                noNetworkFeed.setFeedType(Feed.FEEDITEMTYPE.friend.toString());
                noNetworkFeed.user.icon = Utils.getSharePreference(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.ICON_YIXIA.toString());
                noNetworkFeed.user.cover = Utils.getSharePreference(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.USER_COVER.toString());
                noNetworkFeed.user.nick = Utils.getSharePreference(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.NICK_YIXIA.toString());
                noNetworkFeed.user.region = Utils.getSharePreference(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.AREA.toString());
                noNetworkFeed.user.followCount = Utils.getSharePreferenceLong(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.FOLLOW_CNT.toString());
                noNetworkFeed.user.fansCount = Utils.getSharePreferenceLong(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.FANS_CNT.toString());
                noNetworkFeed.user.mediaTotal = Utils.getSharePreferenceLong(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.EVT.toString());
                noNetworkFeed.user.gender = Utils.getSharePreferenceInt2(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.GENDER.toString());
                noNetworkFeed.relation = Utils.getSharePreferenceInt(myActivity,
                        User.TOKEN.USERINFO.toString(),
                        User.TOKEN.RELATION.toString());
                noNetworkFeed.video.upProcess = 0;
            }

            // When the server load failed, prepends the offline row and sends 6; otherwise sends 5
            // to merge. A null local list posts failure 1.
            if (result != null) {
                Message message = handler.obtainMessage();
                if (feedList == null) {
                    result.add(0, noNetworkFeed);
                    message.what = 6;
                } else {
                    message.what = 5;
                }
                message.obj = isPullToRefresh;
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", result);
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                handler.sendMessage(handler.obtainMessage(1, isPullToRefresh));
            }
        }
    }

    private void setPrivate(final String guid, final boolean flag) {
        // true maps to "off" and false to "all", passed as the argument of job operation 10 for
        // the guid.
        String is_privated = new String();
        if (flag) {
            is_privated = "off";
        } else
            is_privated = "all";
        utilityAdapter.JobOperation(guid, 10, is_privated);
    }

    private void recentVisitorData(LinearLayout linearLayout,
            ImageView moreRecentVisitorImageView,
            final ArrayList<Friend> recentVisitorArrayList) {
        // Fits as many square avatars as the width allows: w - 69 px of space, each item w × 60 /
        // 480 plus a 5 px margin. On 480 px that is 411 / 65 = 6; on 720 px, 651 / 95 = 6. The
        // count is then capped by the number of visitors.
        int w = videoApplication.width;
        int l = w - 14 - 55;

        int itemWidth = w * 60 / 480;
        recentCount = l / (itemWidth + 5);

        // The more button opens the visitor list for otherUser in another user's space, else for
        // the signed-in user.
        moreRecentVisitorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedType == 3) {
                    Utils.startFriendsVisitorActivity(v.getContext(), MyActivity.this.otherUser);
                } else {
                    Utils.startFriendsVisitorActivity(v.getContext(), MyActivity.this.user);
                }

            }
        });

        if (recentVisitorArrayList != null && recentVisitorArrayList.size() > 0) {

            if (recentVisitorArrayList.size() < recentCount) {
                recentCount = recentVisitorArrayList.size();
            }
            // The array keeps the size of its first allocation. When a later recentCount exceeds
            // it, the loop below returns before adding views, and the emptied row stays empty.
            if (recentImageViews == null) {
                recentImageViews = new ImageView[recentCount];
            }

            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.width = itemWidth;
                layoutParams.height = itemWidth;
                layoutParams.setMargins(0, 0, 5, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }

            linearLayout.removeAllViews();

            for (int i = 0; i < recentCount; i++) {
                if (recentImageViews.length < recentCount) {
                    return;
                }

                recentImageViews[i] = new ImageView(MyActivity.this);

                // The index doubles as the view id, so the shared click listener can map v.getId()
                // back to the visitor.
                recentImageViews[i].setId(i);

                recentImageViews[i].setBackgroundColor(getResources().getColor(
                        R.color.white));
                recentImageViews[i].setPadding(6, 6, 6, 6);
                recentImageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
                recentImageViews[i].setLayoutParams(layoutParams);
                videoApplication.loadHeaderImage(MyActivity.this,
                        recentVisitorArrayList.get(i).icon, recentImageViews[i]);

                recentImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utils.startHeActivity(v.getContext(),
                                recentVisitorArrayList.get(v.getId()).suid);

                    }
                });

                linearLayout.addView(recentImageViews[i]);

            }
            for (int i = 0; i < recentCount; i++) {

            }
        } else {
            recentCount = 0;
            linearLayout.removeAllViews();
        }
    }

    /**
     * Reads the stream one byte at a time until -1 and returns all bytes read; the caller keeps
     * ownership of the stream.
     */
    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }


    public void showGoodLayout() {
        // Plays the good_in animation on goodImageView, and handler message 1500 hides it 1500 ms
        // later.
        goodImageView.setVisibility(View.VISIBLE);
        goodImageView.startAnimation(animation);
        handler.sendEmptyMessageDelayed(1500, 1500);
    }
    /**
     * Unfollows suid off the UI thread; -1 means failure and any other value is the new relation.
     * relation() runs in both cases, so after a failure the buttons are redrawn from the unchanged
     * relation.
     */
    protected class RemoveFollowTask extends AsyncTask<String[], Void, Integer> {
        private Feed feed;

        public RemoveFollowTask(Feed f) {
            feed = f;
        }

        @Override
        protected Integer doInBackground(String[]... params) {
            return httpService.removeFollow(suid, videoApplication.user.token);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDlg.dismiss();
            if (result == -1) {
                DialogUtil.toast(videoApplication,
                        getString(R.string.operation_error));
            } else {
                DialogUtil.toast(videoApplication,
                        getString(R.string.operation_success));
                if (addFollowImageView != null && addFollowImageView.isShown()) {
                    addFollowImageView.setVisibility(View.VISIBLE);
                    removeFollowImageView.setVisibility(View.GONE);
                }
                feed.relation = result;
            }
            relation(feed.relation);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Follows suid off the UI thread; a non-negative result becomes the new relation. The follow
     * button was hidden on click, so after a failure relation() brings back the buttons for the
     * old relation, for example the follow button again for relation 0.
     */
    protected class AttentionTask extends AsyncTask<String[], Void, Integer> {
        private Feed feed;

        public AttentionTask(Feed f) {
            feed = f;
        }

        @Override
        protected Integer doInBackground(String[]... params) {
            return httpService.follow(suid, videoApplication.user.token);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDlg.dismiss();
            if (result > -1) {
                DialogUtil.toast(videoApplication,
                        getString(R.string.operation_success));
                if (addFollowImageView != null
                        && addFollowImageView.isShown()) {
                    addFollowImageView.setVisibility(View.GONE);
                }
                feed.relation = result;
            }
            relation(feed.relation);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class RemoveSignVideo extends AsyncTask<String, Void, Boolean> {
        private Feed mFeed;
        private FeedAdapter.ViewHolder mViewHolder;

        public RemoveSignVideo(Feed feed, FeedAdapter.ViewHolder viewHolder) {
            mFeed = feed;
            mViewHolder = viewHolder;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the sign video's scid and params[1] the user token, in the order
            // removeSignVideoDialog passes them.
            return httpService.removeSignVideo(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failure changes nothing visible; the local list was already updated before the
            // request.
            if (result) {
                feedAdapter.refreshSignVideo(mFeed, mViewHolder);
                DialogUtil.toast(myActivity,
                        getString(R.string.operation_success));
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void finish() {
        feedType = 2;
        myActivity = null;
        videoApplication.popActivity(this);
        isCameraBack = false;
        super.finish();
    }

    @Override
    public void onRefresh() {
        curpage = 1;
        getData(true);
    }

    private void hideComposerBg2() {
        // Fades the three composer labels and the background image to transparent in 100 ms.
        // fillAfter keeps them transparent even though the labels are set VISIBLE.
        int[] ids = new int[] { R.id.button_import_lable, R.id.button_record_lable, R.id.button_live_lable };
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        for (int i = 0; i < ids.length; i++) {
            TextView view = (TextView) findViewById(ids[i]);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(alphaAnimation);
        }
        ImageView imageView = (ImageView) findViewById(R.id.composer_bg_view);
        imageView.startAnimation(alphaAnimation);
    }

    private void composerLauncher(int id) {
        // Without a signed-in user the composer button is shown again and nothing launches;
        // otherwise the clicked view id picks the action.
        if (!Utils.checkSigninStateAndTip(this)) {
            showComposeLauncherAgain();
            return;
        }

        switch (id) {
        case R.id.composer_button_record:
        case R.id.button_record_lable:
            onButtonClickedRecord();
            break;
        case R.id.composer_button_live:
        case R.id.button_live_lable:
            onButtonClickedImport();
            break;
        case R.id.composer_button_import:
        case R.id.button_import_lable:
            onButtonClickedLive();
            break;
        default:
            break;
        }
    }

    private void postHideComposerBgMessage() {
        // Message 1000 runs the handler's fall-through from the label fade onward, skipping the
        // composer button.
        Message msg = new Message();
        msg.what = 1000;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        if (feedAdapter != null && feedAdapter.feedUtils.forwardPopupWindow != null
                && feedAdapter.feedUtils.forwardPopupWindow.isShowing()) {
            feedAdapter.feedUtils.forwardPopupWindow.dismiss();
        } else {
            if (2 == feedType) {
                if (super.getParent() != null) {
                    super.getParent().onBackPressed();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    public void showNewMessageCountView() {
        // Another user's space never shows the fans badge. The own space shows the new-fans count,
        // with "N" for more than 9: 3 shows "3", 12 shows "N", and 0 hides the badge.
        if (newFansCountTextView != null) {
            if (feedType == 3) {
                newFansCountTextView.setVisibility(View.GONE);
            } else {
                if (videoApplication.remind.fans.cnt > 0) {
                    newFansCountTextView.setVisibility(View.VISIBLE);
                    if (videoApplication.remind.fans.cnt > 9) {
                        newFansCountTextView.setText("N");
                    } else {
                        newFansCountTextView.setText("" + videoApplication.remind.fans.cnt);
                    }
                } else {
                    newFansCountTextView.setVisibility(View.GONE);
                }
            }
        }

    }



    public void addUserInfoData() {
        // Appends userInfoDataFeed once per call, so every isShowFooter(false) call adds it again
        // while it is set.
        if (userInfoDataFeed != null) {
            feedAdapter.add(userInfoDataFeed);
        }
    }

    /**
     * 是否显示底部刷新动画
     * 
     * @param tag
     */
    public void isShowFooter(boolean tag) {
        // true shows the footer, re-attaching it if it was removed, and enables paging. false
        // detaches it, disables paging and appends userInfoDataFeed. The footer being the last row
        // is what lets the scroll handlers detect that the end was reached.
        if (tag) {
            footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
            if (listView.getFooterViewsCount() <= 0)
                listView.addFooterView(footerLoadingRelativeLayout);
            hasNext = true;
        } else {
            if (listView.getFooterViewsCount() > 0)
                listView.removeFooterView(footerLoadingRelativeLayout);
            hasNext = false;
            addUserInfoData();
        }
    }

}
