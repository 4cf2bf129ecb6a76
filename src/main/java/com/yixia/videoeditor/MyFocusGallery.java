/*
 * Gallery whose fling always moves exactly one item: it replays the fling as a single left or
 * right key press instead of scrolling by the fling's speed.
 */
package com.yixia.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of full-screen pages that moves by exactly one page per fling.
 */
public class MyFocusGallery extends Gallery {

	public MyFocusGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX presses DPAD_LEFT for the previous item; zero or negative presses
		// DPAD_RIGHT for the next.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
