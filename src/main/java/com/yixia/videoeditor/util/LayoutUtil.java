/*
 * Reads and writes the left and right margins of views whose layout params are
 * RelativeLayout.LayoutParams. Each setter edits the params in place and passes them back through
 * setLayoutParams, so the view requests a new layout. A view inside another parent type fails the
 * cast with ClassCastException.
 */
package com.yixia.videoeditor.util;

import android.view.View;
import android.widget.RelativeLayout;

public class LayoutUtil {
	
	public static int getRelativeLayoutLeftMargin(View v){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		return lp.leftMargin;
	}
	
	public static void setRelativeLayoutLeftMargin(View v, int leftMargin){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.leftMargin = leftMargin;
		v.setLayoutParams(lp);
	}
	
	public static int getRelativeLayoutRightMargin(View v){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		return lp.rightMargin;
	}
	
	public static void setRelativeLayoutRightMargin(View v, int rightMargin){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.rightMargin = rightMargin;
		v.setLayoutParams(lp);
	}
}
