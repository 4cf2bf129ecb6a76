/*
 * Shows a paged, pull-to-refresh list of people, each row with a nickname, description, header
 * image, follow button and a horizontally scrolling strip of video thumbnails; the intent extra
 * PEOPLE_TYPE picks which HttpService list is fetched. onCreate builds the views and starts
 * FeedLoad for page curpage, whose onPostExecute stores the page in starObjectList and posts
 * message 0 to handler. The handler appends the page to feedAdapter, advances curpage and sets the
 * footer and hasNext. Scrolling to the last row while hasNext is true clears hasNext and loads the
 * next page, which keeps further scrolls from starting another load until hasNext is set again.
 * Follow and unfollow clicks run AttentionTask or RemoveFollowTask, whose relation code redraws
 * the button and is written back to every matching row. The static friendMessageActivity holds the
 * live instance, is cleared in finish, and load results are only applied while it is non-null.
 */
package com.yixia.videoeditor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Channel;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.StarObject;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.util.YixiaLog;
import com.yixia.videoeditor.widget.PullToRefreshView;

import java.util.ArrayList;

/**
 * 拍客和明星界面
 */
public class StarPeopleActivity extends YixiaBaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnRefreshListener {
    public Feed userInfoDataFeed;
    private ListView listView;
    /**
     * 1-based page to request next. FeedLoad reads this field directly rather than its execute
     * argument, and handler increments it only after a non-empty page, so after a failed load the
     * same page is requested again.
     */
    private int curpage = 1;
    /**
     * Page size sent with every request.
     */
    private int pageCount = 20;
    private HttpService httpService;
    public FeedAdapter feedAdapter;
    /**
     * Gate for loading the next page. It is set false just before a scroll-triggered load so
     * repeated scroll events cannot start a second one. It is set true again by isShowFooter(true)
     * or a failed load, and false when a page comes back empty.
     */
    public boolean hasNext;
    private RelativeLayout footerLoadingRelativeLayout;
    /**
     * Lets refreshData run once; it clears this, and later calls do nothing until something sets
     * it true again.
     */
    public boolean refresh = true;
    public int currentPosition = 0;
    private VideoApplication videoApplication;
    /**
     * Last created instance, cleared in finish; FeedLoad applies its result only while this is
     * non-null.
     */
    public static StarPeopleActivity friendMessageActivity;
    public static boolean isCameraBack = false;
    /**
     * When set before onResume, the list is cleared there, page 1 is reloaded and the flag is
     * reset.
     */
    public static boolean isForceRefresh = false;
    public static boolean showEmotion = false;
    private ProgressDialog progressDialog;
    private AttentionTask attentionTask;
    private RemoveFollowTask removeFollowTask;
    private PullToRefreshView mPullToRefreshView;
    private ImageView backImageView;
    private TextView titleTextView;
    private int peopleTpye;
    public static final int paike_people_type = 0;
    public static final int star_people_type = 1;
    public static final String PEOPLE_TYPE = "people_type";
    /**
     * Starts as the adapter's backing list, but FeedLoad replaces this reference with each fetched
     * page. Afterwards it holds only the latest page, while the adapter keeps the list it was
     * built with.
     */
    private ArrayList<StarObject> starObjectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_people_activity);
        initApplication();
        // A missing extra gives 0, the paike type; any other value is treated as the star type
        // here and in FeedLoad.
        peopleTpye = getIntent().getIntExtra(PEOPLE_TYPE, 0);
        // Published before the first load so that FeedLoad's onPostExecute sees it non-null.
        friendMessageActivity = this;
        backImageView = (ImageView) findViewById(R.id.qa_bar_menu);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.page_title_text);
        if (peopleTpye == paike_people_type) {
            titleTextView.setText(getString(R.string.paike_people));
        } else {
            titleTextView.setText(getString(R.string.star_people));
        }
        // One shared dialog, shown by the follow and unfollow tasks before the request and
        // dismissed when the result arrives.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.operation_ing));
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_listview);
        mPullToRefreshView.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        initViewAndData();
        // The first load passes true, so the handler also ends the pull-to-refresh state when page
        // 1 arrives.
        getData(true);
    }

    private void initApplication() {
        videoApplication = (VideoApplication) getApplication();
        this.httpService = videoApplication.httpService;
    }

    public void initViewAndData() {
        // The footer counts in the list's getCount, so the last visible position equals getCount()
        // - 1 only when the footer row is on screen.
        footerLoadingRelativeLayout = (RelativeLayout) LayoutInflater.from(StarPeopleActivity.this).inflate(R.layout.loadingview, null);
        listView.addFooterView(footerLoadingRelativeLayout);
        starObjectList = new ArrayList<StarObject>();
        // The adapter wraps starObjectList as created here; later pages reach it through
        // feedAdapter.add, not through that field.
        feedAdapter = new FeedAdapter(StarPeopleActivity.this, 0, starObjectList);
        listView.setAdapter(feedAdapter);
        listView.setOnScrollListener(this);
    }

    /**
     * Each call creates a new FeedLoad and keeps it in feedLoad, so only the newest task can be
     * cancelled by onRefresh or refreshData.
     */
    private void getData(boolean isPullToRefresh) {
        feedLoad = new FeedLoad(isPullToRefresh);
        feedLoad.execute(curpage);
    }

    /**
     * True while the user drags or flings. Both adapters pass it to loadHeaderImageForManyImage,
     * and it is cleared when scrolling stops or a fling reaches an end.
     */
    public boolean mBusy = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Loads the next page when scrolling settles or flings with the footer row in view; otherwise,
     * once motion stops, it redraws the visible rows so images are requested with mBusy false.
     * Example: 20 items plus the footer give a getCount of 21, so a load starts only when
     * getLastVisiblePosition is 20.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int first = view.getFirstVisiblePosition();
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            mBusy = false;
            // hasNext is cleared before getData so that a second idle or fling event cannot queue
            // a duplicate page.
            if (hasNext && view.getLastVisiblePosition() == view.getCount() - 1) {
                hasNext = false;
                getData(false);
            } else {
                feedAdapter.notifyDataSetChanged();
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mBusy = true;
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            mBusy = true;
            // At the top or bottom a fling ends at once, so rows are redrawn with mBusy false
            // right away.
            if (first == 0 || view.getLastVisiblePosition() == view.getCount() - 1) {
                mBusy = false;
                feedAdapter.notifyDataSetChanged();
            }
            if (hasNext) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    hasNext = false;
                    getData(false);
                }
            }
            break;
        }
    }

    private FeedLoad feedLoad;

    /**
     * Fetches one page off the UI thread and hands it to handler. isPullToRefresh travels in the
     * message so the handler knows whether to end the refresh animation.
     */
    private class FeedLoad extends AsyncTask<Integer, Void, ArrayList<StarObject>> {

        public FeedLoad(boolean isPullToRefresh) {
            this.isPullToRefresh = isPullToRefresh;
        }

        private boolean isPullToRefresh;

        @Override
        protected ArrayList<StarObject> doInBackground(Integer... params) {
            // A task cancelled before it runs returns null. AsyncTask calls onCancelled instead of
            // onPostExecute for cancelled tasks, so a page from a replaced load is not applied.
            if (!isCancelled()) {
                if (peopleTpye == paike_people_type) {
                    // The page number comes from the curpage field at run time, not from params.
                    return httpService.sharePeopleData(curpage, pageCount, videoApplication.user.token != null ? videoApplication.user.token : null);
                } else {
                    return httpService.starPeopleData(curpage, pageCount, videoApplication.user.token != null ? videoApplication.user.token : null);
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<StarObject> result) {
            super.onPostExecute(result);
            // A non-null result replaces starObjectList and is processed by handler message 0. A
            // null result only ends the pull state and sets hasNext, so the next scroll to the
            // footer retries the same page.
            if (friendMessageActivity != null && result != null) {
                starObjectList = result;
                handler.sendMessage(handler.obtainMessage(0, isPullToRefresh));
            } else if (friendMessageActivity != null) {
                if (isPullToRefresh) {
                    mPullToRefreshView.onRefreshComplete();
                }
                hasNext = true;
            }
        }
    }

    /**
     * With true, it shows the spinner and loading text, re-attaches the footer if it is missing,
     * and allows more loads. With false, if a footer is attached, it swaps the spinner for the
     * all-loaded text and stops further scroll-triggered loads. The footer stays attached in both
     * cases.
     */
    public void isShowFooter(boolean tag) {
        if (tag) {
            // 显示脚
            footerLoadingRelativeLayout.setVisibility(View.VISIBLE);
            ProgressBar progressbar = (ProgressBar) footerLoadingRelativeLayout.findViewById(R.id.loading);
            progressbar.setVisibility(View.VISIBLE);
            TextView textView = (TextView) footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
            textView.setText(getString(R.string.loading_tips));
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(footerLoadingRelativeLayout);
            }
            hasNext = true;
        } else {
            // 不显示脚
            if (listView.getFooterViewsCount() > 0) {
                TextView textView = (TextView) footerLoadingRelativeLayout.findViewById(R.id.loading_tips);
                ProgressBar progressbar = (ProgressBar) footerLoadingRelativeLayout.findViewById(R.id.loading);
                progressbar.setVisibility(View.GONE);
                textView.setText(getString(R.string.progressbar_message_load_all));
            }
            hasNext = false;
        }
    }

    /**
     * Jumps to the top, cancels any pending load and reloads page 1 without the pull flag; the
     * refresh guard lets this act only while refresh is true.
     */
    public void refreshData() {
        if (refresh) {
            listView.setSelection(0);
            refresh = false;
            if (feedLoad != null) {
                // Cancelling keeps an older page's result from reaching the handler after curpage
                // is reset.
                feedLoad.cancel(true);
            }
            curpage = 1;
            getData(false);
        }
    }

    @Override
    public void finish() {
        // Clearing the static reference stops load results that arrive after finish from being
        // applied.
        friendMessageActivity = null;
        super.finish();
    }

    public void showNewMessageCountView() {
    }

    public class FeedAdapter extends ArrayAdapter<StarObject> {
        private Context mContext;
        private int mWidth;

        public FeedAdapter(Context context, int textViewResourceId, ArrayList<StarObject> objects) {
            super(context, textViewResourceId, objects);
            this.mContext = context;
            // Cell size is scaled from videoApplication.width by 140/480; for example, a width of
            // 720 gives 210.
            mWidth = videoApplication.width * 140 / 480;
        }

        public class ViewHolder {
            private GridView gridview;
            private ImagesAdapter imagesAdapter;
            private ImageView relationImageView;
            private HorizontalScrollView horizontalScrollView;
            private ImageView fromHeaderImageView;
            private TextView nick;
            private TextView desTextView;
            private RelativeLayout upProgressLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled
            // rows skip findViewById.
            final StarObject starObject = getItem(position);
            final User user = starObject.user;
            final ArrayList<Channel> channelOflist = starObject.channelList;
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getBaseContext(), R.layout.star_people_item, null);
                viewHolder.gridview = (GridView) convertView.findViewById(R.id.gridview);
                viewHolder.relationImageView = (ImageView) convertView.findViewById(R.id.follow_button);
                viewHolder.horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView);
                viewHolder.gridview.setVerticalScrollBarEnabled(false);
                viewHolder.fromHeaderImageView = (ImageView) convertView.findViewById(R.id.mixed_feed_author_photo);
                viewHolder.desTextView = (TextView) convertView.findViewById(R.id.des);
                viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (user != null) {
                viewHolder.desTextView.setText(user.sinaVReason);
                viewHolder.nick.setText(user.nick);
                videoApplication.loadHeaderImageForManyImage(StarPeopleActivity.this, user.icon, viewHolder.fromHeaderImageView, mBusy);
                viewHolder.fromHeaderImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.startHeActivity(v.getContext(), user);
                    }
                });
            }
            // Button state comes from starObject.relation, which updateRelation keeps in step
            // after follow changes; a null user passes a null suid.
            relation(starObject.relation, viewHolder.relationImageView, user != null ? user.suid : null);
            // Restores this item's own strip offset, because a recycled row may still carry
            // another item's scroll position.
            viewHolder.horizontalScrollView.scrollTo(starObject.scrollX, 0);
            viewHolder.horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Records the offset on each touch event; returning false leaves the event to
                    // the scroll view itself.
                    starObject.scrollX = v.getScrollX();
                    return false;
                }
            });
            // The grid is laid out as one row with a column per channel, wide enough to scroll
            // inside the HorizontalScrollView. For example, 3 channels with mWidth 210 give a
            // width of 3 * 212 = 636 and a height of 210.
            if (channelOflist != null && channelOflist.size() > 0) {
                viewHolder.imagesAdapter = new ImagesAdapter(mContext, 0, channelOflist);
                viewHolder.gridview.setAdapter(viewHolder.imagesAdapter);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.gridview.getLayoutParams();
                params.width = channelOflist.size() * (mWidth + 2);
                params.height = mWidth;
                viewHolder.gridview.setLayoutParams(params);
                viewHolder.gridview.setNumColumns(channelOflist.size());
                viewHolder.gridview.setColumnWidth(mWidth);
                viewHolder.gridview.setHorizontalSpacing(1);
                viewHolder.gridview.setVerticalSpacing(1);
                viewHolder.gridview.setStretchMode(GridView.NO_STRETCH);
            } else if (viewHolder.imagesAdapter != null) {
                viewHolder.imagesAdapter = null;
                viewHolder.gridview.setAdapter(null);
            }
            return convertView;
        }

        /**
         * Binds one channel thumbnail per grid cell; clicking it opens the video detail by scid.
         */
        public class ImagesAdapter extends ArrayAdapter<Channel> {
            private RelativeLayout.LayoutParams layoutParams;
            /**
             * Thumbnail side, a little smaller than the grid cell: a videoApplication.width of 720
             * gives 195, against a cell of 210.
             */
            private int imageViewWidth = videoApplication.width * 130 / 480;

            public ImagesAdapter(Context context, int textViewResourceId, ArrayList<Channel> objects) {
                super(context, textViewResourceId, objects);
            }

            public class ViewHolder {
                public ImageView imageView;
                public ImageView playImageView;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                YixiaLog.systemErr("position " + position);
                final Channel channel = getItem(position);
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(getBaseContext(), R.layout.star_people_item2, null);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.video);
                    viewHolder.playImageView = (ImageView) convertView.findViewById(R.id.video_play_button);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.startVideoDetailActivity(v.getContext(), channel.scid);
                    }
                });
                // The existing params object is resized in place to a square of imageViewWidth.
                layoutParams = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                layoutParams.width = imageViewWidth;
                layoutParams.height = imageViewWidth;
                // The image URL is p.base followed by p.m; no load is made when p or p.base is
                // null.
                if (channel.p != null && channel.p.base != null) {
                    videoApplication.loadHeaderImageForManyImage(StarPeopleActivity.this, channel.p.base + channel.p.m, viewHolder.imageView, mBusy);
                }
                return convertView;
            }
        }
    }

    /**
     * Pull-to-refresh drops any running load, restarts from page 1 and passes true so the handler
     * ends the refresh animation.
     */
    @Override
    public void onRefresh() {
        if (feedLoad != null) {
            feedLoad.cancel(true);
        }
        curpage = 1;
        getData(true);
    }

    @Override
    public void onBackPressed() {
        // When this activity is hosted inside a parent activity, back is handled by the parent.
        if (getParent() != null) {
            super.getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. Resetting the footer to loading makes hasNext true while
        // page 1 is fetched.
        if (isForceRefresh) {
            feedAdapter.clear();
            isShowFooter(true);
            curpage = 1;
            getData(true);
            isForceRefresh = false;
        }
        super.onResume();
    }

    /**
     * Draws the follow button for a relation code and wires its click. Codes 0, 2 and unknown
     * codes show friends_share2 and follow at once, while 1 and 3 show friends_delete2 or
     * friends_share_all and ask before unfollowing. Code 4 hides the button, and clicks do nothing
     * unless the sign-in check passes.
     */
    public void relation(int relation, final ImageView imageView, final String suid) {
        imageView.setVisibility(View.VISIBLE);
        switch (relation) {
        case 0:
        case 2:
            imageView.setImageResource(R.drawable.friends_share2);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utils.checkSigninStateAndTip(v.getContext())) {
                        attentionTask = new AttentionTask(imageView);
                        attentionTask.execute(suid);
                    }
                }
            });
            break;
        case 1:
            imageView.setImageResource(R.drawable.friends_delete2);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.checkSigninStateAndTip(v.getContext())) {
                        removeFollowDialog(imageView, suid);
                    }
                }
            });
            break;
        case 3:
            imageView.setImageResource(R.drawable.friends_share_all);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.checkSigninStateAndTip(v.getContext())) {
                        removeFollowDialog(imageView, suid);
                    }
                }
            });
            break;
        case 4:
            imageView.setVisibility(View.GONE);
            break;
        default:
            imageView.setImageResource(R.drawable.friends_share2);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utils.checkSigninStateAndTip(v.getContext())) {
                        attentionTask = new AttentionTask(imageView);
                        attentionTask.execute(suid);
                    }
                }
            });
            break;
        }
    }

    /**
     * Follows suid off the UI thread behind the progress dialog. A result of 0 or more is the new
     * relation code: it is drawn on the clicked button and stored in every row for that user. A
     * negative result only shows an error toast.
     */
    protected class AttentionTask extends AsyncTask<String, Void, Integer> {

        public AttentionTask(ImageView imageView) {
            this.imageView = imageView;
        }

        private ImageView imageView;
        private String suid;

        @Override
        protected Integer doInBackground(String... params) {
            // Kept so that onPostExecute can redraw with the same suid.
            suid = params[0];
            return httpService.follow(params[0], videoApplication.user.token);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result > -1) {
                relation(result, imageView, suid);
                updateRelation(suid, result);
                DialogUtil.toast(videoApplication, getString(R.string.operation_success));
            } else {
                DialogUtil.toast(videoApplication, getString(R.string.operation_error));
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Writes the new relation into each list item whose user has this suid, so rows bound later
     * show it; a null suid changes nothing.
     */
    private void updateRelation(String suid, int relation) {
        for (int i = 0; i < feedAdapter.getCount(); i++) {
            StarObject starObject = feedAdapter.getItem(i);
            if (suid != null && starObject.user != null && suid.equals(starObject.user.suid)) {
                starObject.relation = relation;
            }
        }
    }

    /**
     * Asks for confirmation before unfollowing; only the positive button starts RemoveFollowTask.
     */
    public void removeFollowDialog(final ImageView imageView, final String suid) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.hint)).setMessage(getString(R.string.alert_dialog_ok) + getString(R.string.remove_attention))
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeFollowTask = new RemoveFollowTask(imageView);
                        removeFollowTask.execute(suid);
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unfollow counterpart of AttentionTask, with the same result handling.
     */
    protected class RemoveFollowTask extends AsyncTask<String, Void, Integer> {

        public RemoveFollowTask(ImageView imageView) {
            this.imageView = imageView;
        }

        private ImageView imageView;
        private String suid;

        @Override
        protected Integer doInBackground(String... params) {
            suid = params[0];
            return httpService.removeFollow(params[0], videoApplication.user.token);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result > -1) {
                relation(result, imageView, suid);
                updateRelation(suid, result);
                DialogUtil.toast(videoApplication, getString(R.string.operation_success));
            } else {
                DialogUtil.toast(videoApplication, getString(R.string.operation_error));
            }
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public boolean isFristResume = true;
    /**
     * Created as a field on the UI thread, so its messages run there. Message 0 applies a fetched
     * page; message 1 only stamps the update time, ends the pull state and marks the list as fully
     * loaded.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                boolean pushOnRefresh = (Boolean) msg.obj;
                // Page 1 replaces the list, so a refresh clears the old rows before adding the new
                // page.
                if (curpage == 1) {
                    feedAdapter.clear();
                }
                if (starObjectList != null && starObjectList.size() > 0) {
                    for (StarObject starObject : starObjectList) {
                        feedAdapter.add(starObject);
                    }
                    // Advances only after a non-empty page; an empty page leaves curpage unchanged
                    // and marks the end through isShowFooter(false).
                    curpage++;
                    isShowFooter(true);
                } else {
                    if (curpage != 1 && feedAdapter.getCount() < 1) {
                    }
                    isShowFooter(false);
                }
                // The last-updated label uses the local clock in yyyy-MM-dd HH:mm format.
                mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                if (pushOnRefresh) {
                    mPullToRefreshView.onRefreshComplete();
                }
                break;
            case 1:
                boolean pushOnRefresh2 = (Boolean) msg.obj;
                mPullToRefreshView.setLastUpdated(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                if (pushOnRefresh2) {
                    mPullToRefreshView.onRefreshComplete();
                }
                isShowFooter(false);
                break;
            }
        }
    };

    public static long uploadingTip = 0l;
}
