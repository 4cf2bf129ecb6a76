/*
 * Wraps Toast, ProgressDialog and AlertDialog.Builder; each alert has a single OK button that
 * dismisses it.
 */
package com.yixia.videoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.yixia.videoeditor.sina.R;

/** Toasts, progress dialogs and one-button alerts. */
public class DialogUtil {

	public static void toast(Context context, String text) {
		// Short duration by default.
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showVerticalToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Centred vertically with no offset; horizontal placement stays the toast's default.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * The dialog is returned unshown, so the caller shows and dismisses it; the Back key can
	 * cancel it.
	 */
	public static ProgressDialog progressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		return dialog;
	}

	public static void buildDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the dialog without one.
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Shown at once; the method returns without waiting for the tap.
		builder.show();
	}

	public static void buildDialogAndFinishActivity(final Activity activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so only OK closes it, and OK always finishes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				activity.finish();
			}
		});
		builder.show();
	}
}
