/*
 * TextView that draws its text rotated by a set number of degrees about the view's centre;
 * setDefinedOrientation stores the angle and invalidates to trigger a redraw.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {
	private int mDefindedOrientation;

	public RotateTextView(Context context) {
		super(context);
		// 360 is a full turn, so by default the text looks unrotated.
		setDefinedOrientation(360);
	}

	public RotateTextView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		setDefinedOrientation(360);
	}

	public RotateTextView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);

		setDefinedOrientation(360);
	}

	protected void onDraw(Canvas canvas) {
		// Only drawing is rotated; the measured size stays that of unrotated text.
		canvas.rotate(mDefindedOrientation, getWidth() / 2, getHeight() / 2);

		super.onDraw(canvas);
	}

	public void setDefinedOrientation(int degree) {
		mDefindedOrientation = degree;
		invalidate();
	}
}
