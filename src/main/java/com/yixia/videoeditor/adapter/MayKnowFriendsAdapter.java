/*
 * Binds suggested users to list rows (avatar, name, note, VIP badge and one follow-action button)
 * and loads pages of suggestions from the network. fetchInitialContent, forceRefresh and
 * appendMoreContent each run the superclass step first and then start a FetchContentTask. That
 * task fills the shared mayKnowFriends buffer off the UI thread, then copies it into the adapter,
 * advances the page counter and reports to the inherited handler. Button taps either start an
 * AttentionTask at once or first ask for confirmation through tipRemoveFollow.
 */
package com.yixia.videoeditor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MayKnowFriendsAdapter extends PeopleAdapter {
    /**
     * Scratch buffer for one page: cleared and filled in doInBackground, then read in
     * onPostExecute. It is not the adapter's own item list.
     */
    private ArrayList<Friend> mayKnowFriends = new ArrayList<>();
    private AsyncImageLoader asyncImageLoader;

    public MayKnowFriendsAdapter(Context context, List<Friend> objects) {
        super(context,objects);
        this.asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;
    }

    /**
     * Holds the row's child views so a recycled row is not searched with findViewById again; one
     * is created per inflated row and kept as the row's tag.
     */
    private class ViewHolder {
        public ImageView friendPircture;//用户头像
        public TextView friendName;//用户昵称
        public Button removeFriendButton;
        public Button shareButton;
        public TextView friendNote;//描述
        public ImageView vipImage;
        public Button friendButton;
        public ViewHolder(View v) {
            this.friendPircture = (ImageView) v.findViewById(R.id.friend_picture);
            this.friendName = (TextView) v.findViewById(R.id.friend_name);
            this.removeFriendButton = (Button) v.findViewById(R.id.remove_friend_button);
            this.shareButton = (Button) v.findViewById(R.id.share);
            this.friendNote = (TextView) v.findViewById(R.id.friend_note);
            this.vipImage = (ImageView) v.findViewById(R.id.vip_view);
            this.friendButton = (Button) v.findViewById(R.id.share_all);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Friend friend = getItem(position);
        ViewHolder viewHolder = null;
		// Inflates a row only when no recycled view is offered; otherwise the holder stored in the
		// recycled view's tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.may_know_friend_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // Resets to the default head image first, so a recycled row never keeps the previous
        // user's avatar when no new bitmap is returned.
        viewHolder.friendPircture.setImageResource(R.drawable.head_middle);
		if (friend.icon != null) {
            String[] urls = new String[2]; // 原图链接/本地路径/
            urls[0] = friend.icon;
            urls[1] = "/yixia/cache/imagecache/headcache/";
            // Passes the icon URL, the cache folder and the shared head-bitmap map; a non-null
            // return is shown at once, otherwise the default image set above stays.
            Bitmap bitmap = asyncImageLoader.loadImage(urls, viewHolder.friendPircture, VideoApplication.getInstance().bitmapHeadHashMap);
            if (bitmap != null) {
                viewHolder.friendPircture.setImageBitmap(bitmap);
            }
        }

        viewHolder.friendPircture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Utils.startHeActivity(context, friend.suid);
			}
		});

        // Prefers the recommendation reason; when it is null or empty, falls back to the fan
        // count, e.g. 12 gives "12个粉丝".
        if(friend.recommendReason != null && friend.recommendReason.length() != 0){
            viewHolder.friendNote.setText(friend.recommendReason);
        }else {
            viewHolder.friendNote.setText(friend.fansCount + "个粉丝");
        }
        viewHolder.friendName.setText(friend.name);
        if (friend.isVip) {
            viewHolder.vipImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipImage.setVisibility(View.GONE);
		}
        // Both action buttons are hidden on every bind because the row may be recycled with an
        // earlier user's button still showing.
        viewHolder.removeFriendButton.setVisibility(View.GONE);
        viewHolder.removeFriendButton.setBackgroundResource(R.drawable.friends_delete2);
        viewHolder.shareButton.setVisibility(View.GONE);
        viewHolder.shareButton.setBackgroundResource(R.drawable.friends_share2);
        // Final copy of the holder, because the anonymous listeners can only capture a local that
        // is never reassigned, and viewHolder is reassigned above.
        final ViewHolder holder = viewHolder;
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For types 1 and 3 the action goes through the confirmation dialog; other types
                // start the task at once behind the inherited progress dialog.
                if (friend.type == 1 || friend.type == 3) {
                    tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
                } else {
                    progressDlg.show();
                    AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton,  holder.friendButton, friend);
                    attentionTask.execute(new String[][]{});
                }
            }
        });
        viewHolder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same split as the share button, written as a negation; the two tests agree for
                // types 0 to 3.
                if (friend.type != 0 && friend.type != 2) {
                    tipRemoveFollow(holder.shareButton, holder.removeFriendButton,  holder.friendButton, friend);
                } else {
                    progressDlg.show();
                    AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
                    attentionTask.execute(new String[][]{});
                }
            }
        });
        // Type 0 or 2 shows the share button, and 1 or 3 shows the remove button; for any other
        // value both stay hidden.
        switch (friend.type){
            case 0:
            case 2:
            {
                viewHolder.shareButton.setVisibility(View.VISIBLE);
                break;
            }
            case 1:
            {
                viewHolder.removeFriendButton.setVisibility(View.VISIBLE);
                break;
            }
            case 3:
            {
                viewHolder.removeFriendButton.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
        // The whole row, like the avatar, opens the user's page by suid.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startHeActivity(context, friend.suid);
            }
        });
		return convertView;
    }

    /**
     * 确认取消关注
     */
    public void tipRemoveFollow(final Button shareButton, final Button removeButton, final Button friendButton, final Friend friend) {
        // The prompt is the removal message followed by the user's name and a question mark. OK
        // dismisses, shows the progress dialog and runs an AttentionTask for the same buttons;
        // Cancel only dismisses. setCancelable(false) keeps the back key from closing it without a
        // choice.
        new AlertDialog.Builder(context).setMessage(context.getString(R.string.dialog_msg_remove_follow) + friend.name +"?")
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        progressDlg.show();
                        AttentionTask attentionTask = new AttentionTask(shareButton, removeButton,  friendButton, friend);
                        attentionTask.execute(new String[][]{});

                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    @Override
    public void appendMoreContent() {
        // Runs the superclass step before starting the fetch, so any state it sets is in place
        // when doInBackground reads the page number.
        super.appendMoreContent();
        FetchContentTask fetchTask = new FetchContentTask();
        fetchTask.execute();
    }

    @Override
    public void forceRefresh() {
        // fetchInitialContent is the override in this class, so a forced refresh also runs
        // super.fetchInitialContent and starts one fetch task.
        super.forceRefresh();
        fetchInitialContent();
    }

    @Override
    public void fetchInitialContent() {
        super.fetchInitialContent();
        new FetchContentTask().execute();
    }

    /**
     * Loads one page of suggestions: the network call runs off the UI thread, and the adapter is
     * changed only in onPostExecute, on the UI thread.
     */
    private class FetchContentTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            final Message msg = new Message();
            // -1 marks a failed request. Any other value is taken as the total count and the page
            // counter advances, e.g. page 1 becomes 2, so the next fetch asks for page 2.
            if (result != -1) {
                setCurpage(getCurpage() + 1);
                setContentTotal(result);
                // Replaces the old rows only when the inherited flag asks for it and the new page
                // holds items, so an empty reply keeps the current list; append mode is then
                // switched off.
                if (isCleanBeforeAdd && mayKnowFriends.size() > 0) {
                    clear();
                    setAppendMode(false);
                }
                for (int i=0; i<mayKnowFriends.size(); ++i){
                    MayKnowFriendsAdapter.this.add(mayKnowFriends.get(i));
                }
                setLastFetchCount(mayKnowFriends.size());
                msg.what = 30;
            }else{
                msg.what = 31;
            }
            // The handler gets what 30 on success or 31 on failure, with the raw result in obj.
            // The fetching flag is cleared only after the rows are added.
            msg.obj = result;
            getHandler().sendMessage(msg);
            setFetching(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.d("lemonbox", "maybeKnowFromNetwork doInBackground ");
            HttpService httpClient = new HttpService();
            // Emptied first so that nothing from the previous page is still in the list when the
            // call fills it.
            mayKnowFriends.clear();
            // Requests the current page with the per-page size and the signed-in user's token; the
            // returned integer is what onPostExecute checks against -1.
            return httpClient.maybeKnowFromNetwork(getCurpage(), getPerpage(), VideoApplication.getInstance().user.token, mayKnowFriends);
        }
    }

}
