/*
 * Draws a vertical zoom slider as a thumb bitmap that follows the finger, and turns its height
 * into a zoom level from 1 to range. The track bitmap fixes the control size and the thumb is
 * centred across it. Touch down and move store the touch point, request a redraw and update the
 * level, and the listener is called only when the level changes. setProgressRange and
 * setZoomChanageListener must be called before the first touch.
 */
package com.yixia.videoeditor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.yixia.videoeditor.sina.R;

public class FocusZoombar extends ImageView implements View.OnTouchListener {
    private Bitmap zoomIntorBmp = null;
    /**
     * Last touch point; only y is used, as the top of the thumb in view pixels.
     */
    private float x = 0;
    private float y = 0;
    private float thumbWidth = 0;
    private float thumbHeight = 0;
    private float width = 0;
    private float curPostion = 0;
    private int progressRange = 0;
    /**
     * Track height per zoom level, set by setProgressRange.
     */
    private float step = 0;
    private int range = 0;
    private int controlWidth = 0;
    private int controlHeight = 0;
    private int progress = 0;
    private float thumbDrawX = 0;

    private Paint paint = new Paint();
           	
    FocusZoombarChangeListener zoomChangeListener = null;

    public FocusZoombar(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomIntorBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.zoom_indicator);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.zoom_track);
        controlHeight = bmp.getHeight();
        controlWidth = bmp.getWidth();
        // The thumb starts at the track bottom; onDraw clamps it to controlHeight minus
        // thumbHeight. thumbDrawX centres the thumb: for a 40 pixel track and a 20 pixel thumb it
        // is 10.
        y = controlHeight;
        thumbWidth = zoomIntorBmp.getWidth();
        thumbHeight = zoomIntorBmp.getHeight();
        int px = controlWidth / 2;
        thumbDrawX = px - thumbWidth/2;
        setOnTouchListener(this);
    }
    

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            x = event.getX();
            y = event.getY();
            invalidate();
            
            updateProgress();
            break;
        case MotionEvent.ACTION_MOVE:
            x = event.getX();
            y = event.getY();
            
            invalidate();
            updateProgress();
            break;
        case MotionEvent.ACTION_UP:
            x = event.getX();
            y = event.getY();
            break;
        default:
            break;
        }
        // Returning true keeps the move and up events coming to this view after the down event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // keep the thumb inside the track
        if (y <= 2) {
            y = 0;
        }
        if (y >= controlHeight - thumbHeight)
            y = controlHeight - thumbHeight;

        canvas.drawBitmap(zoomIntorBmp, thumbDrawX, y, paint);
    }
    
    /**
     * Picks the smallest i from 1 to range with y above the line controlHeight minus i*step, so
     * the level rises as the finger moves up. For example, with height 200, range 4 and step 50: y
     * 160 gives 1 and y 60 gives 3. y 0 matches no level and keeps the old one. A level change
     * with no listener set throws a NullPointerException.
     */
    public void updateProgress() {        
        int i = 1;
        while(i <= range) {
            if (y > controlHeight - i*step) {
                if (progress != i) {
                    zoomChangeListener.onZoomChange(i);
                    progress = i;
                }
                break;
            }
            
            i++;
        }
    }
    
    public void setProgressRange(int range) {
        this.range = range;
        // The division is done on ints before storing, so the remainder is dropped: 150 over 4
        // gives 37, and the levels reach only 148 pixels. A range of 0 throws an
        // ArithmeticException.
        this.step = this.controlHeight/range;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setZoomChanageListener(FocusZoombarChangeListener listener) {
        zoomChangeListener = listener;
    }

    public static interface FocusZoombarChangeListener {
        public void onZoomChange(int progress);
    }

}
