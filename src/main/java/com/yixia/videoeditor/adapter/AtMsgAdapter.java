/*
 * Lists feed items that mention the user, each row showing the poster's avatar, a video thumbnail
 * sized to the video's orientation, the poster's name, the text with emoticons and how long ago it
 * was forwarded. Rows arrive in pages: fetchInitialContent and appendMoreContent hand off to a
 * FetchAtMsgActivity task that calls v2AtMsg with the signed-in user's token. That task's
 * onPostExecute appends the page and posts a result message to the base adapter's handler.
 * forceRefresh defers clearing the old rows until a non-empty page arrives. Tapping the avatar
 * opens the poster's page through Utils, and a row tap is passed to the handler with what=320.
 */
package com.yixia.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.EmoticonParser;
import com.yixia.videoeditor.util.Utils;

import java.util.ArrayList;

public class AtMsgAdapter extends YixiaAdapter<Feed> {
    
    /**
     * Set by forceRefresh; the next successful fetch that returns rows clears the list and resets
     * this flag.
     */
    private boolean isForceRefresh = false;
    
    /**
     * Built once from the constructor's context and reused for every row's text.
     */
    private EmoticonParser emoticonParser;
	
	/**
	 * Same context as the base adapter's. It is cast to Activity for avatar loads, so it must be
	 * an Activity.
	 */
	private Context mContext;

    private VideoApplication videoApplication = VideoApplication.getInstance();
    
    private ArrayList<Feed> buf = new ArrayList<Feed>();
    
    public AtMsgAdapter(Context context, int textViewResourceId, ArrayList<Feed> objects) {
        super(context, textViewResourceId, objects);
        emoticonParser = new EmoticonParser(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Feed feed = (Feed) getItem(position);

        ViewHolder viewHolder = null;
        
        // type stays 0 if reading feedType throws.
        int type = 0;
        try {
			type = feed.feedType;
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (convertView == null) {
			// All feed types share one layout; type only decides whether the name is shown.
			convertView = View.inflate(context, R.layout.at_msg_list_item2, null);
        	viewHolder = new ViewHolder(convertView);
        	convertView.setTag(viewHolder);
        }else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        
        // feed.video and feed.user are read without a null check, so every feed must carry both.
        String videoUrl = feed.video.middlePic;
		String userIconUrl = feed.user.icon;

        // The placeholder and VISIBLE are set first, so a recycled row does not keep the previous
        // feed's thumbnail or its GONE state.
        viewHolder.photo.setImageDrawable(Utils.getHeadSmallPic(context));
        viewHolder.photo.setVisibility(View.VISIBLE);
        if (videoUrl != null) {
        	// Sizing runs before the async load, so the slot already has its final shape. For a
        	// 480x360 video, width > height gives an 82x64 slot; a 360x480 or square video gives
        	// 64x82.
        	hackImageView(viewHolder.photo, feed.video);
        	videoApplication.loadVideoImage((Activity)context, videoUrl, viewHolder.photo);
        } else {
        	viewHolder.photo.setVisibility(View.GONE);
        }

        if (userIconUrl != null) {
            VideoApplication.getInstance().loadHeaderImage((Activity)mContext, userIconUrl, viewHolder.actorPhoto);
        } else {
            // Without an icon the default small head picture is set, replacing any avatar left
            // from a recycled row.
            viewHolder.actorPhoto.setImageDrawable(Utils.getHeadSmallPic(context));
        }

        viewHolder.momentPeople.getPaint().setFakeBoldText(true);
        
        // The nick is written only for types 0 and 1 when both nick and content are non-null.
        // Otherwise the name is left empty.
        viewHolder.momentPeople.setText("");
        if (feed.user.nick != null && feed.content != null) {
        	switch (type) {
				case 0:
					viewHolder.momentPeople.setText(feed.user.nick);
					break;
				case 1:
					viewHolder.momentPeople.setText(feed.user.nick);
					break;
				default:
					break;
			}
        }
        
        // Content goes through emoticonParser.replace before display; null content clears the
        // text, so a recycled row shows none.
        if (feed.content != null) {
            viewHolder.momentDescription.setText(emoticonParser.replace(feed.content));
        } else {
            viewHolder.momentDescription.setText("");
        }

        // A forwardTime of 0 or less shows no time.
        if (feed.forwardTime > 0) {
            viewHolder.elapsedTime.setText(Utils.getFriendlyTimeDiff(feed.forwardTime));
        } else {
            viewHolder.elapsedTime.setText("");
        }
        
		// Listeners are set on each bind, so a recycled row acts on the feed it now shows.
		viewHolder.actorPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startHeActivity(context, feed.user);
			}
		});
		
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		// The row tap is posted with what=320 and the Feed as obj; what happens next
            		// depends on the handler the base adapter supplies.
            		Message msg = new Message();
            		msg.what = 320;
            		msg.obj = feed;
            		getHandler().sendMessage(msg);
            }
        });

        
        return convertView;
    }
	
	@Override
	public int getViewTypeCount() {
		// Android requires getItemViewType to return a value from 0 up to this count minus one, so
		// feedType must lie in 0..10.
		return 11;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The base adapter's type is kept when reading feedType throws.
		int itemType = super.getItemViewType(position);
		try {
			itemType = getItem(position).feedType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemType;
	}
	
	/**
	 * Returns 1 for a landscape bitmap and 2 otherwise, so a square bitmap counts as portrait.
	 */
	private int getResolutionType(Bitmap bitmap) {
	    
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();
	    
	    int type = 0;
	    if (w > h) {
	        type = 1;
	    }else {
	        type = 2;
	    }
	    return type;
	}
	
	/**
	 * Applies the same 82x64 or 64x82 sizing as the Video overload, but reads the bitmap's own
	 * size and also shows the bitmap at once. The view must sit in a RelativeLayout, or the cast
	 * of its layout parameters fails.
	 */
	private void hackImageView(ImageView view, Bitmap bitmap) {
	    
	    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();

	    if (getResolutionType(bitmap) == 1) {
	        p.width = (int) (82);
	        p.height = (int) (64);
	    }else {
	        p.width = (int) (64);
	        p.height = (int) (82);
	    }
	    
	    view.setLayoutParams(p);
	    view.requestLayout();
	    view.setImageBitmap(bitmap);
	}
	/**
	 * The sizes are raw layout values, which LayoutParams treats as pixels.
	 */
	private void hackImageView(ImageView view, Video video) {
		
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		
		if (video.width > video.height) {
			p.width = (int) (82);
			p.height = (int) (64);
		}else {
			p.width = (int) (64);
			p.height = (int) (82);
		}
		
		// Only the layout parameters change; the caller loads the image afterwards.
		view.setLayoutParams(p);
	}
	
    
    @Override
    public void appendMoreContent() {
        super.appendMoreContent();
        new FetchAtMsgActivity().execute();
    }
    
    @Override
    public void forceRefresh() {
        // The old rows stay on screen until onPostExecute clears them on a non-empty page.
        reset();
        isForceRefresh = true;
        fetchInitialContent();
    }
	
	@Override
    public void fetchInitialContent() {
        super.fetchInitialContent();
        new FetchAtMsgActivity().execute();
    }

    private void cleanFetchBuf() {
        buf.clear();
    }

    private class FetchAtMsgActivity extends AsyncTask<Void, Void, Integer> {

        /**
         * The inner field shadows the adapter's buf, so v2AtMsg fills this list and onPostExecute
         * reads it.
         */
        private final ArrayList<Feed> buf = new ArrayList<Feed>();

        @Override
        protected Integer doInBackground(Void... v) {

            // This clears the adapter's own buf; the rows for this page go into the task's buf
            // field instead.
            cleanFetchBuf();

            HttpService httpClient = VideoApplication.getInstance().httpService;
            // Requires a signed-in user, since the token is read from VideoApplication's user. The
            // Integer returned is the total on success and negative on failure.
            return httpClient.v2AtMsg(VideoApplication.getInstance().user.token, getCurpage(), getPerpage(), buf);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Message msg = new Message();
            msg.obj = result;
            if (result >= 0) {
                setContentTotal(result);

                // The page advances only when at least one row came back, so after an empty page
                // the next fetch asks for the same page again.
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

            // Runs on both outcomes, before the handler message goes out.
            setFetching(false);
            getHandler().sendMessage(msg);
        }
    }
    
    /**
     * Caches the child views of at_msg_list_item2 once per inflated row.
     */
    private class ViewHolder {
        
        public ImageView actorPhoto;
        public ImageView emotion;
        public ImageView photo;
        public TextView momentDescription;
        public TextView momentPeople;
        public TextView elapsedTime;
        public ImageView arrowImage;
                
        public ViewHolder(View v) {
            
            actorPhoto = (ImageView) v.findViewById(R.id.activity_actor_photo);
            emotion = (ImageView) v.findViewById(R.id.activity_emotion);
            photo = (ImageView) v.findViewById(R.id.activity_photo);
            momentDescription = (TextView) v.findViewById(R.id.activity_moment_description);
            momentPeople = (TextView) v.findViewById(R.id.activity_moment_people);
            elapsedTime = (TextView) v.findViewById(R.id.activity_elapsed_time);
            arrowImage = (ImageView) v.findViewById(R.id.arrow_image);
        }
    }

}
