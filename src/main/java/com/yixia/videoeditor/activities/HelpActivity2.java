/*
 * Shows a four-page swipeable help guide in a MyFocusGallery, with a row of four ImageTextView
 * page indicators. onCreate binds the indicators and the gallery. The ImageAdapter builds each
 * page from the help_item layout, sized to the application's stored width and height. The
 * selection listener marks the current page's indicator with a big dot and its 1-based number. A
 * touch listener on the gallery closes the screen when a tap or leftward drag ends on the last
 * page, and finish clears the static helpActivity reference and calls videoApplication.popActivity
 * before finishing.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MyFocusGallery;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.ImageTextView;

public class HelpActivity2 extends Activity{
	private VideoApplication videoApplication;
	/**
	 * Static handle to the open help screen: assigned in onCreate and cleared in finish, so a
	 * non-null value means finish has not yet run.
	 */
	public static HelpActivity2 helpActivity;
	
	private MyFocusGallery myFocusGallery;
	/**
	 * X coordinate of the last ACTION_DOWN that landed while the last page was selected; the
	 * matching ACTION_UP is measured against it.
	 */
	private float positonX;
	
	/**
	 * Indicator view ids in page order; the length of this array also sets the adapter's page
	 * count, so it must match help_imageViews entry for entry.
	 */
	private Integer[] pageIndexs = {R.id.page_index,R.id.page_index2,R.id.page_index3,R.id.page_index4};
	
	private ImageTextView[] imageTextViews = new ImageTextView[pageIndexs.length];
	
	/**
	 * Page images indexed by gallery position; getView reads help_imageViews[position] while
	 * getCount uses pageIndexs.length, so adding a page means adding to both arrays.
	 */
	private Integer[] help_imageViews = {
											R.drawable.help_1,
											R.drawable.help_2,
											R.drawable.help_3,
											R.drawable.help_4
											};
	
	private boolean isBack;
	/**
	 * Shared by every getView call: it holds the layout params of the image currently being bound,
	 * which are changed in place.
	 */
	private RelativeLayout.LayoutParams params;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help2);
        helpActivity = this;
        // Must run before the adapter draws any page, since getView and finish both read
        // videoApplication.
        initApplication();
        
        for (int i = 0; i < imageTextViews.length; i++) {
        	imageTextViews[i] = (ImageTextView)findViewById(pageIndexs[i]);
		}
       
        myFocusGallery = (MyFocusGallery)findViewById(R.id.focusGallery);
        myFocusGallery.setAdapter(new ImageAdapter(this));
        
        // A tap on the last page closes the help screen
        myFocusGallery.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	boolean isEnd = false;
            	if(event.getAction() == MotionEvent.ACTION_DOWN){
            		if(myFocusGallery.getSelectedItemPosition() == myFocusGallery.getCount()-1){
            			positonX = event.getX();
            		}
            	}
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		if(myFocusGallery.getSelectedItemPosition()==myFocusGallery.getCount()-1){
            			// A release more than 3 pixels right of the press counts as a swipe back
            			// to the previous page; anything else, including a leftward drag, ends the
            			// guide. Example: down at 100 and up at 102 gives 2, so the screen closes;
            			// up at 110 gives 10, and the gallery scrolls back.
            			if(event.getX() - positonX > 3){
            				isEnd = false;
            			}else{
            				finish();
            				isEnd = true;
            			}
            		}
            	}
            	// Returning true only after finish consumes the release; false lets the gallery
            	// handle the touch and keep scrolling.
            	return isEnd;
            }
        });
        
        // Highlight the page indicator of the selected page
        myFocusGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				if(position == myFocusGallery.getSelectedItemPosition()){
					isBack = true;
				} else {
					isBack = false;
				}
				// Example: position 2 gives the third indicator a big dot labelled 3, and the
				// other three get small dots with no text.
				for (int i = 0; i < imageTextViews.length; i++) {
					if(i == position){
						imageTextViews[i].setSrc(R.drawable.big_dot);
						imageTextViews[i].setText(""+(position+1));
					}else{
						imageTextViews[i].setSrc(R.drawable.small_dot);
						imageTextViews[i].setText("");
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
    }
	
	private void initApplication(){
		videoApplication = (VideoApplication)getApplication();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public class ImageAdapter extends BaseAdapter {  
        int mGalleryItemBackground;  
   
        private Context mContext;    
           
        public ImageAdapter(Context c) {   
            mContext = c;   
        }      
   
        @Override
		public int getCount() {   
           return pageIndexs.length;   
        }   
  
        @Override
		public Object getItem(int position) {   
            return position;   
        }  
   
        @Override
		public long getItemId(int position) {   
           return position;   
        
        }   
   
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder viewHolder = null;
        	// Reuses a recycled page view and its cached ViewHolder; otherwise it inflates a new
        	// view and tags it with a holder, so the child lookup runs once per view.
        	if(convertView != null) {
        		viewHolder = (ViewHolder)convertView.getTag();
        	} else {
        		convertView = LayoutInflater.from(mContext).inflate(R.layout.help_item, null);
        		viewHolder = new ViewHolder(convertView);
        		convertView.setTag(viewHolder);
        	}
        	// Width and height come from VideoApplication, so every help image is stretched to
        	// those stored values.
        	params = (RelativeLayout.LayoutParams)viewHolder.helpItemImageView.getLayoutParams();
        	params.width = videoApplication.width;
        	params.height = videoApplication.height;
        	viewHolder.helpItemImageView.setImageResource(help_imageViews[position]);
        	return convertView;    
        }   
   
        private class ViewHolder{
        	public ImageView helpItemImageView;
        	
        	public ViewHolder(View convertView) {
        		helpItemImageView = (ImageView)convertView.findViewById(R.id.help_item_imageview);
        	}
        }
   
    }
	
	@Override
	public void finish() {
		// Clears the static handle first, then has the application drop this activity through
		// popActivity before the normal finish runs.
		helpActivity = null;
		videoApplication.popActivity(this);
		super.finish();
	}
}
