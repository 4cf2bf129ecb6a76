/*
 * Extends ImageView into a button whose behaviour at the end of a view animation depends on the
 * animation type set beforehand. For the in/out type, dir decides whether the button settles at
 * marginLeft and marginTop and becomes clickable, or is hidden and made unclickable. For the click
 * type, the end is reported to the Handler given by setHandler. Callers set the type, margins, dir
 * and handler before calling startAnimation.
 */
package com.yixia.videoeditor.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ComposerButton extends ImageView {
    /**
     * marginLeft end margin top of this button
     */
    public int marginLeft;
    /**
     * Top margin applied together with marginLeft when an in/out animation ends with dir equal to
     * zero.
     */
    public int marginTop;
    /**
     * zero lays the button out at its margins, otherwise it is hidden.
     */
    public int dir;
    /**
     * Holds ANIMATION_TYPE_INOUT or ANIMATION_TYPE_ONCLICK and selects the branch taken in
     * onAnimationEnd and onAnimationStart.
     */
    private int type;
    private Handler handler = null;
    /**
     * aniamtion type inout
     */
    public static final int ANIMATION_TYPE_INOUT = 1;
    /**
     * aniamtion type onclick
     */
    public static final int ANIMATION_TYPE_ONCLICK = 2;
    /**
     * end type inout
     */
    public static final int ANIMATION_END_INOUT = 3;
    /**
     * end type onclick
     */
    public static final int ANIMATION_END_ONCLICK = 4;
    /**
     * animate end
     */
    public static final int ANIMATION_ANIMATIONS_END = 99;
    public Context context;
    private Animation animation;

    public ComposerButton(Context context) {
        super(context);
        this.context = context;
    }

    public ComposerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onAnimationEnd()
     */
    @Override
    protected void onAnimationEnd() {
        Log.d("lemonbox", "ComposerButton animation");
        super.onAnimationEnd();
        if (type == ANIMATION_TYPE_INOUT) {
            // A view animation only moves the drawing, so the final position is copied into the
            // RelativeLayout margins here to make the button really stay there. This requires the
            // parent to be a RelativeLayout, otherwise the cast fails.
            if (dir == 0) {
                // layout buttons
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) this
                        .getLayoutParams());
                params.leftMargin = marginLeft;
                params.topMargin = marginTop;
                this.setLayoutParams(params);
                this.requestLayout();
                this.setClickable(true);
            } else {
                this.setVisibility(View.GONE);
                this.setClickable(false);
            }
        } else if (type == ANIMATION_TYPE_ONCLICK) {
            // Posts ANIMATION_END_ONCLICK with this view's id in arg1, so a single handler can
            // tell which button finished. Nothing is sent when no handler is set.
            if (handler != null) {
                Message message = new Message();
                message.what = ANIMATION_END_ONCLICK;
                message.arg1 = this.getId();
                this.handler.sendMessage(message);
            }
        }
    }

    public void setHandler(Handler hander) {
        this.handler = hander;
    }

    public void setAnimationType(int type) {
        this.type = type;
    }

    @Override
    protected void onAnimationStart() {
        // Clicks are blocked while an in/out animation runs, and onAnimationEnd turns them back on
        // only for dir zero. The view is made visible first so that a button hidden by an earlier
        // out animation can be seen animating in.
        if (type == ANIMATION_TYPE_INOUT) {
            this.setClickable(false);
        }
        this.setVisibility(View.VISIBLE);
        super.onAnimationStart();
    }

    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);
        this.animation = animation;
        // 调用postInvalidate() 而不是调用invalidate(),是因为这个方法可以在不同的线程中调用。
        ((View) this.getRootView()).postInvalidate();
    }

    /**
     * Sends a message that carries only the given what code, and skips it when no handler has been
     * set.
     */
    private void sendMessage(int what) {
        final android.os.Message msg = new android.os.Message();
        msg.what = what;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
