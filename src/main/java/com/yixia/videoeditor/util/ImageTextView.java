/*
 * Compound view that places an image and a caption as two children of a RelativeLayout, both built
 * in the constructor. With no horizontal rule, the image sits at the left edge, vertically
 * centred, while the caption is centred horizontally at the top.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 包含小图和文字的选项控件
 * 
 */
public class ImageTextView extends RelativeLayout {

	private ImageView mImageView;
	private TextView mTextView;
	private android.widget.RelativeLayout.LayoutParams params;
	private android.widget.RelativeLayout.LayoutParams params2;

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		params = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2 = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The same attribute set is passed to both children, so attributes written for this view
		// in a layout are also read by the image and the text views.
		mImageView = new ImageView(context, attrs);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		mImageView.setLayoutParams(params2);

		mTextView = new TextView(context, attrs);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mTextView.setLayoutParams(params);
		// setTextSize(float) uses sp units, so 10 scales with the user's font size setting.
		mTextView.setTextSize(10);
		mTextView.setTextColor(Color.WHITE);

		addView(mImageView);
		addView(mTextView);

	}

	/**
	 * 同时设置小图、文字和控件本身的可见性
	 */
	@Override
	public void setVisibility(int visibility) {
		mTextView.setVisibility(visibility);
		mImageView.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	/**
	 * 设置小图
	 * @param imageId 图片ID
	 */
	public void setSrc(int imageId) {
		mImageView.setImageResource(imageId);
	}

	/**
	 * 设置文字
	 * @param text 要显示的文字
	 */
	public void setText(String text) {
		mTextView.setText(text);
	}

}
