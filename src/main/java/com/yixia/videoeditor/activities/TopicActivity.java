/*
 * Lets the user pick a topic and hands its name back to the caller through setResult, shown either
 * as an expandable list of three groups (recent, hot, all) or, while a keyword is typed, as a flat
 * list of matches. Recent topics are read synchronously from the shared httpService; hot and all
 * topics are loaded by FetctTopicTask, and each of those two groups keeps a trailing status row
 * whose name equals one of four label strings. SearchContactsTask filters copies of the hot and
 * all children on a background thread. Every topic click, from either list, becomes a message to
 * handler, which records the topic as recent and finishes. The TOPIC_TYPE constants double as
 * indexes into mAdapter.mGroups, so setupGroups must add the groups in that order before anything
 * reads them.
 */
package com.yixia.videoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Topic;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends YixiaBaseActivity {
    /**
     * Group positions used as indexes into mAdapter.mGroups; they hold only because setupGroups
     * adds recent, hot and all in exactly this order.
     */
    private static final int TOPIC_TYPE_RECENT = 0;
    private static final int TOPIC_TYPE_HOT = 1;
    private static final int TOPIC_TYPE_ALL = 2;

    /**
     * Message code posted by both adapters when a real topic row, not a status row, is tapped.
     */
    private static final int HANDLE_MSG_ON_CLICKED_CHILD_VIEW = 10;
    private static final int HANDLE_MSG_FORCE_EXPAND_GROUP = 12;

    private ExpandableListView mExpandableListView;
    private LayoutInflater mInflater;
    private ChooseTopicAdapter mAdapter;
    private SearchResultAdapter searchTopicAdapter;
    private ListView mResultListView;
    private EditText keywordEditor;
    private String keyword;

    /**
     * Bumped by doSearchTask on every non-empty edit, and each SearchContactsTask keeps the value
     * it got; typing "a" then "ab" starts tasks 1 and 2, and task 1's results are dropped if it
     * finishes after task 2 started.
     */
    private int serachTaskIndex = 0;

    /**
     * Created while the activity is constructed on the main thread, so messages run there; msg.obj
     * must be the tapped Topic, while arg1 and arg2 are set by senders but not read here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case HANDLE_MSG_ON_CLICKED_CHILD_VIEW:
                String topicString = ((Topic) msg.obj).name;

                // The chosen topic is stored through the shared httpService before the result is
                // set and the activity closes.
                VideoApplication.getInstance().httpService.saveRecentTopic(TopicActivity.this, (Topic) msg.obj);

                Bundle bundle = new Bundle();
                // The caller gets only the name, under the "topicName" extra of the returned
                // Intent, with RESULT_OK.
                bundle.putString("topicName", topicString);
                Intent it = new Intent();
                it.putExtras(bundle);
                setResult(RESULT_OK, it);
                finish();
                break;
            }

        };
    };

    /**
     * Builds the title bar and both lists, then fills the groups: setupGroups must run before
     * expandGroup and getInitialContent, since both address groups 0 to 2 by position and
     * getInitialContent's loads later remove the placeholder rows that setupGroups adds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_activity);
        mInflater = LayoutInflater.from(this);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        mResultListView = (ListView) findViewById(R.id.result_list_view);

        TextView tv = (TextView) findViewById(R.id.page_title_text);
        tv.setText(getString(R.string.topic));
        tv.setVisibility(View.VISIBLE);

        ImageView qa_bar_friends = (ImageView) findViewById(R.id.qa_bar_menu);
        qa_bar_friends.setVisibility(View.VISIBLE);
        qa_bar_friends.setImageResource(R.drawable.icon_back_new);
        // The back icon just finishes, leaving no result set by this activity.
        qa_bar_friends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicActivity.this.finish();
            }
        });

        ImageView qa_bar_settings = (ImageView) findViewById(R.id.qa_bar_friends);
        qa_bar_settings.setVisibility(View.VISIBLE);
        qa_bar_settings.setBackgroundDrawable(null);
        qa_bar_settings.setImageResource(R.drawable.cover_refresh);
        qa_bar_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        mAdapter = new ChooseTopicAdapter();
        searchTopicAdapter = new SearchResultAdapter(this, new ArrayList<Topic>());
        mExpandableListView.setAdapter(mAdapter);
        mResultListView.setAdapter(searchTopicAdapter);
        // Without the groups in place, the following expandGroup calls and getInitialContent would
        // index an empty list.
        setupGroups();
        mExpandableListView.expandGroup(TOPIC_TYPE_RECENT);
        mExpandableListView.expandGroup(TOPIC_TYPE_HOT);
        mExpandableListView.expandGroup(TOPIC_TYPE_ALL);
        mAdapter.getInitialContent();
        keywordEditor = (EditText) findViewById(R.id.keyword_editor);
        // Each edit of the keyword field decides which of the two lists is visible.
        keywordEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the result list and starts a fresh search; clearing the
                // field only swaps the grouped list back in and does not cancel a search already
                // running.
                if (s.length() > 0) {
                    keyword = s.toString();
                    mResultListView.setVisibility(View.VISIBLE);
                    mExpandableListView.setVisibility(View.GONE);
                    doSearchTask();
                } else {
                    mExpandableListView.setVisibility(View.VISIBLE);
                    mResultListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Flat list of search results whose first row is the "#keyword#" topic added by doSearchTask;
     * resource id 0 is passed because getView inflates its own layout.
     */
    class SearchResultAdapter extends ArrayAdapter<Topic> {
        public Context mContext;

        public SearchResultAdapter(Context context, List<Topic> objects) {
            super(context, 0, objects);
            mContext = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            final Topic topic = getItem(position);
            ChildViewCacheHolder holder;
            // A new row is inflated only when nothing is recycled, and its name view is cached in
            // a holder kept in the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.topic_list_item, null);
                convertView.setPadding(convertView.getPaddingLeft(), 10, convertView.getPaddingRight(), 10);
                holder = new ChildViewCacheHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewCacheHolder) convertView.getTag();
            }
            holder.mNameTextView.setText(topic.name);
            // The listener is replaced on each call so a recycled row always sends the topic at
            // its current position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    msg.obj = topic;
                    handler.sendMessage(msg);
                }
            });

            // Applied again here so recycled rows also get 10 pixels of top and bottom padding.
            convertView.setPadding(convertView.getPaddingLeft(), 10, convertView.getPaddingRight(), 10);
            return convertView;
        }

        private class ChildViewCacheHolder {
            public TextView mNameTextView;

            public ChildViewCacheHolder(View rootView) {
                mNameTextView = (TextView) rootView.findViewById(R.id.name_view);
            }
        }
    }

    /**
     * Clears old results, adds the typed text wrapped in "#" as the first row (typing "cat" gives
     * "#cat#", selectable like any match), then starts a task numbered with the incremented
     * counter.
     */
    private void doSearchTask() {
        searchTopicAdapter.clear();
        Topic topic = new Topic();
        topic.name = "#" + keyword + "#";
        searchTopicAdapter.add(topic);

        SearchContactsTask searchTask = new SearchContactsTask();
        searchTask.index = ++serachTaskIndex;
        searchTask.execute();
    }

    /**
     * Runs one keyword search; the constructor runs on the main thread inside doSearchTask, so the
     * group snapshots it takes are not being changed by FetctTopicTask while they are copied.
     */
    class SearchContactsTask extends AsyncTask<String, Integer, ArrayList<Topic>> {

        private ArrayList<Topic> foundContacts;
        private ArrayList<Topic> hotTopics;
        private ArrayList<Topic> allTopics;

        private int index = 0;

        public SearchContactsTask() {
            foundContacts = new ArrayList<Topic>();
            // Copying lets doInBackground iterate without touching the adapter's live lists, which
            // onPostExecute of FetctTopicTask may change meanwhile; this assumes both groups
            // exist, as setupGroups ensures.
            hotTopics = new ArrayList<Topic>(mAdapter.mGroups.get(TOPIC_TYPE_HOT).mChild);
            allTopics = new ArrayList<Topic>(mAdapter.mGroups.get(TOPIC_TYPE_ALL).mChild);
        }

        @Override
        protected ArrayList<Topic> doInBackground(String... params) {

            // Only the hot and all groups are searched, never the recent group. This reads copies
            // of the groups' children taken on the main thread when the task was created.
            find(hotTopics, foundContacts);
            find(allTopics, foundContacts);

            return foundContacts;
        }

        /**
         * Case-sensitive substring test on each name, read against the keyword field at the moment
         * it runs; with keyword "ca", "vacation" matches and "Cat" does not, and a topic present
         * in both hot and all is added twice.
         */
        private void find(List<Topic> contacts, ArrayList<Topic> match) {

            for (int i = 0; i < contacts.size(); i++) {
                Topic topic = contacts.get(i);
                if (topic.name.indexOf(keyword) != -1 && !isLoadTip(topic.name)) {
                    match.add(topic);
                }
            }
        }

        /**
         * Status rows are recognised only by their text equalling one of the four label strings,
         * the same test the expandable adapter uses.
         */
        private boolean isLoadTip(String s) {
            return s.equals(getString(R.string.lable_loading)) || s.equals(getString(R.string.lable_load_failed)) || s.equals(getString(R.string.lable_load_click_more))
                    || s.equals(getString(R.string.lable_load_all));
        }

        @Override
        protected void onPostExecute(ArrayList<Topic> result) {
            super.onPostExecute(result);
            // only the latest search may fill the result list
            if (index == serachTaskIndex) {
                // Matches are appended after the "#keyword#" row that doSearchTask already placed
                // first.
                if (result != null)
                    for (int i = 0; i < result.size(); i++) {

                        searchTopicAdapter.add(result.get(i));
                    }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Adapter over the three GroupInfo groups; children are Topic objects, and in the hot and all
     * groups a child whose name equals a status label is drawn with a loading layout instead of
     * the topic layout.
     */
    public class ChooseTopicAdapter extends BaseExpandableListAdapter {
        private static final int CHILD_VIEW_TYPE_TOPIC = 0;
        private static final int CHILD_VIEW_TYPE_LOADTIP = 1;

        public List<GroupInfo> mGroups;
        public List<GroupInfo> buf = new ArrayList<GroupInfo>();

        public ChooseTopicAdapter() {
            mGroups = new ArrayList<GroupInfo>();
        }

        /**
         * Tells the list which recycled views fit a row; the test must stay the same as in
         * buildChildViewByTypeIfNoCache and getChildView, or a recycled status layout could be
         * handed to a topic row, whose holder lacks the fields it needs.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            if (groupPosition == TOPIC_TYPE_RECENT) {
                return CHILD_VIEW_TYPE_TOPIC;
            } else {
                String s = mGroups.get(groupPosition).getChild(childPosition).name;
                if (s.equals(getString(R.string.lable_loading)) || s.equals(getString(R.string.lable_load_failed)) || s.equals(getString(R.string.lable_load_click_more))
                        || s.equals(getString(R.string.lable_load_all))) {
                    return CHILD_VIEW_TYPE_LOADTIP;
                } else {
                    return CHILD_VIEW_TYPE_TOPIC;
                }
            }
        }

        @Override
        public int getChildTypeCount() {
            // Two types: plain topic rows and status rows.
            return 2;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).getChild(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is just the position, which is why hasStableIds reports false.
            return childPosition;
        }

        /**
         * Builds or reuses a child row, binds it through the holder that matches its layout, and
         * attaches a click action that depends on the group and whether the row is a status row.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final Topic topic = (Topic) getChild(groupPosition, childPosition);

            final int groupPositionFinal = groupPosition;
            final int childPositionFinal = childPosition;
            ChildViewCacheHolder holder;
            if (convertView == null) {
                // The layout and the holder fields cached below are chosen by the same
                // status-label test that getChildType applies.
                convertView = buildChildViewByTypeIfNoCache(groupPosition, childPosition);
                convertView.setPadding(convertView.getPaddingLeft(), 10, convertView.getPaddingRight(), 10);
                holder = new ChildViewCacheHolder();
                if (groupPosition == TOPIC_TYPE_RECENT) {
                    holder.cacheTopicViewHolder(convertView);
                } else {
                    if (topic.name.equals(getString(R.string.lable_loading)) || topic.name.equals(getString(R.string.lable_load_failed)) || topic.name.equals(getString(R.string.lable_load_click_more))
                            || topic.name.equals(getString(R.string.lable_load_all))) {
                        holder.cacheLoadTipViewHolder(convertView);
                    } else {
                        holder.cacheTopicViewHolder(convertView);
                    }
                }
                convertView.setTag(holder);
            } else {
                // The list recycles only views of the same child type, so this holder already has
                // the fields that match the row being bound.
                holder = (ChildViewCacheHolder) convertView.getTag();
            }
            if (groupPosition == TOPIC_TYPE_RECENT) {
                holder.attachToDocumentTopic(topic);
            } else {
                if (topic.name.equals(getString(R.string.lable_loading)) || topic.name.equals(getString(R.string.lable_load_failed)) || topic.name.equals(getString(R.string.lable_load_click_more))
                        || topic.name.equals(getString(R.string.lable_load_all))) {
                    holder.attachToDocumentLoadTip(topic);
                } else {
                    holder.attachToDocumentTopic(topic);
                }
            }
            // Recent rows and ordinary topics post a selection message; status rows can start
            // another page load.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (groupPositionFinal == TOPIC_TYPE_RECENT) {
                        Message msg = new Message();
                        msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                        msg.arg1 = groupPositionFinal;
                        msg.arg2 = childPositionFinal;
                        msg.obj = topic;
                        handler.sendMessage(msg);
                    } else {
                        if (topic.name.equals(getString(R.string.lable_loading)) || topic.name.equals(getString(R.string.lable_load_failed)) || topic.name.equals(getString(R.string.lable_load_click_more))
                                || topic.name.equals(getString(R.string.lable_load_all))) {
                            // Only the all group loads more on tap, and only when no fetch is in
                            // flight; status rows in the hot group ignore taps, so its list is
                            // never extended after the first load.
                            if (groupPositionFinal != TOPIC_TYPE_HOT && !mGroups.get(groupPositionFinal).mIsRequest) {
                                // Shows the loading text and spinner on the tapped row at once;
                                // notifyDataSetChanged in the task's onPostExecute rebinds it from
                                // the data later.
                                TextView tx = (TextView) v.findViewById(R.id.text_view);
                                ProgressBar p = (ProgressBar) v.findViewById(R.id.progressbar);
                                tx.setText(getString(R.string.lable_loading));
                                p.setVisibility(View.VISIBLE);
                                new FetctTopicTask().execute(groupPositionFinal);
                                // Set after execute but still safe from duplicates, since
                                // onPostExecute also runs on the main thread and cannot clear the
                                // flag before this click handler returns.
                                mGroups.get(groupPositionFinal).mIsRequest = true;
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                            msg.arg1 = groupPositionFinal;
                            msg.arg2 = childPositionFinal;
                            msg.obj = topic;
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Fills the recent group synchronously on the calling thread, then starts one background
         * load each for hot and all; each mIsRequest is raised first so a tap on the placeholder
         * "loading" row cannot start a second fetch.
         */
        public void getInitialContent() {
            ArrayList<Topic> buf = new ArrayList<Topic>();
            int result = VideoApplication.getInstance().httpService.recentTopics(TopicActivity.this, buf);
            // Topics are copied only when recentTopics returns a positive value; otherwise the
            // recent group stays empty.
            if (result > 0) {
                GroupInfo group = mAdapter.mGroups.get(TOPIC_TYPE_RECENT);
                for (int i = 0; i < buf.size(); i++) {
                    group.mChild.add(buf.get(i));
                }
            }
            mGroups.get(TOPIC_TYPE_HOT).mIsRequest = true;
            new FetctTopicTask().execute(TOPIC_TYPE_HOT);

            mGroups.get(TOPIC_TYPE_ALL).mIsRequest = true;
            new FetctTopicTask().execute(TOPIC_TYPE_ALL);
        }

        /**
         * Inflates the loading layout for status rows in the hot and all groups and the topic
         * layout for everything else; recent rows never use the loading layout.
         */
        private View buildChildViewByTypeIfNoCache(int groupPosition, int childPosition) {
            View contentView;
            if (groupPosition == TOPIC_TYPE_RECENT) {
                contentView = mInflater.inflate(R.layout.topic_list_item, null);
            } else {
                String s = mGroups.get(groupPosition).getChild(childPosition).name;
                if (s.equals(getString(R.string.lable_loading)) || s.equals(getString(R.string.lable_load_failed)) || s.equals(getString(R.string.lable_load_click_more))
                        || s.equals(getString(R.string.lable_load_all))) {
                    contentView = mInflater.inflate(R.layout.choose_friends_list_item_loading, null);
                } else {
                    contentView = mInflater.inflate(R.layout.topic_list_item, null);
                }
            }
            return contentView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroups.get(groupPosition).getChildSize();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group reports id 0; positions are used instead, as hasStableIds returns false.
            return 0;
        }

        public void addGroup(GroupInfo group) {
            mGroups.add(group);
        }

        /**
         * Group headers show only the group's name; mGroupIndicator is stored in GroupInfo but not
         * read here.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupInfo group = mGroups.get(groupPosition);
            GroupViewCacheHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.section_adapter_header, null);
                holder = new GroupViewCacheHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewCacheHolder) convertView.getTag();
            }
            holder.attachToDocument(group);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class GroupViewCacheHolder {
            public TextView mNameTextView;

            public GroupViewCacheHolder(View viewCache) {
                mNameTextView = (TextView) viewCache.findViewById(R.id.section_title);
            }

            public void attachToDocument(GroupInfo group) {
                mNameTextView.setText(group.mName);
            }
        }

        /**
         * One holder class serves both layouts: cacheTopicViewHolder fills only the name view and
         * leaves mProgressbar null, so attachToDocumentLoadTip may only be used on holders filled
         * by cacheLoadTipViewHolder.
         */
        private class ChildViewCacheHolder {
            public TextView mNameTextView;
            public ProgressBar mProgressbar;;

            public void attachToDocumentTopic(Topic topic) {
                mNameTextView.setText(topic.name);
            }

            /**
             * The spinner is visible only for the loading label; the failed, click-more and
             * load-all labels hide it.
             */
            public void attachToDocumentLoadTip(Topic topic) {
                mNameTextView.setText(topic.name);
                if (topic.name.equals(getString(R.string.lable_loading))) {
                    mProgressbar.setVisibility(View.VISIBLE);
                }
                if (topic.name.equals(getString(R.string.lable_load_failed))) {
                    mProgressbar.setVisibility(View.GONE);
                }
                if (topic.name.equals(getString(R.string.lable_load_click_more))) {
                    mProgressbar.setVisibility(View.GONE);
                }
                if (topic.name.equals(getString(R.string.lable_load_all))) {
                    mProgressbar.setVisibility(View.GONE);
                }
            }

            public void cacheTopicViewHolder(View rootView) {
                mNameTextView = (TextView) rootView.findViewById(R.id.name_view);
            }

            public void cacheLoadTipViewHolder(View rootView) {
                mNameTextView = (TextView) rootView.findViewById(R.id.text_view);
                mProgressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            }
        }
    }

    /**
     * Loads one page of topics for the group index passed to execute; doInBackground fills
     * topicBuf off the main thread, and onPostExecute updates that group's children on the main
     * thread, refreshes the list and finally clears mIsRequest.
     */
    private class FetctTopicTask extends AsyncTask<Integer, Integer, Integer> {
        private GroupInfo mGroup;
        /**
         * Replaced by the real index in doInBackground before onPostExecute reads it.
         */
        private int mGroupLocation = TOPIC_TYPE_RECENT;
        private ArrayList<Topic> topicBuf = new ArrayList<Topic>();

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only -1 counts as a failure; any other code, including 0 from the default branch, is
            // handled as success.
            if (result == -1) {
                onException();
            } else {
                onSuccess();
            }
            // Runs on both paths, so the hot and all groups always end with a fresh status row
            // after a load, replacing the one removed above.
            updateLoodTip(mGroupLocation);
            mAdapter.notifyDataSetChanged();
            // Cleared last, after the list already holds the new status row, so a tap can start
            // the next page only once this one is applied.
            mGroup.mIsRequest = false;
        }

        private void onSuccess() {
            if (mGroupLocation == TOPIC_TYPE_HOT || mGroupLocation == TOPIC_TYPE_ALL) {
                // Drops the trailing status row that setupGroups or an earlier updateLoodTip put
                // at the end; this expects the group to be non-empty.
                mAdapter.mGroups.get(mGroupLocation).mChild.remove(mAdapter.mGroups.get(mGroupLocation).mChild.size() - 1);
                if (topicBuf.size() > 0) {
                    // The page advances only when topics came back, so a tap after an empty page
                    // asks for the same page again.
                    mGroup.mCurpage++;
                }
                for (int i = 0; i < topicBuf.size(); i++) {
                    mGroup.add(topicBuf.get(i));
                }
            }
        }

        private void onException() {
            // The status row is removed even on failure; updateLoodTip then adds a new one from
            // the size of topicBuf.
            mAdapter.mGroups.get(mGroupLocation).mChild.remove(mAdapter.mGroups.get(mGroupLocation).mChild.size() - 1);
        }

        private void updateLoodTip(int type) {
            if (mGroupLocation == TOPIC_TYPE_HOT || mGroupLocation == TOPIC_TYPE_ALL) {
                Topic t = new Topic();
                // 20 matches the page size requested for the all group: a full page of 20 offers
                // "click more", while 13 shows the load-all label; the hot group asks for 10, so
                // it always ends with the load-all label.
                if (topicBuf.size() < 20) {
                    t.name = getString(R.string.lable_load_all);
                } else {
                    t.name = getString(R.string.lable_load_click_more);
                }
                mAdapter.mGroups.get(mGroupLocation).mChild.add(t);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a background thread and records which group it serves so onPostExecute can find
         * it; each task uses its own HttpService instance.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            int code = 0;
            mGroupLocation = params[0];
            mGroup = (GroupInfo) mAdapter.mGroups.get(mGroupLocation);
            HttpService httpClient = new HttpService();
            switch (params[0]) {
            case TOPIC_TYPE_HOT:
                code = httpClient.getHotTopics(10, topicBuf);
                break;

            case TOPIC_TYPE_ALL:
                // mCurpage starts at 1 and is raised only in onSuccess, so repeated taps walk
                // pages 1, 2, 3 and so on.
                code = httpClient.getAllTopics(mGroup.mCurpage, 20, topicBuf);
                break;
            default:
                break;
            }

            return code;
        }
    }

    /**
     * The order of the addGroup calls fixes each group's position, which must match the TOPIC_TYPE
     * constants; the hot and all groups get a "loading" placeholder that the first FetctTopicTask
     * result removes as their last row.
     */
    public void setupGroups() {
        addGroup(getString(R.string.lable_recent_topic), R.drawable.triangle_collapse);
        addGroup(getString(R.string.lable_hot_topic), R.drawable.triangle_collapse);
        addGroup(getString(R.string.lable_all_topic), R.drawable.triangle_collapse);
        Topic t = new Topic();
        t.name = getString(R.string.lable_loading);
        mAdapter.mGroups.get(TOPIC_TYPE_HOT).add(t);
        Topic t2 = new Topic();
        t2.name = getString(R.string.lable_loading);
        mAdapter.mGroups.get(TOPIC_TYPE_ALL).add(t2);
    }

    public void addGroup(String group, int groupIndicatorID) {
        GroupInfo g = new GroupInfo(group, groupIndicatorID);
        mAdapter.addGroup(g);
    }

    /**
     * Clearing the field fires afterTextChanged with empty text, which hides the result list and
     * shows the groups again.
     */
    public void onButtonClickResetKeyword(View view) {
        keywordEditor.setText("");
    }

    /**
     * One section of the expandable list: its child topics plus paging state for background loads;
     * mChild is public and is edited directly by the adapter and FetctTopicTask as well as through
     * these methods.
     */
    public static class GroupInfo {
        public List<Topic> mChild;
        public String mName;
        public int mGroupIndicator;
        public int mId;
        /**
         * Next page number requested for the all group, starting at 1.
         */
        public int mCurpage = 1;
        /**
         * True while a FetctTopicTask for this group is in flight; tap handlers check it to avoid
         * starting a second load.
         */
        public boolean mIsRequest;
        private boolean mIsFetchedInitialContent;

        public GroupInfo() {
            mChild = new ArrayList<Topic>();
            mCurpage = 1;
            mIsRequest = false;
            mIsFetchedInitialContent = false;
        }

        public GroupInfo(String name, int groupIndicator) {
            mName = name;
            mGroupIndicator = groupIndicator;
            mChild = new ArrayList<Topic>();
            mCurpage = 1;
            mIsRequest = false;
            mIsFetchedInitialContent = false;
        }

        public void add(Topic t) {
            mChild.add(t);
        }

        public void add(Topic t, int index) {
            mChild.add(index, t);
        }

        public void remove(Topic t) {
            mChild.remove(t);
        }

        public void remove(int location) {
            mChild.remove(location);
        }

        public void removeAll() {
            mChild.clear();
        }

        public int getChildSize() {
            return mChild.size();
        }

        /**
         * Delegates to List.get, so an out-of-range location throws IndexOutOfBoundsException.
         */
        public Topic getChild(int location) {
            return mChild.get(location);
        }

        public List<Topic> getChilds() {
            return mChild;
        }

        /**
         * Replaces the list reference itself; copies already taken by a running SearchContactsTask
         * keep the old contents.
         */
        public void setChilds(List<Topic> child) {
            this.mChild = child;
        }

        public String getGroupName() {
            return mName;
        }
    }

}
