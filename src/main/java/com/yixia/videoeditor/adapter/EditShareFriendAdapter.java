/*
 * Lists friends with a checkbox each and remembers which ones are ticked, keyed by their suid.
 * Because rows are recycled, each checkbox carries its friend's suid as its tag. onCheckedChanged
 * uses that tag to record the new state in selectResult, and getView restores the state from
 * selectResult when it binds a row. getSelectResult turns the ticked suids into one
 * comma-separated string.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EditShareFriendAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private List<Friend> list = null;

	private Context context = null;
	
	/**
	 * Maps a friend's suid to its last checked state; friends never toggled have no entry.
	 */
	private HashMap<String, Boolean> selectResult = null;
	
	private int shareType = 0;
	
	private AsyncImageLoader asyncImageLoader;
	private Bitmap bitmap = null;
	private HashMap<Integer, SoftReference<Bitmap>> bitmapHashMap;
	private VideoApplication videoApplication;
	private Context mContext;
	private class ViewHolder {
		ImageView iconImageView;
		TextView nickTextView;
		CheckBox selectChkView;
	}

	/**
	 * The application context must be a VideoApplication, and context itself must be an Activity,
	 * because getView casts mContext to one.
	 */
	public EditShareFriendAdapter(Context context, List<Friend> lst) {
		this.context = context;
		this.list = lst;
		videoApplication = (VideoApplication)context.getApplicationContext();
		asyncImageLoader =videoApplication.asyncImageLoader;
		selectResult = new HashMap<String, Boolean>();
		bitmapHashMap =  new HashMap<Integer, SoftReference<Bitmap>>();
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Friend friend = (Friend) getItem(position);
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.edit_share_friend_list_item, null);
			
			holder = new ViewHolder();
			
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.editsharefriend_list_item_icon_img);
			
			holder.nickTextView= (TextView) convertView.findViewById(R.id.editsharefriend_list_item_name_txt);
			
			holder.selectChkView = (CheckBox) convertView.findViewById(R.id.editsharefriend_list_item_select_chk);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}

		holder.nickTextView.setText(friend.name);
		
		// The suid tag and the listener are set before setChecked, so any callback fired while a
		// recycled row's state is restored is recorded under this row's friend, with the value
		// already stored.
		holder.selectChkView.setTag(friend.suid);
		holder.selectChkView.setOnCheckedChangeListener(this);
		
		// Rows never toggled have no entry, so the checkbox is shown unchecked.
		Boolean check = selectResult.get(friend.suid);
		if (check == null) {
			check = Boolean.FALSE;
		}
		
		if (check != null){
			
			holder.selectChkView.setChecked(check);
			
		}
		
		if (holder.iconImageView != null) {
			VideoApplication.getInstance().loadHeaderImage((Activity)mContext, friend.icon, holder.iconImageView);
		}
		
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		
		boolean check = false;
		
		if (isChecked){
			
			check = true;
			
		}else{
			
			check = false;
			
		}
		
		// The tag holds the suid of the friend the checkbox is currently bound to, so the state is
		// stored for the right friend after recycling.
		String suid = (String)view.getTag();
		
		selectResult.put(suid, check);		
		
	}

	public class ItemData {
		public int position = 0;
		public String suid = "";
	}
	
	
	/**
	 * Example: with entries {a: true, b: false, c: true} the result is "a,c", in HashMap iteration
	 * order rather than list order. An empty map, or one with no true entries, gives "".
	 */
	public String getSelectResult(){
		
		String result = "";
		
		if (selectResult.size() != 0){
		
			String temp = "";
			
			Object key;
			Object value;
			
			Set<String> keysSet = selectResult.keySet();		    
		    Iterator<String> iterator = keysSet.iterator();		    
		    
		    while (iterator.hasNext()){
		    	
		        key = iterator.next();
		        
		        value = selectResult.get(key);
		        
		        // Unticking a friend keeps its key with false, so this check is what leaves it
		        // out.
		        if ((Boolean)value){
		        	
		        		temp += (String)key; 
		        		temp +=",";
		        }
		    }
		    
		    // drop the trailing comma, if any friend was selected
		    if (temp.length() > 0) {
		    	result = temp.substring(0, temp.length()-1);
		    }
		
		}
		
		return result;
		
	}
	
}
