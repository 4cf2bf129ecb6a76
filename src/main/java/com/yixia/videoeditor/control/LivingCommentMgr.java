/*
 * Polls a live stream's comments page by page and appends each new one as an inflated row to a
 * supplied LinearLayout. Start schedules a Timer tick that launches a CommentLoader unless one is
 * still in flight. The loader fetches the current page off the main thread, then on the main
 * thread adds only the unseen comments, advances the counters and reports the total to the
 * optional CommentMgrNotify. Stop cancels the timer.
 */
package com.yixia.videoeditor.control;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Comment;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LivingCommentMgr {

    /**
     * Count of comments added to the view so far; together with curpage and perpage it locates the
     * first unseen entry of a fetched page.
     */
    private int commTotal = 0;
    private int curpage = 1;
    private int perpage = 5;
    private Timer timer;
    private TimerTask task;
    private ArrayList<Comment> commentList = new ArrayList<Comment>();
    private int interval;
    private Context context;
    private String liveId;
    private LinearLayout commViewGroup;
    /**
     * Keeps fetches from overlapping: it is set by the timer tick and cleared at the end of
     * onPostExecute, including when the fetch returned null.
     */
    private boolean loaderIsRun = false;
    private CommentMgrNotify notifier;

    public LivingCommentMgr(Context context, String liveId, int interval, LinearLayout commViewGroup) {
        this.context = context;
        this.liveId = liveId;
        this.interval = interval;
        this.commViewGroup = commViewGroup;

        notifier = null;
    }

    public void setCommentNotifier(CommentMgrNotify notifier) {
        this.notifier = notifier;
    }

    public void addNewComment(String comment, String nick) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        lp.topMargin = 10;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.living_comment, null);
        TextView nickTxt = (TextView) view.findViewById(R.id.living_comment_nick);
        nickTxt.setText(nick);
        TextView commTxt = (TextView) view.findViewById(R.id.living_comment_content);
        commTxt.setText(comment);

        commViewGroup.addView(view, lp);
    }

    public void NotifyCommentTotal() {
        if (notifier != null) {
            notifier.onTotal(commTotal);
        }
    }

    /**
     * The first tick comes after 5000 ms and ticks repeat every 5000 ms; a tick that finds a
     * loader running does nothing. Always returns 0.
     */
    public int Start() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (!loaderIsRun) {
                    new CommentLoader().execute();
                    loaderIsRun = true;
                }
            }
        };
        timer.schedule(task, 5000, 5000);
        return 0;
    }

    /**
     * Only the timer is cancelled; a loader already executing still posts its result and adds its
     * comments.
     */
    public void Stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface CommentMgrNotify {
        public void onTotal(int total);
    }

    public class CommentLoader extends AsyncTask<Void, Void, ArrayList<Comment>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Comment> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Comments of this page shown by an earlier, partly filled poll are skipped, and
                // the page advances only once it is full.
                for (int i = commTotal - (curpage - 1) * perpage; i < result.size(); i++) {
                    // With perpage 5, the start index is the number already shown from the current
                    // page. A first poll of 3 gives commTotal 3; a later poll returning 5 starts
                    // at 3 - 0 = 3, adds two, sets commTotal to 5 and, because the page is now
                    // full, moves curpage to 2, whose first start is 5 - 5 = 0. A short page is
                    // simply requested again on the next tick.
                    Comment comment = result.get(i);
                    addNewComment(comment.content, comment.fromUser.nick);
                    commTotal++;
                }
                if (result.size() == perpage) {
                    curpage++;
                }
            }
            if (notifier != null) {
                notifier.onTotal(commTotal);
            }
            loaderIsRun = false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected ArrayList<Comment> doInBackground(Void... params) {
            // Reads curpage as last set by onPostExecute; a null return leaves all counters
            // unchanged.
            HttpService httpService = VideoApplication.getInstance().httpService;
            if (httpService == null) {
                return null;
            }
            ArrayList<Comment> comments = httpService.commentListFromVideo(curpage, perpage, liveId);

            return comments;
        }
    }

}
