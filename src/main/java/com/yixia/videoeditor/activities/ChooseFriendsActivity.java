/*
 * Lets the user pick contacts to mention, either from an expandable list of four contact groups or
 * from a keyword search list that replaces it while text is typed. The recent group is filled once
 * from local storage. The other groups fetch pages of 20 through FetctContactTask on first
 * expansion, and each keeps one trailing tip row (loading, click for more, all loaded, failed)
 * that every fetch removes and re-adds after appending its friends. Tapping a friend row flips
 * Friend.isChecked and posts the friend to the handler, which adds or removes a name chip and
 * keeps mSelectedContacts and mSelectedContactViews in step. The title button stores the selection
 * as recent contacts and returns it under "checkedFriends", while search tasks carry an index so
 * only the newest search's results reach the list.
 */
package com.yixia.videoeditor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ToggleButtonLand;
import com.yixia.videoeditor.json.JsonUtils;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.ListExt;
import com.yixia.videoeditor.util.Utils;
import com.yixia.videoeditor.views.AutoWrapLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒好友
 */
public class ChooseFriendsActivity extends SignInBaseActivity {
    /**
     * Group positions. They must match the order in which setupGroups adds the groups, because the
     * listeners, the adapter and FetctContactTask all compare positions with these values.
     */
    private static final int CONTACT_TYPE_RECENT = 0;
    private static final int CONTACT_TYPE_YIXIA = 1;
    private static final int CONTACT_TYPE_SINA = 2;
    private static final int CONTACT_TYPE_TECENT = 3;

    /**
     * Message code posted by every row tap that toggles a friend. The handler reads only the
     * Friend in msg.obj, not the arg fields.
     */
    private static final int HANDLE_MSG_ON_CLICKED_CHILD_VIEW = 10;
    private static final int HANDLE_MSG_FORCE_EXPAND_GROUP = 12;

    private VideoApplication videoApplication;
    private ExpandableListView mExpandableListView;
    private LayoutInflater mInflater;
    private AutoWrapLayout mSelecedContactWrapper;
    private ChooseFriendsAdapter mAdapter;

    private EditText keywordEditor;
    private ListView mResultListView;
    private SearchResultAdapter searchFriendsAdapter;
    /**
     * Text of the search box when it was last non-empty. SearchContactsTask reads this field when
     * its background work starts, not when the task is created, so a task searches whatever was
     * typed most recently.
     */
    protected String keyword;

    // 已经选择了的联系人的列表
    private ArrayList<TextView> mSelectedContactViews = new ArrayList<TextView>();
    /**
     * Sequence number of the newest search. Each doSearchTask call increments it and hands the
     * value to its task, and a finished task shows results only if its number still matches.
     */
    private int serachTaskIndex = 0;

    /**
     * Data behind one expandable group: its rows, its paging position and its fetch flags. The
     * adapter reads these objects directly and FetctContactTask changes them.
     */
    public static class GroupInfo {
        public String mName; // 分组的名称
        public int mGroupIndicator;// 分组的图标
        public List<Friend> mChild;
        public int mId; // 分组Id
        /**
         * Page to request next, starting at 1. It advances only after a fetch that returned at
         * least one friend, so a failed or empty fetch asks for the same page again.
         */
        public int mCurpage = 1;

        /**
         * Set when a tap on a tip row starts a fetch, and cleared when any fetch finishes. While
         * it is true, further tip-row taps and the expand path do not start another task.
         */
        public boolean mIsRequest; // 是否请求中

        // 是否获取了初始化内容，比如“xxx更多”
        private boolean mIsFetchedInitialContent;

        public GroupInfo() {
            mChild = new ArrayList<Friend>();
            mCurpage = 1;
            mIsRequest = false;
            mIsFetchedInitialContent = false;
        }

        public GroupInfo(String name, int groupIndicator) {
            mName = name;
            mGroupIndicator = groupIndicator;
            mChild = new ArrayList<Friend>();
            mCurpage = 1;
            mIsRequest = false;
            mIsFetchedInitialContent = false;
        }

        public void add(Friend f) {
            mChild.add(f);
        }

        /**
         * Inserts at index and shifts later rows down. Index must lie between 0 and the current
         * size, or List.add throws.
         */
        public void add(Friend f, int index) {
            mChild.add(index, f);
        }

        public void remove(Friend f) {
            mChild.remove(f);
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

        public Friend getChild(int location) {
            return mChild.get(location);
        }

        public List<Friend> getChilds() {
            return mChild;
        }

        /**
         * Keeps the given list itself rather than a copy, so later adds and removes also change
         * the caller's list.
         */
        public void setChilds(List<Friend> child) {
            mChild = child;
        }

        public String getGroupName() {
            return mName;
        }
    }

    /**
     * Selected friends, kept in the same order as mSelectedContactViews because addContact appends
     * to both together. This list is what the result intent carries.
     */
    private ArrayList<Friend> mSelectedContacts = new ArrayList<Friend>();

    private int mLastClickGroupPosition = 0;

    // Handler asynchronous message handling
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case HANDLE_MSG_ON_CLICKED_CHILD_VIEW:
                final Friend contact = (Friend) msg.obj;
                // removeContact hides the chip area when the last chip goes, so the first new
                // selection must make it visible again.
                if (!mSelecedContactWrapper.isShown()) {
                    mSelecedContactWrapper.setVisibility(View.VISIBLE);
                }
                // The click listener has already flipped isChecked before posting, so this reads
                // the new state: checked adds a chip, unchecked removes one.
                if (contact.isChecked) {
                    // Once anything is selected, the title button shows the OK icon instead of the
                    // back icon.
                    addContact(contact);

                    ((ImageView) findViewById(R.id.qa_bar_menu)).setImageResource(R.drawable.icon_ok_new);
                } else {
                    removeContact(contact);

                    // The back icon returns only when no chips remain. For example, selecting A
                    // and B and then unchecking A keeps the OK icon.
                    if (mSelectedContactViews.size() == 0) {
                        ((ImageView) findViewById(R.id.qa_bar_menu)).setImageResource(R.drawable.icon_back_new);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_friends_activity);
        initTitlebar();

        videoApplication = VideoApplication.getInstance();

        mInflater = LayoutInflater.from(this);
        mSelecedContactWrapper = (AutoWrapLayout) findViewById(R.id.auto_wrap_layout);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        mResultListView = (ListView) findViewById(R.id.result_list_view);

        mAdapter = new ChooseFriendsAdapter();
        searchFriendsAdapter = new SearchResultAdapter(this, new ArrayList<Friend>());
        mResultListView.setAdapter(searchFriendsAdapter);

        // Registered before the adapter is set and group 0 is expanded, so that first expansion
        // goes through onGroupExpand and gets the expanded indicator.
        registerListenersForExpandableListView();

        mExpandableListView.setAdapter(mAdapter);
        // Adds the four groups in the order the position constants assume.
        setupGroups();

        // Reads group 0, so it has to follow setupGroups.
        loadRecentContacts();

        // Opens the recent group. Its expand branch only switches the indicator and starts no
        // fetch.
        mExpandableListView.expandGroup(0);

        keywordEditor = (EditText) findViewById(R.id.keyword_editor);
        keywordEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every change that leaves text starts a new search and swaps the group list for
                // the result list. An empty box brings the group list back, and searches still
                // running finish against the hidden result list.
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

    private void doSearchTask() {
        searchFriendsAdapter.clear();
        Friend resultUser = new Friend();
        resultUser.name = "@" + keyword;
        resultUser.icon = null;
        searchFriendsAdapter.add(resultUser);

        SearchContactsTask searchTask = new SearchContactsTask();
        searchTask.index = ++serachTaskIndex;
        searchTask.execute();
    }

    /**
     * Fills the recent group from locally saved contacts, and a null list leaves the group empty.
     * It runs only from onCreate, so contacts saved later appear only when the screen is opened
     * again.
     */
    private void loadRecentContacts() {
        GroupInfo group = mAdapter.mGroups.get(0);
        HttpService httpService = new HttpService();
        ArrayList<Friend> recentFriendsFromLocal = httpService.recentAtFriends(this);

        if (recentFriendsFromLocal != null) {
            for (int i = 0; i < recentFriendsFromLocal.size(); i++) {
                group.add(recentFriendsFromLocal.get(i));
            }
        }

    }

    private void registerListenersForExpandableListView() {
        mExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mAdapter.mGroups.get(groupPosition).getChildSize() > 1) {
                }
                // Returning false leaves expand and collapse to the list itself, which then calls
                // the expand or collapse listener below.
                return false;
            }
        });

        mExpandableListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

        });

        mExpandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {

            // Chooses what expanding a group does. The recent group only flips its indicator. The
            // Sina or Tencent group, when the user has no such binding, starts a sign-in flow
            // instead and neither fetches nor flips the indicator. Any other expansion flips the
            // indicator and, the first time only, appends a loading tip row and starts a fetch.
            // For example, the first expansion of group 1 turns its rows from [] into [loading],
            // and the task later replaces that row with up to 20 friends plus a new tip.
            @Override
            public void onGroupExpand(int groupPosition) {
                mLastClickGroupPosition = groupPosition;

                if (groupPosition == CONTACT_TYPE_RECENT) {
                    mAdapter.mGroups.get(groupPosition).mGroupIndicator = R.drawable.triangle_expand;
                } else if (groupPosition == CONTACT_TYPE_SINA && !videoApplication.user.isSina) {
                    // onCallbackResult sets user.isSina after a result carrying a Sina token, so
                    // the next expansion of this group takes the fetch branch.
                    loginForSina(1);
                } else if (groupPosition == CONTACT_TYPE_TECENT && !videoApplication.user.isQq) {
                    Intent intent = new Intent(ChooseFriendsActivity.this, TencentOauthSns.class);
                    // Request code 1 is the one onActivityResult checks for this flow.
                    startActivityForResult(intent, 1);
                } else {
                    mAdapter.mGroups.get(groupPosition).mGroupIndicator = R.drawable.triangle_expand;

                    final GroupInfo group = mAdapter.mGroups.get(groupPosition);
                    if (!group.mIsFetchedInitialContent) {
                        // 可以显示“xxx更多”
                        final Friend f = new Friend();
                        f.name = getString(R.string.lable_loading);
                        group.add(f);
                        group.mIsFetchedInitialContent = true;
                        mAdapter.notifyDataSetChanged();
                        // A fetch is started only when no other fetch for this group is marked as
                        // running.
                        if (!group.mIsRequest)
                            new FetctContactTask().execute(groupPosition);
                    }
                }
            }
        });

        mExpandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {
                // Only the indicator changes; the loaded rows stay in the group.
                mAdapter.mGroups.get(groupPosition).mGroupIndicator = R.drawable.triangle_collapse;
            }
        });

    }

    /**
     * Sets up the title bar. The right-hand button starts with the back icon and always finishes
     * through onButtonClickedOk, whether or not anything is selected. The refresh button starts
     * RefreshFollowersTask behind a progress dialog.
     */
    private void initTitlebar() {
        TextView text = (TextView) findViewById(R.id.page_title_text);
        text.setText(getString(R.string.activity_title_contact));
        text.setVisibility(View.VISIBLE);

        ImageView okButton = (ImageView) findViewById(R.id.qa_bar_menu);
        okButton.setImageResource(R.drawable.icon_back_new);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClickedOk();

            }
        });

        ImageView imgBtn_refresh = (ImageView) findViewById(R.id.qa_bar_friends);
        imgBtn_refresh.setImageResource(R.drawable.cover_refresh);
        imgBtn_refresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isRefreshing blocks a second refresh until the running task's onPostExecute
                // clears it.
                if (!isRefreshing) {
                    progressDlgRefresh.show();
                    isRefreshing = true;
                    new RefreshFollowersTask().execute();
                }
            }
        });
        imgBtn_refresh.setVisibility(View.VISIBLE);

        // Created after the listener is attached, but the listener reads it only when tapped, by
        // which time this line has run.
        progressDlgRefresh = new ProgressDialog(this);
        progressDlgRefresh.setMessage(getString(R.string.refreshing_dlg_msg));
    }

    /**
     * Saves each selected friend as a recent contact, then returns the list as the result and
     * closes. With nothing selected it still returns RESULT_OK with an empty list.
     */
    public void onButtonClickedOk() {
        // 保存到本地最近@的人
        HttpService httpService = new HttpService();
        for (int i = 0; i < mSelectedContacts.size(); i++) {
            Friend contact = mSelectedContacts.get(i);
            httpService.saveRecentAtFriends(this, contact);
        }

        Intent it = new Intent();
        // The ArrayList goes in as a Serializable extra, and callers read it back under the key
        // "checkedFriends".
        it.putExtra("checkedFriends", mSelectedContacts);
        setResult(RESULT_OK, it);
        this.finish();
    }

    /**
     * Adds a chip for the friend and appends the friend to both selection lists. The duplicate
     * check compares object identity, so the same Friend object is never added twice, while a
     * different object with the same name is added as a second chip.
     */
    private void addContact(Friend contact) {
        // double check contact has not been added before adding an selected contact
        for (int j = 0; j < mSelectedContacts.size(); j++) {
            Friend contact2 = mSelectedContacts.get(j);
            if (contact2 == contact) {
                return;
            }
        }

        TextView tvContact = new TextView(this);
        tvContact.setBackgroundResource(R.drawable.selected_contact_wrapper);
        tvContact.setText(contact.name);
        // The name doubles as the chip's tag, and removeContact finds chips by comparing this tag
        // with the friend's name.
        tvContact.setTag(contact.name);
        tvContact.setTextColor(Color.parseColor("#000000"));

        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSelecedContactWrapper.addView(tvContact, lp);
        mSelectedContactViews.add(tvContact);
        mSelectedContacts.add(contact);

        // Asks the wrapping layout to lay out again so the new chip gets placed.
        mSelecedContactWrapper.requestLayout();
    }

    /**
     * Removes the first chip whose tag equals the friend's name, removes the friend from
     * mSelectedContacts by equals, and hides the chip area once no chips remain. A friend with no
     * matching chip changes nothing.
     */
    private void removeContact(Friend contact) {
        for (int i = 0; i < mSelectedContactViews.size(); i++) {
            TextView tv = mSelectedContactViews.get(i);
            String tag = (String) tv.getTag();
            if (tag.equals(contact.name)) {
                mSelecedContactWrapper.removeView(tv);
                mSelectedContactViews.remove(i);
                mSelectedContacts.remove(contact);

                if (mSelectedContactViews.size() == 0) {
                    mSelecedContactWrapper.setVisibility(View.GONE);
                }

                // Stops after one removal, since the index loop would otherwise continue over a
                // list that just shrank.
                break;
            }
        }
    }

    /**
     * Group order here defines positions 0 to 3 as recent, yixia, Sina and Tencent, matching the
     * CONTACT_TYPE constants.
     */
    public void setupGroups() {
        addGroup(getString(R.string.lable_recent_contact), R.drawable.triangle_collapse);
        addGroup(getString(R.string.lable_yixia_contact), R.drawable.triangle_collapse);
        addGroup(getString(R.string.lable_sina_contact), R.drawable.triangle_collapse);
        addGroup(getString(R.string.lable_tencent_contact), R.drawable.triangle_collapse);
    }

    /**
     * groupIntroId is the initial indicator drawable, and every group here starts with the
     * collapsed one.
     */
    public void addGroup(String name, int groupIntroId) {
        final GroupInfo group = new GroupInfo(name, groupIntroId);
        mAdapter.addGroup(group);
    }

    /**
     * Exposes mGroups to the ExpandableListView. Friend rows and tip rows share the Friend type
     * and are told apart only by name: a row whose name equals one of the four tip strings is a
     * tip, except in the recent group, which never has tips. getChildType,
     * buildChildViewByTypeIfNoCache, getChildView and the row click listener all repeat this name
     * test, so a new tip string has to be added to each of them.
     */
    public class ChooseFriendsAdapter extends BaseExpandableListAdapter {

        private static final int CHILD_VIEW_TYPE_FRIEND = 0;
        private static final int CHILD_VIEW_TYPE_LOADTIP = 1;

        public List<GroupInfo> mGroups = new ArrayList<GroupInfo>();
        public List<GroupInfo> buf = new ArrayList<GroupInfo>();

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            boolean isTipType = false;

            if (groupPosition == CONTACT_TYPE_RECENT) {
                isTipType = false;
            } else {
                Friend f = mGroups.get(groupPosition).getChild(childPosition);
                if (f.name.equals(getString(R.string.lable_loading))
                        || f.name.equals(getString(R.string.lable_load_failed))
                        || f.name.equals(getString(R.string.lable_load_click_more))
                        || f.name.equals(getString(R.string.lable_load_all))) {
                    isTipType = true;
                } else {
                    isTipType = false;
                }
            }

            return isTipType ? CHILD_VIEW_TYPE_LOADTIP : CHILD_VIEW_TYPE_FRIEND;
        }

        @Override
        public int getChildTypeCount() {
            // Must equal the number of distinct values getChildType returns, which are 0 and 1.
            return 2;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).getChild(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Position-based ids. hasStableIds returns false, so the list does not rely on them
            // across data changes.
            return childPosition;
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
            // Every group reports id 0. hasStableIds is false, so the list does not use group ids
            // to track groups.
            return 0;
        }

        /**
         * Appends the given groups after the existing ones; an empty list adds nothing.
         */
        public void setupGroups(List<GroupInfo> groups) {
            int couont = groups.size();
            if (couont > 0) {
                for (int i = 0; i < couont; i++)
                    mGroups.add(groups.get(i));
            }
        }

        public void addGroup(GroupInfo group) {
            mGroups.add(group);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewCacheHolder groupCacheViewHold = null;
            final GroupInfo group = mGroups.get(groupPosition);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.group_view, null);

                groupCacheViewHold = new GroupViewCacheHolder(convertView);
                convertView.setTag(groupCacheViewHold);
            } else {
                groupCacheViewHold = (GroupViewCacheHolder) convertView.getTag();
            }

            groupCacheViewHold.attachToDocument(group);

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

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            ChildViewCacheHolder childViewHolder = null;
            final Friend friend = (Friend) getChild(groupPosition, childPosition);
            final int groupPositionFinal = groupPosition;
            final int childPositionFinal = childPosition;

            if (convertView == null) {
                // A fresh view is inflated, and its holder is filled with the fields of that
                // layout only (friend fields or tip fields), using the same name test as
                // getChildType.
                convertView = buildChildViewByTypeIfNoCache(groupPosition, childPosition);
                if (convertView != null) {
                    childViewHolder = new ChildViewCacheHolder();
                    if (groupPosition == CONTACT_TYPE_RECENT) {
                        childViewHolder.cacheFriendViewHolder(convertView);
                    } else if (friend.name.equals(getString(R.string.lable_loading))
                            || friend.name.equals(getString(R.string.lable_load_failed))
                            || friend.name.equals(getString(R.string.lable_load_click_more))
                            || friend.name.equals(getString(R.string.lable_load_all))) {
                        childViewHolder.cacheLoadTipViewHolder(convertView);
                    } else {
                        childViewHolder.cacheFriendViewHolder(convertView);
                    }
                    convertView.setTag(childViewHolder);
                }
            } else {
                childViewHolder = (ChildViewCacheHolder) convertView.getTag();
            }

            if (groupPosition == CONTACT_TYPE_RECENT) {
                childViewHolder.attachToDocumentFriend(friend);
                // The button is shown only while the friend is checked (see
                // attachToDocumentFriend). A tap flips isChecked, hides or shows the button to
                // match, and posts the friend to the handler.
                childViewHolder.mInviteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (friend.isChecked) {
                            friend.isChecked = false;
                            v.setVisibility(View.GONE);
                        } else {
                            friend.isChecked = true;
                            v.setVisibility(View.VISIBLE);

                        }

                        final Message msg = new Message();
                        msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                        msg.arg1 = groupPositionFinal;
                        msg.arg2 = childPositionFinal;
                        msg.obj = friend;
                        // Stores on the Friend itself where it was shown. The handler does not
                        // read these fields.
                        friend.groupPostion = groupPositionFinal;
                        friend.postionInGroup = childPositionFinal;
                        handler.sendMessage(msg);
                    }

                });
            } else if (friend.name.equals(getString(R.string.lable_loading))
                    || friend.name.equals(getString(R.string.lable_load_failed))
                    || friend.name.equals(getString(R.string.lable_load_click_more))
                    || friend.name.equals(getString(R.string.lable_load_all))) {
                childViewHolder.attachToDocumentLoadTip(friend);
            } else {
                childViewHolder.attachToDocumentFriend(friend);
                childViewHolder.mInviteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (friend.isChecked) {
                            friend.isChecked = false;
                            v.setVisibility(View.GONE);
                        } else {
                            friend.isChecked = true;
                            v.setVisibility(View.VISIBLE);
                        }

                        final Message msg = new Message();
                        msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                        msg.arg1 = groupPositionFinal;
                        msg.arg2 = childPositionFinal;
                        msg.obj = friend;
                        friend.groupPostion = groupPositionFinal;
                        friend.postionInGroup = childPositionFinal;
                        handler.sendMessage(msg);
                    }

                });
            }

            // Row taps. Friend rows toggle exactly like the invite button. A click-for-more or
            // failed tip starts the next page fetch unless one is already running. Loading and
            // all-loaded tips do nothing.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupPositionFinal == CONTACT_TYPE_RECENT) {
                        if (friend.isChecked) {
                            friend.isChecked = false;
                            ChildViewCacheHolder holder = (ChildViewCacheHolder) v.getTag();
                            holder.mInviteButton.setVisibility(View.GONE);
                        } else {
                            friend.isChecked = true;
                            ChildViewCacheHolder holder = (ChildViewCacheHolder) v.getTag();
                            holder.mInviteButton.setVisibility(View.VISIBLE);

                        }

                        final Message msg = new Message();
                        msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                        msg.arg1 = groupPositionFinal;
                        msg.arg2 = childPositionFinal;
                        msg.obj = friend;
                        friend.groupPostion = groupPositionFinal;
                        friend.postionInGroup = childPositionFinal;
                        handler.sendMessage(msg);
                    } else if (!friend.name.equals(getString(R.string.lable_loading))
                            && !friend.name.equals(getString(R.string.lable_load_failed))
                            && !friend.name.equals(getString(R.string.lable_load_click_more))
                            && !friend.name.equals(getString(R.string.lable_load_all))) {
                        if (friend.isChecked) {
                            friend.isChecked = false;
                            ChildViewCacheHolder holder = (ChildViewCacheHolder) v.getTag();
                            holder.mInviteButton.setVisibility(View.GONE);
                        } else {
                            friend.isChecked = true;
                            ChildViewCacheHolder holder = (ChildViewCacheHolder) v.getTag();
                            holder.mInviteButton.setVisibility(View.VISIBLE);
                        }

                        final Message msg = new Message();
                        msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                        msg.arg1 = groupPositionFinal;
                        msg.arg2 = childPositionFinal;
                        msg.obj = friend;
                        friend.groupPostion = groupPositionFinal;
                        friend.postionInGroup = childPositionFinal;
                        handler.sendMessage(msg);
                    } else if ((friend.name.equals(getString(R.string.lable_load_click_more))
                            || friend.name.equals(getString(R.string.lable_load_failed))) && !mGroups.get(groupPositionFinal).mIsRequest) {
                        TextView textview = (TextView) v.findViewById(R.id.text_view);
                        ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
                        textview.setText(getString(R.string.lable_loading));
                        progressbar.setVisibility(View.VISIBLE);
                        // Set before the task starts, so a second tap while it runs is ignored.
                        mGroups.get(groupPositionFinal).mIsRequest = true;
                        new FetctContactTask().execute(groupPositionFinal);
                    }
                }
            });

            return convertView;
        }

        /**
         * Inflates the friend layout for the recent group and for named friends, and the loading
         * layout for tip rows, mirroring getChildType.
         */
        private View buildChildViewByTypeIfNoCache(int groupPosition, int childPosition) {
            View convertView = null;
            if (groupPosition == CONTACT_TYPE_RECENT) {
                convertView = mInflater.inflate(R.layout.choose_friends_list_item_child, null);
            } else {
                Friend f = mGroups.get(groupPosition).getChild(childPosition);
                if (f.name.equals(getString(R.string.lable_loading))
                        || f.name.equals(getString(R.string.lable_load_failed))
                        || f.name.equals(getString(R.string.lable_load_click_more))
                        || f.name.equals(getString(R.string.lable_load_all))) {
                    convertView = mInflater.inflate(R.layout.choose_friends_list_item_loading, null);
                } else {
                    convertView = mInflater.inflate(R.layout.choose_friends_list_item_child, null);
                }
            }

            return convertView;
        }

        /**
         * Caches the group row's name and indicator views so binding does not search the view tree
         * again.
         */
        private class GroupViewCacheHolder {
            public TextView mNameTextView;
            public ImageView mGroupIndicator;

            public GroupViewCacheHolder(View viewCache) {
                mNameTextView = (TextView) viewCache.findViewById(R.id.name);
                mGroupIndicator = (ImageView) viewCache.findViewById(R.id.group_indicator);
            }

            public void attachToDocument(GroupInfo group) {
                mNameTextView.setText(group.mName);
                mGroupIndicator.setBackgroundResource(group.mGroupIndicator);
            }
        }

        /**
         * Serves both child layouts. Only the fields found by whichever cache method was called
         * are set, and the others stay null. That is why a holder is only ever bound with the
         * matching attach method.
         */
        private class ChildViewCacheHolder {
            public ImageView mPhotoView;
            public TextView mNameTextView;
            public Button mInviteButton;
            public ProgressBar mProgressbar;

            public ChildViewCacheHolder() {

            }

            /**
             * Shows the name and loads the avatar when an icon is present; otherwise the photo
             * view is left as it was. The invite button is shown only for checked friends, so
             * recycled rows reflect the current selection.
             */
            public void attachToDocumentFriend(Friend friend) {
                mNameTextView.setText(friend.name);
                if (friend.icon != null) {
                    videoApplication.loadHeaderImage(ChooseFriendsActivity.this, friend.icon, mPhotoView);
                }

                if (friend.isChecked) {
                    mInviteButton.setVisibility(View.VISIBLE);
                } else {
                    mInviteButton.setVisibility(View.GONE);
                }
            }

            /**
             * The spinner is shown only for the loading tip and hidden for the other three tip
             * texts. Any other name leaves it as it was.
             */
            public void attachToDocumentLoadTip(Friend friend) {
                mNameTextView.setText(friend.name);

                if (friend.name.equals(getString(R.string.lable_loading))) {
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                if (friend.name.equals(getString(R.string.lable_load_failed))) {
                    mProgressbar.setVisibility(View.GONE);
                }

                if (friend.name.equals(getString(R.string.lable_load_click_more))) {
                    mProgressbar.setVisibility(View.GONE);
                }

                if (friend.name.equals(getString(R.string.lable_load_all))) {
                    mProgressbar.setVisibility(View.GONE);
                }
            }

            public void cacheFriendViewHolder(View rootView) {
                mPhotoView = (ImageView) rootView.findViewById(R.id.friend_picture);
                mNameTextView = (TextView) rootView.findViewById(R.id.friend_name);
                mInviteButton = (Button) rootView.findViewById(R.id.invite_friend_button);
            }

            public void cacheLoadTipViewHolder(View rootView) {
                mNameTextView = (TextView) rootView.findViewById(R.id.text_view);
                mProgressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            }
        }
    }

    /**
     * Clearing the box fires afterTextChanged with empty text, which hides the result list and
     * shows the groups again.
     */
    public void onButtonClickResetKeyword(View v) {
        keywordEditor.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            switch (resultCode) {
            case RESULT_OK:
                break;
            }
        }

        if (requestCode == 1) {
            ToggleButtonLand button = (ToggleButtonLand) findViewById(R.id.accout_build_tencent_btn);
            switch (resultCode) {
            case RESULT_OK:
                break;
            }
        }
    }

    /**
     * Same steps as the fetch branch of the expand listener. On a group's first request it adds a
     * loading tip row, marks the group as fetched, refreshes the list and starts a fetch unless
     * one is marked as running.
     */
    private void fetchInitialContactByGroupPosition(int groupPosition) {
        if (!mAdapter.mGroups.get(groupPosition).mIsFetchedInitialContent) {
            // 可以显示“xxx更多”
            final Friend f = new Friend();
            f.name = getString(R.string.lable_loading);
            mAdapter.mGroups.get(groupPosition).add(f);
            mAdapter.mGroups.get(groupPosition).mIsFetchedInitialContent = true;
            mAdapter.notifyDataSetChanged();
            if (!mAdapter.mGroups.get(groupPosition).mIsRequest)
                new FetctContactTask().execute(groupPosition);
        }
    }

    /**
     * Loads one page of contacts for the group position passed to execute. doInBackground picks
     * the source by position. onPostExecute runs on the main thread: it drops the group's last row
     * (the tip added before the fetch), appends the new friends and adds a new tip. The group must
     * therefore end with a tip row whenever this task is started.
     */
    private class FetctContactTask extends AsyncTask<Integer, Integer, Integer> {
        private GroupInfo mGroup;
        private int mGroupLocation = 0;
        private ArrayList<Friend> friendsBuf = new ArrayList<Friend>();
        /**
         * Page result for the yixia group. Its total field decides whether more pages remain.
         */
        private ListExt<Friend> friendsBufEx;

        @Override
        protected Integer doInBackground(Integer... arg0) {

            int resultCode = 0;

            // The group is looked up once here and kept in mGroup. onPostExecute uses both mGroup
            // and a fresh lookup by mGroupLocation, which refer to the same object while mGroups
            // is unchanged.
            mGroupLocation = arg0[0];
            mGroup = mAdapter.mGroups.get(mGroupLocation);
            HttpService httpClient = new HttpService();

            switch (arg0[0]) {
            case CONTACT_TYPE_YIXIA:
                // Requests page mCurpage with 20 per page, and a null result is reported as -1.
                friendsBufEx = httpClient.followFromNetwork2(mGroup.mCurpage, 20, videoApplication.user.suid,
                        videoApplication.user.token);
                if (friendsBufEx == null) {
                    resultCode = -1;
                } else {
                    resultCode = 0;
                }

                break;
            case CONTACT_TYPE_SINA:
                // Sina and Tencent use snsFriends, which fills friendsBuf and returns a status
                // that becomes the task result. They pass 3 and 2 respectively as the last int
                // before the buffer, and updateLoodTip treats a negative status as failure.
                resultCode = httpClient.snsFriends(videoApplication.user.token, mGroup.mCurpage, 20, 3, friendsBuf);
                break;
            case CONTACT_TYPE_TECENT:
                resultCode = httpClient.snsFriends(videoApplication.user.token, mGroup.mCurpage, 20, 2, friendsBuf);
                break;
            default:
                break;
            }

            return resultCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Removes the tip row that ended the group before the fetch. This must happen before
            // new friends are appended, so they land ahead of the new tip.
            mAdapter.mGroups.get(mGroupLocation).mChild.remove(mAdapter.mGroups.get(mGroupLocation).mChild.size() - 1);

            // Only -1 gets the error toast; any other result runs onSuccess. updateLoodTip still
            // shows the failed tip for every negative result.
            if (result == -1) {
                onException();
            } else {
                onSuccess();
            }

            // Update load failed/click more tip
            updateLoodTip(result);

            mAdapter.notifyDataSetChanged();
            // Cleared after the list refresh, so tip-row taps can start the next page.
            mGroup.mIsRequest = false;
        }

        /**
         * Appends the fetched friends, stamps each with the group position, and advances the page
         * only if the page was non-empty. For the yixia group friendsBufEx is non-null here,
         * because a null result produced -1 and onException ran instead.
         */
        private void onSuccess() {
            if (mGroupLocation == CONTACT_TYPE_SINA || mGroupLocation == CONTACT_TYPE_TECENT) {
                if (friendsBuf.size() > 0) {
                    mGroup.mCurpage++;
                }

                for (int i = 0; i < friendsBuf.size(); i++)  {
                    Friend f = friendsBuf.get(i);
                    f.groupPostion = mGroupLocation;
                    mGroup.add(friendsBuf.get(i));
                }
            }

            if (mGroupLocation == CONTACT_TYPE_YIXIA) {
                if (friendsBufEx.size() > 0) {
                    mGroup.mCurpage++;
                }

                for (int i = 0; i < friendsBufEx.size(); i++){
                    Friend f = friendsBufEx.get(i);
                    f.groupPostion = mGroupLocation;
                    mGroup.add(friendsBufEx.get(i));
                }
            }
        }

        /**
         * Toasts the last JSON error text if there is one. Otherwise the failure shows only as the
         * failed tip row.
         */
        private void onException() {
            if (JsonUtils.lastError != null && JsonUtils.lastError.length() != 0)
                Toast.makeText(ChooseFriendsActivity.this, JsonUtils.lastError, Toast.LENGTH_SHORT).show();
        }

        /**
         * Appends the new tip. For non-negative results, Sina and Tencent show all-loaded after an
         * empty page and click-for-more otherwise. Yixia compares the rows now in the group (tip
         * already removed) with the server total: with a total of 45, 20 or 40 rows give
         * click-for-more and 45 rows give all-loaded. Negative results show the failed tip, which
         * can be tapped to retry the same page.
         */
        private void updateLoodTip(int result) {
            Friend f = new Friend();
            if (result >= 0) {
                if (mGroupLocation == CONTACT_TYPE_SINA || mGroupLocation == CONTACT_TYPE_TECENT) {
                    if (friendsBuf.size() == 0) {
                        f.name = getString(R.string.lable_load_all);
                    } else {
                        f.name = getString(R.string.lable_load_click_more);
                    }
                }

                if (mGroupLocation == CONTACT_TYPE_YIXIA) {
                    if (mGroup.getChildSize() < friendsBufEx.total) {
                        f.name = getString(R.string.lable_load_click_more);
                    } else {
                        f.name = getString(R.string.lable_load_all);
                    }
                }
            } else {
                f.name = getString(R.string.lable_load_failed);
            }

            mAdapter.mGroups.get(mGroupLocation).mChild.add(f);
        }
    }

    /**
     * Shared by the refresh button and RefreshFollowersTask. The dialog is shown on tap and
     * dismissed when the task ends, and the flag stops overlapping refreshes.
     */
    private ProgressDialog progressDlgRefresh = null;
    private boolean isRefreshing = false;
    /**
     * Runs the application's follower refresh off the main thread. onPostExecute clears the flag
     * and closes the dialog whatever the result.
     */
    private class RefreshFollowersTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return VideoApplication.getInstance().refreshFollowers();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            isRefreshing = false;
            progressDlgRefresh.dismiss();
        }
    }

    /**
     * One search request. doSearchTask assigns index before execute, and results are appended only
     * while that index is still the newest.
     */
    class SearchContactsTask extends AsyncTask<String, Integer, ArrayList<Friend>> {
        private int index = 0;

        private ArrayList<Friend> foundContacts = new ArrayList<Friend>();

        @Override
        protected ArrayList<Friend> doInBackground(String... params) {
            // Called without parameters, so the query is the keyword field as it stands when the
            // background work starts.
            ArrayList<Friend> retFriends = videoApplication.httpService.searchAtFriends(ChooseFriendsActivity.this, keyword, videoApplication.user.suid, videoApplication.user.token);

            return retFriends;
        }

        /**
         * Case-insensitive substring match of each name against keyword, appending hits to match;
         * for example, keyword "Ab" matches "xabY".
         */
        private void find(List<Friend> contacts, ArrayList<Friend> match) {
            for (int i = 0; i < contacts.size(); i++) {
                Friend contact = contacts.get(i);
                if (contact.name.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    match.add(contact);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Friend> result) {
            super.onPostExecute(result);

            // A stale task with an older index is ignored. A null result adds nothing, which
            // leaves only the "@keyword" row.
            if (index == serachTaskIndex) {
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        Friend user = result.get(i);
                        searchFriendsAdapter.add(user);
                    }
                }
            }
        }
    }

    /**
     * Backs the search list. Row 0 is always the typed-keyword row added by doSearchTask, and
     * tapping it finishes the screen at once with that keyword as the result. Other rows toggle
     * like group rows.
     */
    class SearchResultAdapter extends ArrayAdapter<Friend> {
        public Context mContext;

        public SearchResultAdapter(Context context, List<Friend> objects) {
            // The base class never inflates resource id 0, because getView inflates its own
            // layout.
            super(context, 0, objects);

            mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Friend friend = (Friend) getItem(position);
            final int positionFinal = position;
            ChildViewCacheHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.choose_friends_list_item_child, null);
                holder = new ChildViewCacheHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewCacheHolder) convertView.getTag();
            }

            holder.mNameTextView.setText(friend.name);
            // Reset to the default avatar first, so a recycled row does not keep the previous
            // friend's picture while the new one loads.
            holder.mPhotoView.setImageResource(R.drawable.head_small);

            if (friend.icon != null) {
                videoApplication.loadHeaderImage(ChooseFriendsActivity.this, friend.icon, holder.mPhotoView);
            } else {
                holder.mPhotoView.setBackgroundResource(R.drawable.head_small);
            }

            if (friend.isChecked) {
                holder.mInviteButton.setVisibility(View.VISIBLE);
            } else {
                holder.mInviteButton.setVisibility(View.GONE);
            }

            final ChildViewCacheHolder childHolder = holder;

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the first row is the typed "@keyword" itself
                    if (positionFinal == 0) {
                        // pass the typed keyword back as the only selection
                        mSelectedContacts.clear();
                        // The display "@" prefix is replaced by the bare keyword. Unlike
                        // onButtonClickedOk, this path does not save the friend as a recent
                        // contact.
                        friend.name = keyword;
                        mSelectedContacts.add(friend);
                        Intent it = new Intent();
                        it.putExtra("checkedFriends", mSelectedContacts);
                        setResult(RESULT_OK, it);
                        finish();

                    } else {
                        if (friend.isChecked) {
                            friend.isChecked = false;
                            childHolder.mInviteButton.setVisibility(View.GONE);
                        } else {
                            friend.isChecked = true;
                            childHolder.mInviteButton.setVisibility(View.VISIBLE);

                        }

                        // Same toggle message as the group rows. The positions are left at 0
                        // because the handler reads only the friend.
                        final Message msg = new Message();
                        msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
                        msg.arg1 = 0;
                        msg.arg2 = 0;
                        msg.obj = friend;
                        handler.sendMessage(msg);
                    }
                }

            });

            return convertView;
        }

        /**
         * Holder for the friend layout only, since search rows never use the tip layout.
         */
        private class ChildViewCacheHolder {
            public ImageView mPhotoView;
            public TextView mNameTextView;
            public Button mInviteButton;
            public ProgressBar mProgressbar;

            public ChildViewCacheHolder(View rootView) {
                mPhotoView = (ImageView) rootView.findViewById(R.id.friend_picture);
                mNameTextView = (TextView) rootView.findViewById(R.id.friend_name);
                mInviteButton = (Button) rootView.findViewById(R.id.invite_friend_button);
            }
        }
    }

    @Override
    protected void onCallbackResult(User userResult) {
        if (userResult.sinaToken != null) {
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_USERNAME.toString(),
                    userResult.sinaUsername);
            videoApplication.user.sinaUsername = userResult.sinaUsername;
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN.toString(),
                    userResult.sinaToken);
            videoApplication.user.sinaToken = userResult.sinaToken;
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_WEIBOID.toString(),
                    userResult.sinaWeiboId);
            videoApplication.user.sinaWeiboId = userResult.sinaWeiboId;
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.SINA_TOKEN_SECRET.toString(),
                    userResult.sinaTokenSecret);
            videoApplication.user.sinaTokenSecret = userResult.sinaTokenSecret;
            Utils.putSharePreference(this, User.TOKEN.USERINFO.toString(), User.TOKEN.ISBUILD_SINA.toString(), "true");
            videoApplication.user.isSina = true;
        } else {
            DialogUtil.toast(ChooseFriendsActivity.this, JsonUtils.lastError, Toast.LENGTH_SHORT);
            JsonUtils.lastError = null;
        }
    }
}
