/*
 * A SurfaceView whose dispatchWindowVisibilityChanged override is empty, so window visibility
 * changes stop here and never reach super or anything below this view.
 */
package com.yixia.videoeditor.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class YiXiaVideoView2 extends SurfaceView {

    public YiXiaVideoView2(Context context) {
        super(context);
    }

    public YiXiaVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YiXiaVideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	public void dispatchWindowVisibilityChanged(int visibility) {
	}
}
