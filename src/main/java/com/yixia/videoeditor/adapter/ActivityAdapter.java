/*
 * Shows a paged list of activity entries, each row with an image, a title and a text, and opens a
 * detail screen for a tapped row once the sign-in check passes. fetchInitialContent and
 * appendMoreContent let the base adapter do its own bookkeeping, then start a background
 * FetchActivityTask. That task's onPostExecute runs on the main thread: it records the total,
 * advances the page, appends the rows and reports the outcome to the base adapter's handler.
 * forceRefresh marks the next non-empty result to replace the current rows instead of extending
 * them.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.activities.ActionsDetailActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.ActivityEx;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class ActivityAdapter extends YixiaAdapter<ActivityEx> {

    
    /**
     * Set by forceRefresh and cleared only by a successful fetch that returns at least one row. A
     * refresh that comes back empty therefore keeps the old rows and leaves the flag set for the
     * next fetch.
     */
    private boolean isForceRefresh = false;
    
    private VideoApplication videoApplication = VideoApplication.getInstance();
    
    /**
     * Cleared by cleanFetchBuf at the start of every fetch; the rows a fetch reads go into the
     * task's own list of the same name, not this one.
     */
    private ArrayList<ActivityEx> buf = new ArrayList<ActivityEx>();
	
	public ActivityAdapter(Context context, int textViewResourceId, ArrayList<ActivityEx> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The context passed to the constructor must be an Activity, since the image load below
		// casts it.
		final ActivityEx activity = getItem(position);
		
		ViewHolder viewHolder = null;
		
		// A new view is inflated and its holder stored as the tag only when there is no view to
		// reuse; otherwise the stored holder is taken back, so findViewById runs once per inflated
		// view.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, null);
			
			viewHolder = new ViewHolder(convertView);
			
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (ViewHolder) convertView.getTag();
		
		}
		
		// With no img, the ImageView is emptied so a recycled row shows no stale image.
		if (activity.img != null) {
		    // load image async.
		    videoApplication.loadVideoImage((Activity)context, activity.img, viewHolder.videoImage);
		} else {
		    viewHolder.videoImage.setImageDrawable(null);
		}
		viewHolder.videoTitle.setText(activity.title);
		viewHolder.videoDetailsText.setText(activity.content);
		
		
		// A fresh listener is set on every bind, so a recycled view opens the entry it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The detail screen starts only when Utils.checkSigninStateAndTip returns true;
            	// otherwise the tap starts nothing here.
            	if (Utils.checkSigninStateAndTip(v.getContext())) {
    				// The extras carry the entry's stpid as "id" and its info as "url", along with
    				// title, topic and type, for ActionsDetailActivity to read.
    				Intent it = new Intent(ActivityAdapter.this.context, ActionsDetailActivity.class);
    		        it.putExtra("id", activity.stpid);
    		        it.putExtra("title", activity.title);
    		        it.putExtra("url", activity.info);
    		        it.putExtra("topic", activity.topic);
    		        it.putExtra("type", activity.type);
    		        ActivityAdapter.this.context.startActivity(it);
            	}
            }
        });
		
		return convertView;
		
	}
	
	
	@Override
	public void appendMoreContent() {
	    super.appendMoreContent();
	    new FetchActivityTask().execute();
	}
	
	
	@Override
	public void forceRefresh() {
	    // The old rows are not cleared here; onPostExecute clears them only when the refreshed
	    // page brings at least one row.
	    reset();
	    isForceRefresh = true;
	    fetchInitialContent();
	}

	@Override
    public void fetchInitialContent() {
        super.fetchInitialContent();
        new FetchActivityTask().execute();
	}

	private void cleanFetchBuf() {
	    buf.clear();
	}
	
    private class FetchActivityTask extends AsyncTask<Void, Void, Integer> {

        /**
         * This list, not the adapter's buf, is the one v2Activities fills and onPostExecute reads,
         * because the inner field shadows the outer one.
         */
        private final ArrayList<ActivityEx> buf = new ArrayList<ActivityEx>();

        @Override
        protected Integer doInBackground(Void... v) {
            
            // Each fetch has its own buf, so it holds only this page's rows.
            cleanFetchBuf();
            
            HttpService httpClient = VideoApplication.getInstance().httpService;
            // The Integer returned is the total count on success; a negative value marks failure.
            return httpClient.v2Activities(getCurpage(), getPerpage(), buf);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            Message msg = new Message();
            msg.obj = result;
            // For example, a result of 25 with 10 rows on page 1 sets the total to 25, moves to
            // page 2, appends the 10 rows, records 10 as the last fetch count and sends what=1
            // with obj=25.
            if (result >= 0) {
            	Log.d("lemonbox", "ok");
                setContentTotal(result);
                
                int size = buf.size();
                if (size > 0) {
                    if (isForceRefresh) {
                        clear();
                        isForceRefresh = false;
                    }
                    setCurpage(getCurpage() + 1);
                }
                
                for (int i = 0; i < buf.size(); i++) {
                    add(buf.get(i));
                }
                
                // Recorded even when it is 0.
                setLastFetchCount(size);
                
                msg.what = 1;
                
            } else {
                msg.what = 2;
            }

            // setFetching(false) runs on both outcomes, success (what=1) and failure (what=2), and
            // before the handler message goes out.
            setFetching(false);
            getHandler().sendMessage(msg);
        }
    }
    
    /**
     * Caches the three child views of activity_list_item, so binding a recycled row needs no
     * lookup.
     */
    private class ViewHolder {
    	
    	public ImageView videoImage;
    	public TextView videoTitle;
    	public TextView videoDetailsText;
    	
    	public ViewHolder(View v) {
    		videoImage = (ImageView) v.findViewById(R.id.video_image);
    		videoTitle = (TextView) v.findViewById(R.id.video_title);
    		videoDetailsText = (TextView) v.findViewById(R.id.video_details);
    	}
    	
    }
	
}
