/*
 * Fills in an activity's title bar. The int overload finds the view with id title in the
 * activity's layout and, when titleRes is nonzero, sets that string resource and makes the view
 * visible. A null activity, a zero id or a missing title view leaves the screen unchanged.
 */
package com.yixia.videoeditor.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yixia.videoeditor.sina.R;

public class InFrameControlUtils {
	public static void InitFrameBanner(Activity activity, String leftText,
			String title, String rightText) {

	}

	public static void InitFrameBanner(Activity activity, int leftTextRes,
			int titleRes, int rightTextRes) {
		if (activity == null) {
			return;
		}
		Button button = null;
		if (leftTextRes != 0) {
			if (button != null) {
				button.setText(leftTextRes);
				button.setVisibility(View.VISIBLE);
			}
		}
		if (rightTextRes != 0) {
			if (button != null) {
				button.setText(rightTextRes);
				button.setVisibility(View.VISIBLE);
			}
		}
		if (titleRes != 0) {
			TextView textView = (TextView) activity
					.findViewById(R.id.title);

			if (textView != null) {
				textView.setText(titleRes);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}
}
