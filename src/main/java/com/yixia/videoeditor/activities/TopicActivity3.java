/*
 * Shows a topic picker: an expandable list of recent, hot and all topics, plus a flat
 * search-result list that replaces it while the keyword box holds text. Recent topics are read
 * synchronously from the application's HttpService in getInitialContent. Hot and all topics are
 * fetched by FetctTopicTask. Each of those two groups always ends with a load-tip row: a Topic
 * whose name is one of four label strings, replaced after every fetch. Choosing any real topic,
 * from either list, posts a message to the handler, which saves it as recent, returns its name as
 * the result and finishes. Searches run in SearchContactsTask over snapshots of the hot and all
 * groups.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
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

public class TopicActivity3 extends Activity {

	private ExpandableListView mExpandableListView;
	private ListView mResultListView;
	private EditText keywordEditor;
	private LayoutInflater mInflater;
	private ChooseTopicAdapter mAdapter;
	private SearchResultAdapter searchTopicAdapter;
	/**
	 * 搜索任务的 索引
	 */
	private int serachTaskIndex=0;
	/**
	 * 搜索任务 选中的关键字	
	 */
	private String keyword;
	/**
	 * These values are also the positions of the groups in mAdapter.mGroups, because setupGroups
	 * adds the three groups in this order.
	 */
	private static final int TOPIC_TYPE_RECENT = 0;
	private static final int TOPIC_TYPE_HOT = 1;
	private static final int TOPIC_TYPE_ALL = 2;
	private static final int HANDLE_MSG_ON_CLICKED_CHILD_VIEW = 10;
	private static final int HANDLE_MSG_FORCE_EXPAND_GROUP = 12;
	/**
	 * Runs on the main thread and is the one path that returns a topic. Both adapters send
	 * HANDLE_MSG_ON_CLICKED_CHILD_VIEW with the Topic in obj; arg1 and arg2 are not read here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_MSG_ON_CLICKED_CHILD_VIEW:
				final String topicString= ((Topic)msg.obj).name;
				// Stores the chosen topic through saveRecentTopic before returning it.
				// getInitialContent reads recent topics back through recentTopics.
				VideoApplication.getInstance().httpService.saveRecentTopic(TopicActivity3.this,(Topic)msg.obj);
				Bundle bundle = new Bundle();
				bundle.putString("topicName", topicString);
				Intent it = new Intent();
				it.putExtras(bundle);
				// The caller gets RESULT_OK and the name under "topicName". The back icon finishes
				// without setting a result.
				setResult(Activity.RESULT_OK,it);
				finish();
				break;

			default:
				break;
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_activity3);
        
		mInflater = LayoutInflater.from(this);
        mExpandableListView = (ExpandableListView)findViewById(R.id.expandable_list_view);
        mResultListView =(ListView)findViewById(R.id.result_list_view);
        
		final TextView mTitleTextView = (TextView) findViewById(R.id.page_title_text);
		mTitleTextView.setText(getString(R.string.topic));
		mTitleTextView.setVisibility(View.VISIBLE);
		final ImageView mImageView = (ImageView) findViewById(R.id.qa_bar_menu);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setImageResource(R.drawable.icon_back_new);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicActivity3.this.finish();
			}
		});
		final ImageView mQABar_friends = (ImageView) findViewById(R.id.qa_bar_friends);
		mQABar_friends.setVisibility(View.VISIBLE);
		mQABar_friends.setBackgroundDrawable(null);
		mQABar_friends.setImageResource(R.drawable.cover_refresh);
		mQABar_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Both adapters must exist before setupGroups, which adds groups through mAdapter. The
		// search adapter starts with an empty list.
		mAdapter = new ChooseTopicAdapter();
		searchTopicAdapter = new SearchResultAdapter(this, new ArrayList<Topic>());
		
		mExpandableListView.setAdapter(mAdapter);
		mResultListView.setAdapter(searchTopicAdapter);
		
        // The order matters: expandGroup and getInitialContent index mGroups by position 0 to 2,
        // so the groups must already exist.
        setupGroups();
        mExpandableListView.expandGroup(TOPIC_TYPE_RECENT);
        mExpandableListView.expandGroup(TOPIC_TYPE_HOT);
        mExpandableListView.expandGroup(TOPIC_TYPE_ALL);
        mAdapter.getInitialContent();
        
        
        keywordEditor = (EditText) findViewById(R.id.keyword_editor);
        keywordEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit that leaves text starts a fresh search. Clearing the box only swaps
				// the visible list; the old search rows stay in searchTopicAdapter until the next
				// search clears them.
				if(s.length()>0){
					keyword=s.toString();
					mResultListView.setVisibility(View.VISIBLE);
					mExpandableListView.setVisibility(View.GONE);
					doSearchTask();
				}else{
					mExpandableListView.setVisibility(View.VISIBLE);
					mResultListView.setVisibility(View.GONE);
				}
					
			}
		});
    }
    
    /**
     * The result list is cleared and then gets a "#keyword#" row first, so the typed text can be
     * chosen as a topic even when nothing matches. For "cat", the first row is "#cat#" and matches
     * from the task are appended after it.
     */
    private void  doSearchTask(){
    	searchTopicAdapter.clear();
       	Topic topic = new Topic();
		topic.name ="#"+keyword+"#";
		searchTopicAdapter.add(topic);
    	SearchContactsTask searchTask = new SearchContactsTask();
    	// The pre-increment gives each task a unique number, starting at 1. onPostExecute compares
    	// it with the current counter to drop results from searches that a later keystroke has
    	// superseded.
    	searchTask.index=++serachTaskIndex;
    	searchTask.execute();
    }
    
    /**
     * 展示搜索结果的列表适配器
     */
    class SearchResultAdapter extends ArrayAdapter<Topic>{

    	public Context mContext;
    	public SearchResultAdapter(Context context, List<Topic> objects) {
    		// Resource id 0 is passed because getView is overridden and inflates topic_list_item
    		// itself, so the base class never inflates it.
    		super(context, 0,objects);
    		mContext=context;
    	}
    	
    	 @Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		 final Topic topic = getItem(position);
    		 ChildViewCacheHolder holder;
    		 
    		 if (convertView == null) {
    			 convertView = mInflater.inflate(R.layout.topic_list_item, null);
    			 // Padding of 10 px top and bottom is set on inflate and again after binding, so
    			 // recycled rows end up with the same padding.
    			 convertView.setPadding(convertView.getPaddingLeft(), 10,convertView.getPaddingRight(), 10);
    			 holder = new ChildViewCacheHolder(convertView);
    			 convertView.setTag(holder);
    		 } else {
    			 holder = (ChildViewCacheHolder) convertView.getTag();
    		 }
    		 holder.mNameTextView.setText(topic.name);
    		//注册事件处理
    		 convertView.setOnClickListener(new View.OnClickListener() {
    			 @Override
    			 public void onClick(View v) {
    				 Message msg = new Message();
    				 msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
    				 msg.arg1=0;
    				 msg.arg2=0;
    				 msg.obj = topic;
    				 handler.sendMessage(msg);
    			 }
    		});
    		 convertView.setPadding(convertView.getPaddingLeft(), 10,convertView.getPaddingRight(), 10);
    		return convertView;
    	}
    	 
    	
    	private class ChildViewCacheHolder{
    		public TextView mNameTextView;
    		public ChildViewCacheHolder(View rootView){
    			mNameTextView = (TextView) rootView.findViewById(R.id.name_view);
    		}
    	}
    }
    class SearchContactsTask extends AsyncTask<String, Integer, ArrayList<Topic>>{
    	
    	/**
    	 * Collects matches across both find calls and is returned as the task result.
    	 */
    	private ArrayList<Topic> foundContacts=new ArrayList<Topic>();
    	private int index=0;
    	/**
    	 * Copies of the hot and all groups' child lists, made in onPreExecute. The recent group is
    	 * never searched.
    	 */
    	private ArrayList<Topic> hotTopics;
    	private ArrayList<Topic> allTopics;
        
    	@Override
        protected ArrayList<Topic> doInBackground(String... params) {
        	// Hot matches come before all matches. A topic present in both groups is added twice.
        	find(hotTopics,foundContacts);
        	find(allTopics,foundContacts);
            return foundContacts;
        }
    	/**
    	 * 对参数一种的列表  进行关键字查找  查找结果 添加到参数二的列表里
    	 * @param contacts
    	 * @param match
    	 */
		private void find(List<Topic> contacts,ArrayList<Topic> match){
        	// Runs on the background thread. It reads the activity's keyword field directly rather
        	// than a value passed to the task.
        	for (int i = 0; i < contacts.size(); i++) {
				Topic topic = contacts.get(i);
        		// Plain case-sensitive substring match. The trailing load-tip row of each group is
        		// skipped.
        		if(topic.name.equals(getString(R.string.lable_loading))
        		 ||topic.name.equals(getString(R.string.lable_load_failed))
        		 ||topic.name.equals(getString(R.string.lable_load_click_more))
        		 ||topic.name.equals(getString(R.string.lable_load_all))){
        			continue;
        		}
        		if(topic.name.indexOf(keyword)!=-1){
        			match.add(topic);
        		}			
			}
        }
        
        @Override
        protected void onPostExecute(ArrayList<Topic> result) {
            super.onPostExecute(result);
            // Example: typing "a" then "ab" starts tasks 1 and 2. If task 1 finishes after task 2
            // has started, 1 != 2, so its results are discarded.
            if(index!=serachTaskIndex){
            	return;
            }
            if (result == null) {
            	return ;
            } 
            // Results are added on the main thread after the "#keyword#" row that doSearchTask
            // already placed.
            for (int i = 0; i < result.size(); i++) {
            	searchTopicAdapter.add(result.get(i));
            }
        }
            
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The lists are copied on the main thread, so the background loop never walks lists
            // that FetctTopicTask.onPostExecute changes on the main thread. The copies include
            // each group's load-tip row, which find skips.
            hotTopics=new ArrayList<Topic>(mAdapter.mGroups.get(TOPIC_TYPE_HOT).mChild);
            allTopics=new ArrayList<Topic>(mAdapter.mGroups.get(TOPIC_TYPE_ALL).mChild);
        }
    }

    /**
	 * 
	 * 定义分组信息
	 */
	public static class GroupInfo {
		/**
		 * Holds one group's rows, paging position and in-flight flag. The adapter and
		 * FetctTopicTask both read and change it.
		 */
		public int mId;
		public String mName;
		public List<Topic> mChild = new ArrayList<Topic>();
		/**
		 * 1-based page number for the all group. It advances only when a fetch returns at least
		 * one row.
		 */
		public int mCurpage = 1;
		/**
		 * 是否正在请求
		 */
		public boolean mIsRequest=false;
		/**
		 * 该分组是否已经采集初始化数据
		 */
		private boolean mIsFetchedInitialContent=false;
        public int mGroupIndicator;
        
        
		public GroupInfo(String name ,int groupIndicator) {
			mName = name;
			mGroupIndicator=groupIndicator;
		}

		public GroupInfo() {
		}

		public void add(Topic t) {
			mChild.add(t);
		}
		public void add(Topic t,int index) {
			mChild.add(index,t);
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

		public Topic getChild(int location) {
			return mChild.get(location);
		}

		public List<Topic> getChilds() {
			return mChild;
		}

		/**
		 * Keeps the given list itself, not a copy, so later changes by the caller show up in the
		 * group.
		 */
		public void setChilds(List<Topic> child) {
			this.mChild = child;
		}

		public String getGroupName() {
			return mName;
		}
	}
    /**
     * Adapter over mGroups, where the position of each GroupInfo is its TOPIC_TYPE value. A child
     * is a load-tip row when its name equals one of the four label strings; otherwise it is a
     * selectable topic.
     */
    public class ChooseTopicAdapter extends BaseExpandableListAdapter {
		public List<GroupInfo> mGroups = new ArrayList<GroupInfo>();
		public List<GroupInfo> buf = new ArrayList<GroupInfo>();
		private static final int CHILD_VIEW_TYPE_TOPIC = 0;
		private static final int CHILD_VIEW_TYPE_LOADTIP = 1;
		
		@Override
		public int getChildTypeCount() {			
			// Two child layouts exist. Reporting them lets the list recycle a convertView only for
			// a row of the same kind, which getChildView relies on when it reuses the cached
			// holder.
			return 2;
		}
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// In the recent group every row is a topic. In the hot and all groups a row is a tip
			// only when its name matches a label.
			int resultType=CHILD_VIEW_TYPE_TOPIC;
			//如果是属于最近分组 一律 当成话题型
			if(groupPosition!=TOPIC_TYPE_RECENT){
	    		Topic topic = mGroups.get(groupPosition).getChild(childPosition);
	    		if(topic.name.equals(getString(R.string.lable_loading))
	    		 ||topic.name.equals(getString(R.string.lable_load_failed))
	    		 ||topic.name.equals(getString(R.string.lable_load_click_more))
	    		 ||topic.name.equals(getString(R.string.lable_load_all))){
	    			resultType=CHILD_VIEW_TYPE_LOADTIP;
	    		}
			}
			
			return resultType;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroups.get(groupPosition).getChild(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which is consistent with hasStableIds returning false.
			return childPosition;
		}
		@Override
		public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild,
				View convertView,
				ViewGroup parent) {
			final Topic friend = (Topic)getChild(groupPosition, childPosition);
			ChildViewCacheHolder holder;
			
			if (convertView == null) {
				// The layout is chosen by the same rule as getChildType: the loading layout for
				// tip rows, topic_list_item otherwise.
				convertView =buildChildViewByTypeIfNoCache(groupPosition, childPosition);
				convertView.setPadding(convertView.getPaddingLeft(), 10,convertView.getPaddingRight(), 10);
				holder = new ChildViewCacheHolder();
				/**
				 * 最近的的使用的话题不用处理根据数据类型缓存  该分组下的子控件一律当成简单话题型
				 */
				if(groupPosition==TOPIC_TYPE_RECENT) {
					holder.cacheTopicViewHolder(convertView);
				}else{
		    		if(friend.name.equals(getString(R.string.lable_loading))
		    		 ||friend.name.equals(getString(R.string.lable_load_failed))
		    		 ||friend.name.equals(getString(R.string.lable_load_click_more))
		    		 ||friend.name.equals(getString(R.string.lable_load_all))){
		    			holder.cacheLoadTipViewHolder(convertView);
		    		}else{
		    			holder.cacheTopicViewHolder(convertView);
		    		}
				}
				convertView.setTag(holder);
			} else {
				holder = (ChildViewCacheHolder) convertView.getTag();
			}
			/**
			 * 最近的的使用的话题不用处理根据数据类型渲染该分组下的子控件  一律当成简单话题型
			 */
			if(groupPosition==TOPIC_TYPE_RECENT){
				holder.attachToDocumentTopic(friend);
			}else{
	    		if(friend.name.equals(getString(R.string.lable_loading))
	    		 ||friend.name.equals(getString(R.string.lable_load_failed))
	    		 ||friend.name.equals(getString(R.string.lable_load_click_more))
	    		 ||friend.name.equals(getString(R.string.lable_load_all))){
	    			holder.attachToDocumentLoadTip(friend);
	    		}else{
	    			holder.attachToDocumentTopic(friend);
	    		}
			}
			//注册事件处理
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 所有的话题展示 一律触发事件
					 */
					if (groupPosition==TOPIC_TYPE_RECENT) {
						Message msg = new Message();
						msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
						msg.arg1=groupPosition;
						msg.arg2=childPosition;
						msg.obj = friend;
						handler.sendMessage(msg);
						/**
						 * 热门分组和全部分组 将分处理
						 * 包括分组里正常的视图和末尾的加载视图
						 */
					}else{
						if(friend.name.equals(getString(R.string.lable_loading))
						||friend.name.equals(getString(R.string.lable_load_failed))
						||friend.name.equals(getString(R.string.lable_load_click_more))
						||friend.name.equals(getString(R.string.lable_load_all))){
							/**
							 * 处理加载视图的点击事件
							 */
							if(groupPosition!= TOPIC_TYPE_HOT&&!mGroups.get(groupPosition).mIsRequest){
								TextView mTextView = (TextView) v.findViewById(R.id.text_view);
								ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		    					mTextView.setText(getString(R.string.lable_loading));
		    					mProgressBar.setVisibility(View.VISIBLE);
		    					FetctTopicTask task = new FetctTopicTask();		    					
		    					task.execute(groupPosition);
		    					// The flag is set on the main thread in the same click, so
		    					// onPostExecute, which also runs on the main thread later, is the
		    					// only place that clears it.
		    					mGroups.get(groupPosition).mIsRequest=true;
		    				}							
						}else{
							Message msg = new Message();
							msg.what = HANDLE_MSG_ON_CLICKED_CHILD_VIEW;
							msg.arg1=groupPosition;
							msg.arg2=childPosition;
							msg.obj = friend;
							handler.sendMessage(msg);
						}
					}	
				}
			});
			return convertView;
		}
		private View buildChildViewByTypeIfNoCache(int groupPosition, int childPosition) {
			View resultView;
			if(groupPosition==TOPIC_TYPE_RECENT){
				resultView =mInflater.inflate(R.layout.topic_list_item, null);
			}else{
	    		Topic topic = mGroups.get(groupPosition).getChild(childPosition);
	    		if(topic.name.equals(getString(R.string.lable_loading))
	    		 ||topic.name.equals(getString(R.string.lable_load_failed))
	    		 ||topic.name.equals(getString(R.string.lable_load_click_more))
	    				 ||topic.name.equals(getString(R.string.lable_load_all))){
	    			resultView = mInflater.inflate(R.layout.choose_friends_list_item_loading, null);
		            
	     		}else{
	     			resultView = mInflater.inflate(R.layout.topic_list_item, null);
	     		}
			}
			return resultView;
		}

		
		/**
		 * recentTopics fills the list and returns a count; rows are copied only when the count is
		 * positive. Both groups are marked as requesting before their fetches start, so tip clicks
		 * are ignored until each fetch completes.
		 */
		public void getInitialContent(){
			ArrayList<Topic> foundRecentTopics=new ArrayList<Topic>();
			if(VideoApplication.getInstance().httpService.recentTopics(TopicActivity3.this,foundRecentTopics)>0){
				GroupInfo group=mAdapter.mGroups.get(TOPIC_TYPE_RECENT);
				for (int i = 0; i < foundRecentTopics.size(); i++) {
					group.mChild.add(foundRecentTopics.get(i));
				}
			}
			mGroups.get(TOPIC_TYPE_HOT).mIsRequest=true;
			new FetctTopicTask().execute(TOPIC_TYPE_HOT);	
			mGroups.get(TOPIC_TYPE_ALL).mIsRequest=true;
			new FetctTopicTask().execute(TOPIC_TYPE_ALL);	
			
		}
		private class ChildViewCacheHolder{
			public TextView mNameTextView;
			public ProgressBar mProgressbar;
			public void attachToDocumentTopic(Topic contact) {
				String string = contact.name;
				mNameTextView.setText(string);
			}
			public void attachToDocumentLoadTip(Topic contact) {
				String string = contact.name;
				mNameTextView.setText(string);
				// The progress bar shows only for the loading label and is hidden for the other
				// three.
				if(contact.name.equals(getString(R.string.lable_loading))){
					mProgressbar.setVisibility(View.VISIBLE);
				}
				if(contact.name.equals(getString(R.string.lable_load_failed))){
					mProgressbar.setVisibility(View.GONE);
				}
				if(contact.name.equals(getString(R.string.lable_load_click_more))){
					mProgressbar.setVisibility(View.GONE);
				}
				if(contact.name.equals(getString(R.string.lable_load_all))){
					mProgressbar.setVisibility(View.GONE);
				}
			}
			public void cacheTopicViewHolder(View rootView) {
				this.mNameTextView = (TextView) rootView.findViewById(R.id.name_view);
			}

			public void cacheLoadTipViewHolder(View rootView) {
				this.mNameTextView = (TextView) rootView.findViewById(R.id.text_view);
				this.mProgressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
			}
		}
		
		/**
		 * GroupViewCacheHolder 缓存定义
		 */
		private class GroupViewCacheHolder {

			public TextView mNameTextView;

			public GroupViewCacheHolder(View viewCache) {
				mNameTextView = (TextView) viewCache.findViewById(R.id.section_title);
			}

			public void attachToDocument(GroupInfo contact) {
				String string = contact.mName;
				mNameTextView.setText(string);
			}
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
			// Every group reports id 0.
			return 0;
		}
		
		public void addGroup(GroupInfo item) {
			mGroups.add(item);
		}

		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupInfo activityMessage = mGroups.get(groupPosition);
			GroupViewCacheHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.section_adapter_header, null);
				holder = new GroupViewCacheHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewCacheHolder) convertView.getTag();
			}
			holder.attachToDocument(activityMessage);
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
		
	}

    /**
     * Fetches one page for the group whose position is passed to execute. The result is an int
     * from HttpService, where -1 means failure and anything else is treated as success.
     */
    private class FetctTopicTask extends AsyncTask<Integer, Integer, Integer> {
		private ArrayList<Topic> topicBuf=new ArrayList<Topic>();
		private int mGroupLocation=0;
		private GroupInfo mGroup;
		@Override
		protected void onPostExecute(Integer result) {			
			super.onPostExecute(result);
			// Either branch first removes the group's last row, which is the current tip row.
			if(result==-1){
				onException();				
			}else{
				onSuccess();
			}
			// A new tip row is appended after both success and failure, so the hot and all groups
			// end with a tip again.
			updateLoodTip(mGroupLocation);		
			// Rebinding makes the tip rows show their new labels. mIsRequest is cleared last,
			// which allows the next tip click.
			mAdapter.notifyDataSetChanged();
			//取消请求标识
			mGroup.mIsRequest=false;
		}
		
		/**
		 * 本次请求无异常 
		 * 
		 */
		private void onSuccess() {	
			if(mGroupLocation==1||mGroupLocation==2){
				//移除
				mAdapter.mGroups.get(mGroupLocation).mChild.remove(mAdapter.mGroups.get(mGroupLocation).mChild.size()-1);
				if(topicBuf.size()>0){
					// The page advances only when rows arrived, so an empty page is requested
					// again on the next click.
					mGroup.mCurpage++;
				}
				//添加
				for (int h = 0; h < topicBuf.size(); h++) {					
					mGroup.add(topicBuf.get(h));
				}
			}		
		}

		/**
		 * 本次请求发生异常 
		 * 
		 */
		private void onException() {
			//移除
			mAdapter.mGroups.get(mGroupLocation).mChild.remove(mAdapter.mGroups.get(mGroupLocation).mChild.size()-1);
		}
		/**
		 * 更新末尾加载视图显示
		 */
		private void updateLoodTip(int type){
			if(mGroupLocation==1||mGroupLocation==2){
				//添加
				Topic contact = new Topic();
				// The threshold matches the all group's page size of 20. A full page of 20 gives
				// "click more", and 13 rows give "load all". The hot group asks for 10, so it
				// always gets "load all".
				if(topicBuf.size()<20){
					contact.name=getString(R.string.lable_load_all);				
				}else{
					contact.name=getString(R.string.lable_load_click_more);
				}
				mAdapter.mGroups.get(mGroupLocation).mChild.add(contact); 
			}
		}
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int result=0;
			// The group position and GroupInfo are captured here for the post-execute steps.
			mGroupLocation=params[0];
			mGroup=mAdapter.mGroups.get(mGroupLocation);
			// Each fetch uses a new HttpService, separate from the application's httpService used
			// for recent topics.
			HttpService httpClient =new HttpService();
			switch (params[0]) {
			case TOPIC_TYPE_HOT://HOT
				result = httpClient.getHotTopics(10,topicBuf);		
				break;
			case TOPIC_TYPE_ALL://ALL
				result = httpClient.getAllTopics(mGroup.mCurpage,20,topicBuf);		
				break;
			
			// Other group positions leave result at 0, which onPostExecute treats as success.
			default:
				break;
			}
			return result;
		}

	}
    
    /**
     * Besides creating the three groups, setupGroups gives the hot and all groups a loading tip as
     * their only child. The first fetch's onSuccess or onException removes that row.
     */
    public void setupGroups(){
        addGroup(getString(R.string.lable_recent_topic), R.drawable.triangle_collapse);
        addGroup(getString(R.string.lable_hot_topic), R.drawable.triangle_collapse);
        addGroup(getString(R.string.lable_all_topic), R.drawable.triangle_collapse);
        
        //添加默认的更多加载子控件 
		Topic contact=new Topic();
        contact.name=getString(R.string.lable_loading);
        mAdapter.mGroups.get(TOPIC_TYPE_HOT).mChild.add(contact);
        // A separate Topic instance is used for each group, so removing one group's tip row never
        // affects the other group.
        contact=new Topic();
        contact.name=getString(R.string.lable_loading);
        mAdapter.mGroups.get(TOPIC_TYPE_ALL).mChild.add(contact);
    }
    
    /**
	 * 用于向话题列表添加一个分组
	 * @param groupName 分组名称
	 * @param groupIndicator 分组指示图标
	 */
    public void addGroup(String groupName,int groupIndicator) {	
		GroupInfo group = new GroupInfo(groupName,groupIndicator);
		mAdapter.addGroup(group);
	}
    
	/**
	 * Clearing the box fires afterTextChanged with empty text, which brings back the group list.
	 */
	public void onButtonClickResetKeyword(View v){
		keywordEditor.setText("");
	}

}
