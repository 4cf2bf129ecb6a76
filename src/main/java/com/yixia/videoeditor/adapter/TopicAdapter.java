/*
 * Feeds a list view with topics in one of three modes: picking a topic while publishing, browsing
 * all topics, or browsing the user's followed topics. The fetch entry points each start a
 * FetchTopicTask. That task pulls one page over HTTP in the background, then on the UI thread
 * appends it, advances the page and posts a status message to the base adapter's handler. In
 * publishing mode, the rows at position 0 and at recommendSectionPositionOffset are section
 * headers, which restoreRecentTopic lays out ahead of the fetched rows. Followed-topic rows can
 * show an unfollow button that runs FollowTopicTask and removes the row on success.
 */
package com.yixia.videoeditor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class TopicAdapter extends YixiaAdapter<Topic> {

    /**
     * Mode values for setModel. The mode picks the fetch call, the row types, the click behaviour
     * and which icons a row shows.
     */
    public static final int MODEL_EDITOR = 1;
    public static final int MODEL_VIEW_ALL = 2;
    public static final int MODEL_VIEW_MY = 3;

    private ArrayList<Topic> fetchBuf = new ArrayList<Topic>();

    /**
     * In browse-all mode, holds up to the first five topics of page one. These are kept out of the
     * list and announced with message 308 for display above it.
     */
    public ArrayList<Topic> topicTop = new ArrayList<Topic>();

    private int model = MODEL_EDITOR;

    /**
     * When true, followed-topic rows swap the arrow for an unfollow button and never show the new
     * badge.
     */
    private boolean isShowUnFollowButton = false;

    /**
     * View type ids returned by getItemViewType. They must stay below getViewTypeCount, which is 2
     * only in publishing mode, the only mode where TYPE_SECTION can occur.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SECTION = 1;

    private HttpService httpClient = new HttpService();
    /**
     * Created on the first unfollow tap and reused for later ones; FollowTopicTask dismisses it
     * when its request ends.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set by forceRefresh so that the next completed fetch clears the list before adding its page.
     * It is read and reset on the UI thread in onPostExecute.
     */
    private boolean forceRefresh = false;

    /**
     * Position of the second section header in publishing mode. restoreRecentTopic raises it by
     * the recent count plus one, and it adds up over repeated calls.
     */
    private int recommendSectionPositionOffset = 0;

    public TopicAdapter(Context context, int textViewResourceId, ArrayList<Topic> items) {
        super(context, textViewResourceId, items);

    }

    @Override
    public void appendMoreContent() {
        super.appendMoreContent();
        forceRefresh = false;
        new FetchTopicTask().execute();
    }

    @Override
    public void forceRefresh() {
        // The flag is set before the task starts so that its result replaces the current rows
        // instead of being appended to them.
        forceRefresh = true;
        reset();
        new FetchTopicTask().execute();
    }

    @Override
    public void fetchInitialContent() {
        super.fetchInitialContent();
        forceRefresh = false;
        new FetchTopicTask().execute();
    }

    private void cleanFetchBuf() {
        fetchBuf.clear();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final Topic topic = getItem(position);
        final int pos = position;

        if (v == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // A fresh row is inflated for its view type and its holder stored in the tag, so the
            // recycled branch below can cast the tag back by the same type.
            switch (getItemViewType(position)) {
                case TYPE_ITEM:
                    v = mInflater.inflate(R.layout.topic_list_item, null);
                    ViewHolder viewHolder = new ViewHolder(v);
                    v.setTag(viewHolder);
                    viewHolder.initView(topic, position);
                    break;
                case TYPE_SECTION:
                    v = mInflater.inflate(R.layout.section_adapter_header, null);

                    ViewHolder2 viewHolder2 = new ViewHolder2(v);
                    v.setTag(viewHolder2);
                    viewHolder2.initView(topic, position);
                    break;
                default:
                    break;
            }

        } else {
            switch (getItemViewType(position)) {
                case TYPE_ITEM:
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    viewHolder.initView(topic, position);
                    break;
                case TYPE_SECTION:

                    ViewHolder2 viewHolder2 = (ViewHolder2) v.getTag();
                    viewHolder2.initView(topic, position);
                    break;
                default:
                    break;
            }

        }

        // The listener is rebuilt on every bind so it captures this row's topic and position, not
        // those from an earlier use of a recycled view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //指定发布页面 如果位段类型为item 跳转到编辑器页面
                if (model == MODEL_EDITOR && getItemViewType(pos) == TYPE_ITEM) {

                    // In publishing mode, tapping a topic row sends message 60 with the topic name
                    // to the handler; taps on section rows are ignored.
                    Handler handler = getHandler();
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 60;
                        msg.obj = topic.name;
                        handler.sendMessage(msg);
                    }
                }

                //我的和发现 启动 话题的详细页面
                if (model == MODEL_VIEW_ALL || model == MODEL_VIEW_MY) {
                    // The badge is hidden and isnew cleared so the row stays unbadged when it is
                    // rebound after returning from the detail page.
                    view.findViewById(R.id.new_button).setVisibility(View.GONE);
                    topic.isnew = false;
                    Utils.startTopicDetailActivity(context, topic);
                }
            }
        });

        //发布页面的条目 加上下padding值
        if (model == MODEL_EDITOR && getItemViewType(position) == TYPE_ITEM) {
            // setPadding takes pixels, so this gives 10 px top and bottom, applied only to topic
            // rows in publishing mode.
            v.setPadding(v.getPaddingLeft(), 10, v.getPaddingRight(), 10);
        }
        return v;
    }


    //两个holder 一个用于item 一个用于sectionheader
    @Override
    public int getViewTypeCount() {
        return model == MODEL_EDITOR ? 2 : 1;
    }

    /**
     * While the offset is still 0, only position 0 is a header. After restoreRecentTopic with
     * three recent topics, positions 0 and 4 are headers.
     */
    @Override
    public int getItemViewType(int position) {
        //编辑模式的时候 都有区块
        return (model == MODEL_EDITOR && (position == 0 || position == recommendSectionPositionOffset)) ? TopicAdapter.TYPE_SECTION : TopicAdapter.TYPE_ITEM;
    }

    /**
     * A page shorter than perpage means there is nothing more to load. For example, with perpage
     * 20, a page of 12 gives true and an empty page also gives true. The count includes any topics
     * diverted to topicTop.
     */
    public boolean isFetchedAllContent() {
        return getLastFetchCount() < getPerpage();
    }

    /**
     * Adds a recent-topics header, then the cached topics, then an all-topics header. The headers
     * are plain Topic rows told apart only by position. For example, three cached topics give row
     * 0 as a header, rows 1 to 3 as topics and row 4 as a header, and the offset becomes 4.
     */
    public void restoreRecentTopic(ArrayList<Topic> cacheList) {
        //最近使用话题 section
        Topic topic = new Topic();
        topic.name = context.getString(R.string.lable_recent_topic);
        add(topic);

        recommendSectionPositionOffset += cacheList.size() + 1;
        //最前面的几个话题
        for (int i = 0; i < cacheList.size(); i++) {
            add(cacheList.get(i));
        }
        //顶部话题和推荐话题的区块
        topic = new Topic();
        topic.name = context.getString(R.string.lable_all_topic);
        add(topic);
    }

    //设置当前的model
    public void setModel(int model) {
        this.model = model;
    }

    // 是否显示unfollow按钮
    public void showUnFollowButton(boolean isShowUnFollowButton) {
        this.isShowUnFollowButton = isShowUnFollowButton;
    }

    //判断当前是否处于unfollow状态
    public boolean isShownUnFollowButton() {
        return isShowUnFollowButton;
    }

    /**
     * 获取topic 的 task
     */
    private class FetchTopicTask extends AsyncTask<String[], Void, Integer> {

        /**
         * Shadows the adapter's fetchBuf, so each task fills its own list and cleanFetchBuf does
         * not touch it.
         */
        private ArrayList<Topic> fetchBuf = new ArrayList<Topic>();

        @Override
        protected Integer doInBackground(String[]... strings) {
            // fetchBuf is this task's own buffer. It is emptied before each request and read afterwards
            // on the UI thread in onPostExecute.
            fetchBuf.clear();
            HttpService httpClient = new HttpService();
            // Stays -1 if the mode matches none of the three branches, which onPostExecute treats
            // as a failed request.
            int r = -1;
            if (model == MODEL_EDITOR) {//发布页面的获取topic
                r = httpClient.getAllTopics(getCurpage(), getPerpage(), fetchBuf);

            }
            if (model == MODEL_VIEW_MY) {//我的话题页面的获取topic
                // Followed topics need the current user's token.
                r = httpClient.getFollowTopics(VideoApplication.getInstance().user.token, getCurpage(), getPerpage(), fetchBuf);
            }
            if (model == MODEL_VIEW_ALL) {//发现页面的获取topic
                r = httpClient.getAllTopics(getCurpage(), getPerpage(), fetchBuf);
            }
            return r;
        }

        @Override
        protected void onPostExecute(Integer r) {
            super.onPostExecute(r);
            // Fetching is cleared before anything else so a later load can start even when this
            // one failed.
            setFetching(false);
            Message msg = new Message();
            if (r == -1) {
                // A -1 result leaves the rows and the page number untouched and reports message 2.
                msg.what = 2;
            } else {

                if (forceRefresh) {
                    clear();
                    forceRefresh = false;
                }

                if (fetchBuf.size() > 0) {
                    //发现页面 前五条存到topictop 显示在列表头
                    if (model == MODEL_VIEW_ALL) {
                        // Only page one feeds topicTop. For example, 20 fetched topics give five
                        // in topicTop and 15 list rows, while a page of 3 gives three in topicTop
                        // and no rows.
                        if (getCurpage() == 1) {
                            topicTop.clear();
                            for (int i = 0; i < 5 && i < fetchBuf.size(); i++) {
                                topicTop.add(fetchBuf.get(i));
                            }

                            Message message = new Message();
                            message.what = 308;
                            getHandler().sendMessage(message);

                            for (int i = 5; i < fetchBuf.size(); i++) {
                                add(fetchBuf.get(i));
                            }
                        } else {
                            for (int i = 0; i < fetchBuf.size(); i++) {
                                add(fetchBuf.get(i));
                            }
                        }
                    } else {//其它页面 直接添加topic
                        for (int i = 0; i < fetchBuf.size(); i++) {
                            add(fetchBuf.get(i));
                        }
                    }

                    // The page advances only on a non-empty result, so an empty page is requested
                    // again next time.
                    setCurpage(getCurpage() + 1);
                }

                // Recorded even when the page is empty, which makes isFetchedAllContent return
                // true.
                setLastFetchCount(fetchBuf.size());

                msg.what = 1;
            }
            // Status 1 is sent only after the rows are added, so the handler sees the updated
            // list.
            getHandler().sendMessage(msg);
        }
    }

    /**
     * 用于listitem content的 viewholder
     */
    private class ViewHolder {

        public TextView nameView;
        public TextView newButton;
        public ImageView arrowImageView;
        public ImageView unfollowButton;

        public ViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.name_view);
            arrowImageView = (ImageView) v.findViewById(R.id.arrow_image);
            unfollowButton = (ImageView) v.findViewById(R.id.unfollow_button);
            newButton = (TextView) v.findViewById(R.id.new_button);
        }

        public void initView(final Topic topic, int position) {
            nameView.setText(topic.name);

            //只是是我的话题 和 发现页面的话 才显示热点箭头
            if (model == MODEL_VIEW_ALL || model == MODEL_VIEW_MY) {
                // Both icons are reset on each bind, since a recycled view keeps the visibility
                // set for its previous topic.
                arrowImageView.setVisibility(View.VISIBLE);
                newButton.setVisibility(View.GONE);

                // The badge shows only for a new topic while the unfollow button is off.
                if (topic.isnew && !isShowUnFollowButton) {
                    newButton.setText("new");
                    newButton.setVisibility(View.VISIBLE);
                }

                if (isShowUnFollowButton) {
                    arrowImageView.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.VISIBLE);
                    unfollowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setMessage(context.getString(R.string.progessbar_toast_opeateing));
                            }
                            progressDialog.show();

                            // Each tap starts its own task bound to this row's topic.
                            FollowTopicTask task = new FollowTopicTask();
                            task.topic = topic;
                            task.execute(true);

                        }
                    });
                } else {
                    arrowImageView.setVisibility(View.VISIBLE);
                    unfollowButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 用于区块的 viewholder
     */
    private class ViewHolder2 {
        public TextView nameView;

        public ViewHolder2(View v) {
            nameView = (TextView) v.findViewById(R.id.section_title);
        }

        public void initView(Topic topic, int position) {
            nameView.setText(topic.name);
        }
    }

    /**
     * unfollow 处理的 asynctask
     */
    private class FollowTopicTask extends AsyncTask<Boolean, Integer, Integer> {

        public Topic topic;

        @Override
        protected Integer doInBackground(Boolean... isUnFollow) {
            // The request uses the current user's token and the topic's suid; a result of -1 is
            // read as failure.
            String tk = VideoApplication.getInstance().user.token;
            int result;
            if (isUnFollow[0]) {
                result = httpClient.followTopics(tk, topic.suid, "delete");
            } else
            {
                result = httpClient.followTopics(tk, topic.suid, "delete");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result == -1) {
                Toast.makeText(context, context.getString(R.string.toast_load_unfollow_topic_failed), Toast.LENGTH_SHORT).show();
            } else {
                ListView lv = getListView();
                if (lv != null) {
                    // When the last row is visible, the list is reloaded from the first page.
                    if (lv.getLastVisiblePosition() == getCount() - 1) {
                        reset();
                        fetchInitialContent();
                        // Set after fetchInitialContent, which clears the flag before starting its
                        // task. That task's onPostExecute runs later on the UI thread, so it sees
                        // true and clears the list before adding the new page.
                        forceRefresh = true;
                    }
                }
                Toast.makeText(context, context.getString(R.string.toast_load_unfollow_topic_ok), Toast.LENGTH_SHORT).show();
                // The row is removed right away; any reload started above replaces the rows when
                // it completes.
                remove(topic);
            }
        }
    }
}
