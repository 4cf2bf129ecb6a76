/*
 * Gives MaskedImage an opaque black oval mask sized to the view, so the image shows only inside
 * the largest ellipse that fits.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * MaskedImage cut to the oval (a circle in a square view) that fills the view.
 */
public class CircularImage extends MaskedImage {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Bitmap createMask() {
		// Uses the current size, so it must run after layout; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The area outside the oval is left fully transparent.
		paint.setColor(0xFF000000);
		canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), paint);
		return bitmap;
	}
}
