/*
 * Shows a four-page welcome guide in a MyFocusGallery. The adapter inflates guid_item and styles
 * each page by position with its own margin, arrow, text and background colour. The selection
 * listener keeps four page indicators in step with the gallery. The last page has a button that
 * finishes the guide. A static reference to the live instance is set in onCreate, and finish
 * clears it and removes the activity from the application's stack.
 */
package com.yixia.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.yixia.videoeditor.MyFocusGallery;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.ImageTextView;

public class GuidActivity extends Activity {

    /**
     * Set in onCreate and cleared in finish, so it is non-null only while this guide is open.
     */
    public static GuidActivity guidActivity;
    /**
     * The page count comes from this array: getCount and the imageTextViews size both use its
     * length. Adding a page therefore needs an indicator id here and a case in getView.
     */
    private Integer[] pageIndexs = new Integer[]{R.id.page_index,
            R.id.page_index2, R.id.page_index3, R.id.page_index4};
    private ImageTextView[] imageTextViews = new ImageTextView[pageIndexs.length];
    private MyFocusGallery myFocusGallery;
    private VideoApplication videoApplication;
    /**
     * Rebuilt on each getView call and applied at once; the values are not meant to persist
     * between calls.
     */
    private RelativeLayout.LayoutParams params, params2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guid);
        guidActivity = this;
        // Must run before any finish, because finish calls popActivity on videoApplication.
        initApplication();

        // Indicator i corresponds to gallery position i.
        for (int i = 0; i < imageTextViews.length; i++) {
            imageTextViews[i] = (ImageTextView) findViewById(pageIndexs[i]);
        }
        myFocusGallery = (MyFocusGallery) findViewById(R.id.focusGallery);
        myFocusGallery.setAdapter(new ImageAdapter(this));
        myFocusGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               final int position, long id) {
                        // For example, position 2 gives the third indicator the big dot labelled
                        // "3", while the other three get the small dot and empty text.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    @Override
    public void finish() {
        // The static reference is cleared before the activity leaves the application's stack and
        // finishes.
        guidActivity = null;
        videoApplication.popActivity(this);
        super.finish();
    }

    /**
     * Items are identified only by position: getItem and getItemId both return it, and getView
     * picks all content from it.
     */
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
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled views reuse the ViewHolder stored in their tag, so child lookups happen
            // only once per inflated view.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.guid_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // Margins set on these params are raw pixel values.
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Positions 0 to 2 hide the button, show a right arrow and a welcome string; 0 uses
            // top margin 80, 1 and 2 use 72. Position 3 shows the close button, puts a left arrow
            // 20 pixels from the left edge, centred vertically, and hides the text. Each case sets
            // visibility explicitly because a recycled view may come from another page.
            switch (position) {
                case 0:
                    params.topMargin = 80;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.welcomeTextButton.setVisibility(View.GONE);
                    holder.welcomeItemImageview.setLayoutParams(params);
                    holder.arrowImageview
                            .setImageResource(R.drawable.arrow_right);
                    holder.welcomeTextview.setVisibility(View.VISIBLE);
                    holder.welcomeTextview.setText(getString(R.string.welcome_text));
                    holder.relativeLayout
                            .setBackgroundColor(Color.parseColor("#ff9DC21D"));
                    break;
                case 1:
                    params.topMargin = 72;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.welcomeTextButton.setVisibility(View.GONE);
                    holder.welcomeItemImageview.setLayoutParams(params);
                    holder.arrowImageview
                            .setImageResource(R.drawable.arrow_right);
                    holder.welcomeTextview.setVisibility(View.VISIBLE);
                    holder.welcomeTextview.setText(getString(R.string.welcome_text2));
                    holder.relativeLayout
                            .setBackgroundColor(Color.parseColor("#ffC9BA83"));
                    break;
                case 2:
                    params.topMargin = 72;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.welcomeTextButton.setVisibility(View.GONE);
                    holder.welcomeItemImageview.setLayoutParams(params);
                    holder.arrowImageview
                            .setImageResource(R.drawable.arrow_right);
                    holder.welcomeTextview.setVisibility(View.VISIBLE);
                    holder.welcomeTextview.setText(getString(R.string.welcome_text3));
                    holder.relativeLayout
                            .setBackgroundColor(Color.parseColor("#ff5987AD"));
                    break;
                case 3:
                    holder.welcomeTextButton.setVisibility(View.VISIBLE);
                    holder.welcomeTextButton
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Calls the enclosing GuidActivity.finish, which clears the
                                    // static reference and pops the activity.
                                    finish();
                                }
                            });

                    params.topMargin = 50;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    holder.welcomeItemImageview.setLayoutParams(params);
                    params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.CENTER_VERTICAL);
                    params2.leftMargin = 20;
                    holder.arrowImageview.setLayoutParams(params2);
                    holder.arrowImageview.setImageResource(R.drawable.arrow_left);
                    holder.welcomeTextview.setVisibility(View.GONE);
                    holder.relativeLayout
                            .setBackgroundColor(Color.parseColor("#ff4D5258"));
                    break;
            }
            return view;
        }

        /**
         * Caches the five child views of one guid_item so getView does not search the tree again.
         */
        private class ViewHolder {
            public ImageView welcomeItemImageview;
            public ImageView arrowImageview;
            public TextView welcomeTextview;
            public TextView welcomeTextButton;
            public RelativeLayout relativeLayout;

            public ViewHolder(View view) {
                welcomeItemImageview = (ImageView) view
                        .findViewById(R.id.welcome_item_imageview);
                arrowImageview = (ImageView) view
                        .findViewById(R.id.arrow_imageview);
                welcomeTextview = (TextView) view
                        .findViewById(R.id.welcome_textview);
                welcomeTextButton = (TextView) view
                        .findViewById(R.id.welcome_text_button);
                relativeLayout = (RelativeLayout) view
                        .findViewById(R.id.relativeLayout1);

            }
        }
    }

}
