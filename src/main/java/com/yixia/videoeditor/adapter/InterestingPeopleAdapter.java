/*
 * Backs a list of recommended people, binding each Friend to a recycled row and letting the user
 * follow or unfollow them. Pages arrive through FetchInterestingPeopleTask, which
 * fetchInitialContent, appendMoreContent and forceRefresh each start; it fills a private buffer
 * off the UI thread and then appends that buffer to the adapter. Button clicks in getView either
 * start an AttentionTask at once or first go through tipRemoveFollow's confirmation. The task
 * calls the follow or unfollow endpoint chosen by friend.type, stores the returned code back into
 * friend.type and shows the matching button. Each click path shows the shared progressDlg, and the
 * task it started dismisses it.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Friend;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.AsyncImageLoader;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class InterestingPeopleAdapter extends YixiaAdapter<Friend> {
    private ArrayList<Friend> buf = new ArrayList<Friend>();
    private AsyncImageLoader asyncImageLoader;
    /**
     * Shared busy dialog, created here with the "operating" message and replaced by each
     * FetchInterestingPeopleTask.onPreExecute with a loading-message dialog. Click handlers show
     * it just before they construct an AttentionTask, which copies the reference. The task
     * therefore dismisses the dialog that was shown, even if a later fetch replaces the field.
     */
    private ProgressDialog progressDlg;

    public InterestingPeopleAdapter(Context context, int textViewResourceId, ArrayList<Friend> objects) {
        super(context, textViewResourceId, objects);

        asyncImageLoader = VideoApplication.getInstance().asyncImageLoader;

        this.progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(context.getString(R.string.progessbar_toast_opeateing));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every per-row value below (image, text, visibility, listeners) is
        // set again on each call, and the listeners capture this position's friend as a final.
        final Friend friend = getItem(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sns_friends_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset to the default head first, so a recycled row never keeps the previous friend's
        // picture while the new one loads or when icon is null.
        holder.friendPircture.setImageResource(R.drawable.head_middle);

        if (friend.icon != null) {
            VideoApplication.getInstance().loadHeaderImage((Activity) context, friend.icon, holder.friendPircture);
        }

        holder.friendPircture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type of -1 makes the avatar inert; any other type opens that user's profile by
                // suid.
                if (friend.type != -1) {
                    Utils.startHeActivity(context, friend.suid);
                }
            }
        });
        holder.friendName.setText(friend.name);
        // The tag records which friend this row currently shows; AttentionTask.onPostExecute
        // compares it with its own friend so that it skips a row that has since been bound to
        // someone else.
        holder.shareButton.setTag(friend);

        if(friend.isVip){
            holder.vipImage.setVisibility(View.VISIBLE);
        }else {
            holder.vipImage.setVisibility(View.GONE);
        }

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 0 and 2 follow at once, and types 1 and 3 need confirmation first. Any
                // other type also goes straight to the task, which then makes no request.
                if (friend.type != 1 && friend.type != 3) {
                    progressDlg.show();
                    InterestingPeopleAdapter.AttentionTask attentionTask = new InterestingPeopleAdapter.AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton,
                            friend);
                    attentionTask.execute(new String[][] {});
                } else {
                    tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
                }
            }
        });

        holder.removeFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the share button: 0 or 2 starts the task directly, and every other
                // type asks for confirmation.
                if (friend.type != 0 && friend.type != 2) {
                    tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
                } else {
                    progressDlg.show();
                    AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
                    attentionTask.execute(new String[][] {});
                }
            }
        });

        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always starts the task without confirmation; which request the task makes still
                // depends on friend.type.
                progressDlg.show();
                AttentionTask attentionTask = new AttentionTask(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
                attentionTask.execute(new String[][] {});
            }
        });

        holder.friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always asks for confirmation before it starts the task.
                tipRemoveFollow(holder.shareButton, holder.removeFriendButton, holder.friendButton, friend);
            }
        });

        // Types outside 0..3 hide all three follow buttons.
        switch (friend.type) { // shareButton = 0; removeFriendButton = 1; shareButton = 2; friendButton = 3
            case 0:
            case 2:
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.removeFriendButton.setVisibility(View.GONE);
                holder.friendButton.setVisibility(View.GONE);
                break;
            case 1:
                holder.removeFriendButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
                holder.friendButton.setVisibility(View.GONE);
                break;
            case 3:
                holder.removeFriendButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.friendButton.setVisibility(View.VISIBLE);
                break;
            default:
                holder.removeFriendButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.friendButton.setVisibility(View.GONE);
                break;
        }

        // The whole row follows the same rule as the avatar: type -1 does nothing, and other types
        // open the profile.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend.type != -1) {
                    Utils.startHeActivity(context, friend.suid);
                }
            }
        });

        return convertView;
    }

    /**
     * Builds a dialog that names the friend and cannot be cancelled by back or an outside touch,
     * so one of its two buttons must be chosen. Only OK shows progressDlg and starts an
     * AttentionTask on the given row buttons; Cancel just closes the dialog.
     */
    public void tipRemoveFollow(final Button shareButton, final Button removeButton, final Button friendButton, final Friend friend) {
        new AlertDialog.Builder(this.context).setMessage(context.getString(R.string.dialog_msg_remove_follow) + friend.name + "?")
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        progressDlg.show();
                        AttentionTask attentionTask = new AttentionTask(shareButton, removeButton, friendButton, friend);
                        attentionTask.execute(new String[][] {});
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Caches the row's child views once per inflated row, so getView does not repeat findViewById;
     * friendButton is the view with id share_all.
     */
    private class ViewHolder {
        public ImageView friendPircture;
        public TextView friendName;
        public TextView friendName2;
        public Button removeFriendButton;
        public Button shareButton;
        public Button inviteButton;

        public ImageView vipImage;

        public Button friendButton;

        public ViewHolder(View view) {
            friendPircture = (ImageView) view.findViewById(R.id.friend_picture);
            friendName = (TextView) view.findViewById(R.id.friend_name);
            friendName2 = (TextView) view.findViewById(R.id.friend_name2);
            removeFriendButton = (Button) view.findViewById(R.id.remove_friend_button);
            shareButton = (Button) view.findViewById(R.id.share);
            inviteButton = (Button) view.findViewById(R.id.invite_friend_button);
            vipImage =  (ImageView)view.findViewById(R.id.vip_view);
            friendButton = (Button) view.findViewById(R.id.share_all);
        }
    }

    @Override
    public void appendMoreContent() {
        super.appendMoreContent();
        FetchInterestingPeopleTask fetchInterestingPeopleTask = new FetchInterestingPeopleTask();
        fetchInterestingPeopleTask.execute();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        FetchInterestingPeopleTask fetchInterestingPeopleTask = new FetchInterestingPeopleTask();
        fetchInterestingPeopleTask.execute();
    }

    /**
     * Fetches one page of recommended people for the current page and page size, using the
     * logged-in user's token.
     */
    private class FetchInterestingPeopleTask extends AsyncTask<String, Integer, Integer> {
        // Filled on the background thread and read in onPostExecute of this task only.
        private final ArrayList<Friend> buf = new ArrayList<Friend>();
        private String tokenString;

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Cleared before the result branch, so a failed fetch (-1) does not leave the adapter
            // marked as fetching.
            setFetching(false);
            if (result == -1) {
                onException();
            } else {
                onSuccess();
            }
            // The handler gets what 100 whether the fetch succeeded or failed; obj carries the raw
            // result so the receiver can tell the two apart.
            Message msg = new Message();
            msg.what = 100;
            msg.obj = result;
            getHandler().sendMessage(msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            tokenString = VideoApplication.getInstance().user.token;
            // Replaces the adapter-wide dialog; AttentionTasks already created keep their own
            // reference to the old one.
            progressDlg = new ProgressDialog(context);
            progressDlg.setMessage(context.getString(R.string.progressbar_message_loading));
            // Runs on the UI thread before doInBackground, so the buffer is empty when the request
            // starts to fill it.
            buf.clear();
        }

        @Override
        protected Integer doInBackground(String... params) { // network io
            HttpService httpClient = new HttpService();
            // Reads the page and page size at execution time; the request appends parsed people
            // into buf, and onPostExecute treats a return of -1 as failure.
            return httpClient.v2InterestingPeople(VideoApplication.getInstance().user.token, getCurpage(), getPerpage(), buf);
        }

        private void onSuccess() {
            // Page + 1 for each successful request
            nextPage();
            // The total is set to the size of this page only, not to a running count.
            setContentTotal(buf.size());
            // On a clean-before-add refresh the old rows are dropped only if the new page is
            // non-empty, so an empty page leaves the existing list visible; append mode is
            // switched off when rows are replaced.
            if (isCleanBeforeAdd && buf.size() > 0) {
                clear();
                setAppendMode(false);
            }

            for (int i = 0; i < buf.size(); i++) {
                add(buf.get(i));
            }
            // Records this page's size, e.g. a page of 20 people adds 20 rows and stores 20 here.
            setLastFetchCount(buf.size());
        }

        /**
         * The failure path adds nothing beyond what onPostExecute already does, which is to clear
         * the fetching flag and post the message.
         */
        private void onException() {
        }
    }

    @Override
    public void fetchInitialContent() {
        super.fetchInitialContent();

        FetchInterestingPeopleTask fetchInterestingPeopleTask = new FetchInterestingPeopleTask();
        fetchInterestingPeopleTask.execute();
    }

    /**
     * Update interesting people follow status async task.
     */
    protected class AttentionTask extends AsyncTask<String[], Void, Integer> {

        private Button mShareButton;
        private Button mRemoveButton;
        private Button mFriendButton;
        private TextView mTextView;
        /**
         * Copied from the adapter's progressDlg at construction, so onPostExecute dismisses the
         * dialog that the click handler showed.
         */
        private ProgressDialog mProgressDlg;

        private HttpService mHttpClient;
        private Friend mFriend;

        /**
         * Constructor
         *
         * @param shareButton shareButton button
         * @param removeButton removeFriendButton button
         * @param friendButton all button
         * @param friend People to update
         */
        public AttentionTask(Button shareButton, Button removeButton, final Button friendButton, Friend friend) {
            mShareButton = shareButton;
            mRemoveButton = removeButton;
            mFriendButton = friendButton;
            mProgressDlg = progressDlg;

            mHttpClient = new HttpService();
            mFriend = friend;
        }

        /**
         * doInBackground() network thread, updating follow status.
         *
         */
        @Override
        protected Integer doInBackground(String[]... params) {
            // Type 0 or 2 calls follow, and 1 or 3 calls removeFollow. Types outside 0..3 skip
            // both requests and return 0, which onPostExecute then stores as the new type.
            Integer tmpType = 0;
            switch (mFriend.type) {
                case 0:
                case 2:
                    tmpType = mHttpClient.follow(mFriend.suid, VideoApplication.getInstance().user.token);
                    break;
                case 1:
                case 3:
                    tmpType = mHttpClient.removeFollow(mFriend.suid, VideoApplication.getInstance().user.token);
                    break;
            }
            return tmpType; // default: 0
        }

        /**
         * onPostExecute() main thread, update UI follow status
         */
        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            mProgressDlg.dismiss();
            // -1 counts as failure: the dialog closes, a failure toast appears and friend.type
            // stays unchanged.
            if (resultCode == -1) {
                Toast.makeText(context, context.getString(R.string.toast_opeate_failed), Toast.LENGTH_SHORT).show();
            } else {
                // The toast must read the type before the next line overwrites it. Example: a
                // friend of type 0 gets the follow-success toast, and if the server returns 1, the
                // type becomes 1 and only the remove button is shown.
                showToastForAttentionTask(mFriend.type);
                mFriend.type = resultCode;
                // shareButton = 0; removeFriendButton = 1; shareButton = 2; friendButton = 3
                switch (mShareButton.getTag() == mFriend ? mFriend.type : -1) {
                    case 0:
                    case 2:
                        mShareButton.setVisibility(View.VISIBLE);
                        mRemoveButton.setVisibility(View.GONE);
                        mFriendButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        mRemoveButton.setVisibility(View.VISIBLE);
                        mShareButton.setVisibility(View.GONE);
                        mFriendButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        mRemoveButton.setVisibility(View.GONE);
                        mShareButton.setVisibility(View.GONE);
                        mFriendButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * 显示Toast toast_load_follow_ok (关注成功) 或者toast_load_unfollow_ok (取消关注成功)
         *
         * @param originalType type before the follow or unfollow operation
         */
        private void showToastForAttentionTask(int originalType) {
            // Chooses the message from the type before the request: 0 or 2 means a follow
            // succeeded and 1 or 3 an unfollow. Any other type shows no toast.
            switch (originalType) {
                case 0:
                case 2: {
                    Toast.makeText(context, context.getString(R.string.toast_load_follow_ok), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1:
                case 3: {
                    Toast.makeText(context, context.getString(R.string.toast_load_unfollow_ok), Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
