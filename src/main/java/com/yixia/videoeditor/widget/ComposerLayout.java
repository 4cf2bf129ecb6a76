package com.yixia.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout holding the composer buttons (control/ComposerButton), which place
 * themselves by RelativeLayout margins.
 */
public class ComposerLayout extends RelativeLayout {

	public ComposerLayout(Context context) {
		super(context);
	}

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
