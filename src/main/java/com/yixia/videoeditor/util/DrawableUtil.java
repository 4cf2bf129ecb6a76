/*
 * Fills a StateListDrawable supplied by the caller with a three-image selector: one image for
 * pressed, one for focused and one for normal. Both overloads add the same five state sets in the
 * same order. One loads the images from resource ids and the other takes ready Drawables. The
 * result is the changed argument, and the returned int is always 0.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The static helpers use no View state, so callers need no instance.
 */
public class DrawableUtil extends View {

	public DrawableUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置按钮的图片根据不同状态显示不同的图片。
	 * 
	 * @param context
	 * @param drawableId1 普通状态的图片
	 * @param drawableId2 获得焦点时的图片
	 * @param drawableId3 按下时的图片
	 * @param stateListDrawable
	 */
	public static final int getStateListDrawable(Context context,
			int drawableId1, int drawableId2, int drawableId3,
			StateListDrawable stateListDrawable) {
		Drawable drawable1 = context.getResources().getDrawable(drawableId1);
		Drawable drawable2 = context.getResources().getDrawable(drawableId2);
		Drawable drawable3 = context.getResources().getDrawable(drawableId3);

		// StateListDrawable picks the first entry whose states all match, so pressed must come
		// before enabled alone: an enabled pressed button shows drawable3, enabled and focused
		// shows drawable2, and enabled otherwise shows drawable1.
		stateListDrawable.addState(
				new int[]{android.R.attr.state_enabled,
						android.R.attr.state_pressed}, drawable3);

		stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, drawable2);

		stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
				drawable1);
		// Applies only to a disabled view, since every enabled case matched above; a disabled
		// focused view shows drawable2.
		stateListDrawable.addState(new int[]{android.R.attr.state_focused},
				drawable2);
		// An empty state set matches anything, so it must stay last as the fallback, e.g. disabled
		// and unfocused gives drawable1.
		stateListDrawable.addState(new int[]{}, drawable1);

		return 0;
	}
	
	/**
	 * 设置按钮的图片根据不同状态显示不同的图片。
	 * 
	 * @param context
	 * @param drawableId1 普通状态的图片
	 * @param drawableId2 获得焦点时的图片
	 * @param drawableId3 按下时的图片
	 * @param stateListDrawable
	 */
	public static final int getStateListDrawable(Context context,
			Drawable drawableId1, Drawable drawableId2, Drawable drawableId3,
			StateListDrawable stateListDrawable) {
		Drawable drawable1 = drawableId1;
		Drawable drawable2 = drawableId2;
		Drawable drawable3 = drawableId3;

		// Same five entries in the same order as the resource-id overload; its examples apply
		// here.
		stateListDrawable.addState(
				new int[]{android.R.attr.state_enabled,
						android.R.attr.state_pressed}, drawable3);

		stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, drawable2);

		stateListDrawable.addState(new int[]{android.R.attr.state_enabled},
				drawable1);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused},
				drawable2);
		stateListDrawable.addState(new int[]{}, drawable1);

		return 0;
	}
}
