/*
 * Supplies the mask for MaskedImage: an opaque black rounded rectangle the size of the view, with
 * radius cornerRadius. The radius is read in pixels from the first styleable attribute and
 * defaults to 0, which gives square corners.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.yixia.videoeditor.sina.R;

public class RoundedCornersImage extends MaskedImage {

	private final int cornerRadius;

	public RoundedCornersImage(Context context) {
		super(context);
		// Without attributes the mask is a plain rectangle.
		cornerRadius = 0;
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedCornersImage);
		// 0: 圆角半径
		cornerRadius = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedCornersImage);
		// 0: 圆角半径
		cornerRadius = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	@Override
	public Bitmap createMask() {
		// Uses the current size, so it must run after layout; Bitmap.createBitmap throws when
		// width or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF000000);
		
		// cornerRadius is already in pixels, so it is used as is.
		final int cornerR = cornerRadius;
		final RectF rectF = new RectF(0, 0, getWidth(), getHeight());
		
		canvas.drawRoundRect(rectF, cornerR, cornerR, paint);
		return bitmap;
	}
	
	
	 /**
     * Converts dip value to pixels (px)
     */
    public int dipToPx(Context context, int dip) {
        // 10 dip at density 1.5 gives 15.0, which rounds to 15.
        return (int) roundUp(dip * context.getResources().getDisplayMetrics().density);
    }
    /**
     * Gets nearest integer from float value
     */
    public int roundUp(float f) {
        // Adds 0.5 and truncates, so 2.5 gives 3 and 2.4 gives 2; negative values truncate toward
        // zero, so -1.7 gives -1.
        return (int) (f + 0.5f);
    }

}
