/*
 * Shows a yes/no dialog after a download failure, with a message chosen by the network_unavailable
 * extra. Choosing yes restarts DownLoadService with the url saved in the default shared
 * preferences, and either button then finishes the activity.
 */
package com.yixia.videoeditor.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yixia.videoeditor.sina.R;

public class DownloadErrorActivity extends Activity implements DialogInterface.OnClickListener {
	public static final String EXTRA_NETWORK_UNAVAILABLE = "network_unavailable";

	private AlertDialog mDialog;

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// The isShowing check keeps a later resume from stacking a second dialog over one that is
		// still open.
		if (intent != null && (mDialog == null || !mDialog.isShowing())) {
			showDialog(intent);
		}
	}

	private void showDialog(Intent intent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message;
		boolean networkUnavailable = intent.getBooleanExtra(
				EXTRA_NETWORK_UNAVAILABLE, false);
		if (networkUnavailable) {
			message = getString(R.string.download_network_error_msg);
		} else {
			message = getString(R.string.download_error_msg);
		}
		mDialog = builder.setTitle(R.string.download_error_title).setMessage(message)
				.setPositiveButton(R.string.button_yes, this)
				.setNegativeButton(R.string.button_no, this).create();
		mDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String url = sp.getString("url", null);
			// If no "url" was saved, yes does nothing except close the activity.
			if (url != null) {
				Intent intent = new Intent(this, DownLoadService.class);
				intent.putExtra("url", url);
				startService(intent);
			}
		}
		// Runs for both buttons, so the activity closes whatever the choice.
		finish();
	}

}
