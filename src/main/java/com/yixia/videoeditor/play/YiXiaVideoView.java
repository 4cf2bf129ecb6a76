/*
 * A SurfaceView that, whenever its window visibility changes, reads flags on the static
 * HardwareVideoPlayerActivity.hActivity and may toggle playback there before passing the change to
 * super.
 */
package com.yixia.videoeditor.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class YiXiaVideoView extends SurfaceView {

    public YiXiaVideoView(Context context) {
        super(context);
    }

    public YiXiaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YiXiaVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	public void dispatchWindowVisibilityChanged(int visibility) {
    	// When isHome and isPauseToBack are both true, the method returns without calling super,
    	// so this view never receives that visibility change.
    	if (!(HardwareVideoPlayerActivity.hActivity.isHome && HardwareVideoPlayerActivity.hActivity.isPauseToBack)) {
    		// The null check must come before isPlaying() is called. setPlayOrPause runs only when
    		// all four conditions hold.
    		if (!HardwareVideoPlayerActivity.hActivity.isPauseToBack && !HardwareVideoPlayerActivity.hActivity.isPlay && HardwareVideoPlayerActivity.hActivity.currentMediaPlayer != null && 
        			!HardwareVideoPlayerActivity.hActivity.currentMediaPlayer.isPlaying()) {    			
    			HardwareVideoPlayerActivity.hActivity.setPlayOrPause();
    		}
    		super.dispatchWindowVisibilityChanged(visibility);			
		}
	}
}
