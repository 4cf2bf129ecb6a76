/*
 * Shows four full-screen help images in a MyFocusGallery, each sized to the application's width
 * and height. Four page indicators track the selection, as on the welcome guide. A touch listener
 * on the gallery closes the help screen on the last page. It does so when the finger lifts no more
 * than 3 pixels to the right of where it went down. finish clears a static reference to the live
 * instance and pops the activity from the application.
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

public class HelpActivity extends Activity {

    /**
     * Set in onCreate and cleared in finish.
     */
    public static HelpActivity helpActivity;
    private Integer[] pageIndexs = new Integer[]{R.id.page_index,
            R.id.page_index2, R.id.page_index3, R.id.page_index4};
    private ImageTextView[] imageTextViews = new ImageTextView[pageIndexs.length];
    private MyFocusGallery myFocusGallery;
    private VideoApplication videoApplication;
    /**
     * Indexed by gallery position in parallel with pageIndexs; getCount uses pageIndexs.length, so
     * both arrays must have the same length.
     */
    private Integer[] help_imageViews = new Integer[]{R.drawable.help_1,
            R.drawable.help_2, R.drawable.help_3, R.drawable.help_4};

    private RelativeLayout.LayoutParams params;
    private boolean isBack;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        helpActivity = this;
        initApplication();

        for (int i = 0; i < imageTextViews.length; i++) {
            imageTextViews[i] = (ImageTextView) findViewById(pageIndexs[i]);
        }
        myFocusGallery = (MyFocusGallery) findViewById(R.id.focusGallery);
        myFocusGallery.setAdapter(new ImageAdapter(this));
        myFocusGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch-down X is recorded only on the last page; elsewhere positonX keeps its
                // previous value.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (myFocusGallery.getSelectedItemPosition() == myFocusGallery
                            .getCount() - 1) {
                        positonX = event.getX();
                    }
                }
                // On the last page, a tap or a swipe to the left closes the help
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: down at x=100 and up at x=102 gives a delta of 2, so the help
                    // closes; up at x=150 gives 50, so the event passes on and the gallery can
                    // scroll back. Returning true consumes the release.
                    if (myFocusGallery.getSelectedItemPosition() == myFocusGallery
                            .getCount() - 1
                            && !(event.getX() - positonX > (float) 3.0)) {
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });
        myFocusGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               final int position, long id) {
                        if (position == myFocusGallery.getSelectedItemPosition()) {
                            isBack = true;
                        } else {
                            isBack = false;
                        }
                        // Same indicator update as the guide: the selected page gets the big dot
                        // and its 1-based number.
                        for (int i = 0; i < imageTextViews.length; i++) {
                            if (i == position) {
                                imageTextViews[i]
                                        .setSrc(R.drawable.big_dot);
                                imageTextViews[i].setText("" + (position + 1));
                            } else {
                                imageTextViews[i]
                                        .setSrc(R.drawable.small_dot);
                                imageTextViews[i].setText("");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    private void initApplication() {
        videoApplication = (VideoApplication) getApplication();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void finish() {
        helpActivity = null;
        // videoApplication is set in onCreate, so this relies on onCreate having run.
        videoApplication.popActivity(this);
        super.finish();
    }

    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return pageIndexs.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.help_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // Edits the image's existing params in place, which requires help_item to place the
            // image inside a RelativeLayout for the cast to hold.
            params = (RelativeLayout.LayoutParams) holder.helpItemImageView
                    .getLayoutParams();
            params.width = videoApplication.width;
            params.height = videoApplication.height;
            // position indexes help_imageViews directly, so it must stay below that array's
            // length.
            holder.helpItemImageView.setImageResource(help_imageViews[position]);
            return view;
        }

        private class ViewHolder {
            public ImageView helpItemImageView;

            public ViewHolder(View view) {
                helpItemImageView = (ImageView) view
                        .findViewById(R.id.help_item_imageview);
            }
        }
    }

    /**
     * Shared between the down and up events of the touch listener; it starts at 0 until a press on
     * the last page records an X.
     */
    private float positonX;

}
