/*
 * A spinner-style progress dialog whose message text is given at construction, so callers supply
 * only context and message.
 */
package com.yixia.videoeditor.control;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogLoading extends ProgressDialog {

	public ProgressDialogLoading(Context context, String message) {
		super(context);

		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// 设置ProgressDialog提示信息
		this.setMessage(message);

	}

}
