/*
 * Shows a list for picking up to maxSelect followed users. Picked friends sit above a section
 * header, newest at the top; the header is at friendSectionPositionOffset; below it,
 * FetchFollowTask appends followed users page by page. Tapping a name or picture below the header
 * picks or unpicks that user, which inserts or removes a row at the top and moves the header index
 * by one. Tapping a row above the header unpicks it. checkedList holds the picks and is matched to
 * fetched users by suid, and restoreCheckedList can seed it before fetching so those users come
 * back checked.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.ListExt;

import java.util.ArrayList;
import java.util.List;

public class ChooseFriendsAdapter extends PeopleAdapter {

	private static final int TYPE_FRIEND = 0;
	private static final int TYPE_FRIEND_SECTION = 1;
	
	/**
	 * Index of the header row. Every insert at position 0 and every removal of a top row must move
	 * it by one, or getItemViewType draws the wrong row as the header. Example: with no picks the
	 * header is at 0; picking the user at position 3 inserts them at 0, the header moves to 1, and
	 * that user's own row moves to 4.
	 */
	private int friendSectionPositionOffset = 0;

	/**
	 * Until setMaxSelect is called, a limit of 0 stops any friend from being checked by tapping
	 * the name or the picture.
	 */
	private int maxSelect = 0;

	private AsyncImageLoader asyncImageLoader = VideoApplication
			.getInstance().asyncImageLoader;

	/**
	 * Picked friends, compared by suid. It may hold entries with no row, such as those added by
	 * restoreCheckedList.
	 */
	private ArrayList<Friend> checkedList = new ArrayList<Friend>();

	public ChooseFriendsAdapter(Context context, List<Friend> objects) {
		super(context, objects);
	}

	@Override
	public void appendMoreContent() {
		super.appendMoreContent();

		new FetchFollowTask().execute();
	}

	public void setFriendSectionPositionOffset(int offset) {
	    friendSectionPositionOffset = offset;
	}
	
	@Override
	public void forceRefresh() {
		// Refresh only repeats fetchInitialContent, which adds another header row and starts a new
		// fetch.
		fetchInitialContent();
	}

	@Override
	public void fetchInitialContent() {
		super.fetchInitialContent();

		// The header is a placeholder Friend whose name is the section title; ViewHolder2 shows
		// only that name.
		Friend f = new Friend();
		f.name = context.getString(R.string.lable_friends);
		add(f);
		
		new FetchFollowTask().execute();

	}

	public void showFetchingProgressbar() {

	}

	public void setMaxSelect(int maxSelect) {
		this.maxSelect = maxSelect;
	}

	private void addFriendToCheckedList(Friend friend) {
		// The header moves down by one because the new row goes in at position 0.
		friendSectionPositionOffset++;
		new Friend();
		// checkfriend is the same object as friend, so friend.friend ends up pointing to itself,
		// and one object fills both the new top row and its row below the header.
		Friend checkfriend = friend;
		checkfriend.friend = friend;
		friend.friend = checkfriend;
		checkedList.add(checkfriend);
		this.insert(checkfriend, 0);
	}

	/**
	 * Adds entries to checkedList only, with no rows and no change to the header index.
	 * FetchFollowTask then shows fetched users with a matching suid as checked.
	 */
	public void restoreCheckedList(ArrayList<Friend> checkedList) {
		for (int i = 0; i < checkedList.size(); i++) {
			this.checkedList.add(checkedList.get(i));
		}
	}

	/**
	 * On a suid match the checked entry and the fetched user are linked through their friend
	 * fields, so unpicking either one can reach the other. Each checkedList entry must have a
	 * non-null suid.
	 */
	private boolean isInCheckedList(Friend friend, Friend chekcedFriend) {
		for (int i = 0; i < checkedList.size(); i++) {
			Friend f = checkedList.get(i);
			if (f.suid.equals(friend.suid)) {
				f.friend = friend;
				friend.friend = f;
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by suid without linking; the tap handlers use it to stop a second pick of the same
	 * user.
	 */
	private boolean isInCheckedList(Friend friend) {
		for (int i = 0; i < checkedList.size(); i++) {
			Friend f = checkedList.get(i);
			if (f.suid.equals(friend.suid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes by object identity from both checkedList and the rows. The header index moves back
	 * by one only when the friend had a row; a restored entry has none.
	 */
	private void removeFriendFromCheckedList(Friend friend) {
		if (getPosition(friend) >= 0) {
			friendSectionPositionOffset--;
		}
		checkedList.remove(friend);
		this.remove(friend);
	}

	public ArrayList<Friend> getCheckedList() {
		return checkedList;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only the position at the header index uses the section layout; every other position uses the
	 * friend row.
	 */
	@Override
	public int getItemViewType(int position) {
		return (position == friendSectionPositionOffset) ? TYPE_FRIEND_SECTION : TYPE_FRIEND;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		Friend friend = getItem(position);

		// Android passes only a recycled view of the same type, so the tag cast in each branch
		// matches the layout inflated for that type.
		if (null == convertView) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			
            switch (getItemViewType(position)) {
                case TYPE_FRIEND:
                    convertView = mInflater.inflate(R.layout.choose_friends_list_item, null);
                    ViewHolder viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                    viewHolder.initView(friend, position);
                    break;
                    
                case TYPE_FRIEND_SECTION:
                    
                    convertView = mInflater.inflate(R.layout.section_adapter_header, null);
                    ViewHolder2 viewHolder2 = new ViewHolder2(convertView);
                    convertView.setTag(viewHolder2);
                    viewHolder2.initView(friend, position);
                    break;
                default:
                    break;
            }

			
		} else {
		    
		    switch (getItemViewType(position)) {
                case TYPE_FRIEND:
                    
                    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                    viewHolder.initView(friend, position);
                    break;
                case TYPE_FRIEND_SECTION:

                    ViewHolder2 viewHolder2 = (ViewHolder2) convertView.getTag();
                    viewHolder2.initView(friend, position);
                    break;
                default:
                    break;
            }
		}

		return convertView;
	}

	private class ViewHolder2 {

	    public TextView sectionTitle;

        public ViewHolder2(View v) {
            
            sectionTitle = (TextView) v.findViewById(R.id.section_title);
        }

        public void initView(Friend friend, int position) {

            sectionTitle.setText(friend.name);
        }
    }
	
	private class ViewHolder {

		public CheckedTextView checkedtextview;
		public ImageView friendPircture;
		public int position;
		/**
		 * position and friend are replaced on every bind, and the listeners set in initView use
		 * the values of that bind.
		 */
		public Friend friend;

		public ViewHolder(View v) {
			friendPircture = (ImageView) v.findViewById(R.id.image_view);
			checkedtextview = (CheckedTextView) v.findViewById(R.id.text_view);
		}

		public void initView(Friend friend, int position) {
			this.friend = friend;
			this.position = position;

			// The default head picture is set first, so a recycled row shows it rather than the
			// previous user's picture until the icon loads. The load casts context to Activity.
			friendPircture.setImageResource(R.drawable.head_middle);
			if (friend.icon != null) {
				VideoApplication
						.getInstance()
						.loadHeaderImage((Activity) context, friend.icon,
								friendPircture);
			
			}

			checkedtextview.setText(friend.name);

			if (friend.isChecked) {
				checkedtextview.setChecked(true);
			} else {
				checkedtextview.setChecked(false);
			}

			// Rows below the header toggle the pick. Unpicking removes friend.friend, the linked
			// top row, not this row. Picking is refused with a toast once checkedList holds
			// maxSelect entries, and a user already in checkedList by suid is only redrawn as
			// checked.
			checkedtextview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CheckedTextView ctv = (CheckedTextView)view;
					if (position > friendSectionPositionOffset) {
						if (ctv.isChecked()) {
							friend.isChecked = false;
							removeFriendFromCheckedList(friend.friend);
						} else {
							if (checkedList.size() < maxSelect) {
								if(!isInCheckedList(friend)){
									friend.isChecked = true;
									addFriendToCheckedList(friend);
								} else {
									checkedtextview.setChecked(true);
								}
								
							} else {
								Toast.makeText(
										context,
										context.getString(R.string.toast_with_not_wrapper_more_four_friend),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Rows above the header are picked entries: the linked row below is
						// unchecked and this top row is removed.
						friend.friend.isChecked = false;
						removeFriendFromCheckedList(friend);
					}
				}
			});

			// Tapping the picture does the same as tapping the name, but reads the check state
			// from this row's CheckedTextView.
			friendPircture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position > friendSectionPositionOffset) {
						if (checkedtextview.isChecked()) {
							friend.isChecked = false;
							removeFriendFromCheckedList(friend.friend);
						} else {
							if (checkedList.size() < maxSelect) {
								if(!isInCheckedList(friend)){
									friend.isChecked = true;
									addFriendToCheckedList(friend);
								} else {
									checkedtextview.setChecked(true);
								}
								
							} else {
								Toast.makeText(
										context,
										context.getString(R.string.toast_with_not_wrapper_more_four_friend),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						friend.friend.isChecked = false;
						removeFriendFromCheckedList(friend);
					}
				}
			});

		}
	}
	
	/**
	 * Fetches one page of the signed-in user's follows with a new HttpService and appends them
	 * below the header.
	 */
	private class FetchFollowTask extends
			AsyncTask<Void, Void, ListExt<Friend>> {

		@Override
		protected ListExt<Friend> doInBackground(Void... v) {

			HttpService httpClient = new HttpService();
			ListExt<Friend> fl = httpClient.followFromNetwork2(
					getCurpage(), getPerpage(), VideoApplication
							.getInstance().user.suid,
					VideoApplication.getInstance().user.token);
			
			return fl;
		}

		@Override
		protected void onPostExecute(ListExt<Friend> result) {
			super.onPostExecute(result);
			// Fetching is cleared first, on both outcomes.
			setFetching(false);
			// A null result means failure: the page does not advance and no rows are added, but
			// the message below is still sent, with what=1 and a null obj.
			if (result != null) {
				// The page advances for any non-null result, even an empty one.
				setCurpage(getCurpage() + 1);
				setContentTotal(result.total);
				for (int i = 0; i < result.size(); i++) {
					Friend friend = result.get(i);
					Friend chekcedFriend = null;
					// Checked state is recomputed from checkedList for each fetched user, which
					// also links a restored pick to its fetched row.
					if (isInCheckedList(friend, chekcedFriend)) {
						friend.isChecked = true;
					} else {
						friend.isChecked = false;
					}
					add(friend);
				}
				setLastFetchCount(result.size());
			}

			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			getHandler().sendMessage(msg);
		}
	}

}
