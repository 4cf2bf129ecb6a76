/*
 * Draws one drawable rotated by a given angle and sizes itself to that drawable. onMeasure takes
 * the drawable's minimum width and height, swapping them for 90 or 270 degrees, and stores them
 * for onDraw. onDraw rotates and shifts the canvas so the rotated drawable lands in that box.
 * setDegree changes the angle and asks for both a new layout and a redraw.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.yixia.videoeditor.sina.R;

public class RotateableView extends View {
	
	private Drawable mBackGroudDrawable;
	private int mBackGroudDrawableId;
	private float mRotateDegree;
	private int mBackGroundWidth;
	private int mBackGroundHeight;


	public RotateableView(Context context, AttributeSet attrs) {
		super(context, attrs);  

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RotateableView);
		// 0: 旋转角度, 1: 背景图
		mRotateDegree = a.getInteger(0, 0);
		mBackGroudDrawableId = a.getResourceId(1, R.drawable.icon_cameraswitch_default);
		mBackGroudDrawable = context.getResources().getDrawable(mBackGroudDrawableId);
		a.recycle();
	}
	
	public RotateableView(Context context,int orientation,int resId) {
		super(context);
		mRotateDegree = orientation;
		mBackGroudDrawableId = resId;
		mBackGroudDrawable = context.getResources().getDrawable(mBackGroudDrawableId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Rotating 90 about the origin moves the drawable into negative x, and the shift by minus
		// the height brings it back: a 40x20 drawable ends up filling the 20x40 box.
		if(mRotateDegree==90f){
			canvas.rotate(mRotateDegree, 0, 0);
			canvas.translate(0, -mBackGroundHeight);
		}else if(mRotateDegree==270f){
			canvas.rotate(mRotateDegree, 0, 0);
			canvas.translate(-mBackGroundWidth, 0);
		}else{
			// Other angles turn about the centre of the unrotated box, and only multiples of 180
			// stay inside it.
			canvas.rotate(mRotateDegree, mBackGroundWidth/2, mBackGroundHeight/2);
		}
		
		mBackGroudDrawable.setBounds(0, 0, mBackGroundWidth, mBackGroundHeight);
		mBackGroudDrawable.draw(canvas);
	}
	
	public void setDegree(int degree){
		mRotateDegree = degree;
		// A new layout is needed because 90 and 270 swap the measured width and height.
		requestLayout();
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size set below replaces whatever super computed, so the parent's measure specs do
		// not limit it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mBackGroundHeight = mBackGroudDrawable.getMinimumHeight();
		mBackGroundWidth = mBackGroudDrawable.getMinimumWidth();
		if(mRotateDegree ==90 || mRotateDegree==270){
			setMeasuredDimension(mBackGroundHeight,mBackGroundWidth);
		} else {
			setMeasuredDimension(mBackGroundWidth, mBackGroundHeight);
		}
		
	}

}
