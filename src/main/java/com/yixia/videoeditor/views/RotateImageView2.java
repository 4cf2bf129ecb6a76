/*
 * ImageView that draws its content rotated by a set number of degrees about the view's centre;
 * setDefinedOrientation stores the angle and invalidates to trigger a redraw.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView2 extends ImageView {
	private int mDefindedOrientation;

	public RotateImageView2(Context context) {
		super(context);
		// 360 is a full turn, so by default nothing looks rotated.
		setDefinedOrientation(360);
	}

	public RotateImageView2(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		setDefinedOrientation(360);
	}

	public RotateImageView2(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		setDefinedOrientation(360);
	}

	protected void onDraw(Canvas canvas) {
		// Only drawing is rotated; the measured size is unchanged, so a non-square view may cut
		// off rotated content.
		canvas.rotate(mDefindedOrientation, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	public void setDefinedOrientation(int degree) {
		mDefindedOrientation = degree;
		invalidate();
	}
}
