/*
 * A ScrollView that adds no behaviour of its own; both constructors just pass their arguments on
 * to ScrollView.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of the video page.
 */
public class PermalinkScrollView extends ScrollView {

	public PermalinkScrollView(Context context) {
		super(context);
	}

	public PermalinkScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
