/*
 * Turns a picked video, delivered to onActivityResult as a Uri, into a file path and imports it in
 * the background. A content Uri is resolved through the content resolver, checking its mime type
 * and DATA column. A file Uri is checked by its extension and URL-decoded. ImportVideoTask passes
 * the path to the application's utilityAdapter.ImportFile, shows the progress dialog created in
 * onCreate while it runs, and on a non-null guid opens ShareMomentActivity. Cancelling the dialog
 * cancels the running task.
 */
package com.yixia.videoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.yixia.videoeditor.activities.ShareMomentActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.StringUtil;
import com.yixia.videoeditor.util.YixiaLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** 
 * 导入本地视频
 *
 */
public class ImportActivity extends Activity {
	/**
	 * Created once in onCreate, shown by the task's onPreExecute and dismissed in onPostExecute or
	 * by the cancel listener.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The most recently started import; the dialog's cancel listener reads it.
	 */
	private ImportVideoTask importVideoTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = DialogUtil.progressDialog(this, getString(R.string.video_importing_tips));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (importVideoTask != null && !importVideoTask.isCancelled()) {
					// With the task cancelled, AsyncTask calls onCancelled instead of
					// onPostExecute, so no share screen opens for a cancelled import.
					importVideoTask.cancel(true);
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result code leaves the activity as it is.
		switch (resultCode) {
		case RESULT_OK:
			Uri uri = data.getData();

			String videoPath = null;
			if (uri != null) {
				if (uri.toString().substring(0,
						uri.toString().indexOf("/")).indexOf("file") == -1) {
					Cursor cursor = getContentResolver().query(uri, null,
							null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();

						// Writes every column name and value of the first row to the log; the
						// values are not used further.
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							YixiaLog.systemErr("getColumnName is "
									+ cursor.getColumnName(i));
							YixiaLog.systemErr("getString is "
									+ cursor.getString(i));
						}
					}

					if (cursor != null) {
						cursor.moveToFirst();
						int typeColumn = cursor.getColumnIndex("mime_type");
						// Without a mime_type column the provider is asked for the type.
						String mimeType = typeColumn > -1 ? cursor.getString(typeColumn)
								: getContentResolver().getType(uri);
						// A type that is null or lacks "video" is rejected with a toast, and break
						// leaves the switch so no import starts.
						if (mimeType == null
								|| mimeType.indexOf("video") == -1) {
							DialogUtil.toast(this,
									getString(R.string.import_file_only_video));
							cursor.close();
							break;
						}
						// The DATA column holds the file path. When the provider has no such
						// column, the user is told to use another tool and videoPath stays null,
						// so no task runs.
						int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
						if (idx > -1) {
							if (cursor.getString(idx) != null)
								videoPath = cursor.getString(idx);
						} else {
							DialogUtil.toast(this,
									getString(R.string.change_import_tool));
							videoPath = null;
						}
						cursor.close();
					}
				} else {
					String tempString = uri.toString();
					String[] tempStrings = tempString.split("[.]");
					if (tempStrings != null && tempStrings.length > 0
							&& (tempStrings[tempStrings.length - 1]
									.equalsIgnoreCase("mp4") || tempStrings[tempStrings.length - 1]
									.equalsIgnoreCase("3gp"))) {
						videoPath = tempString.substring(
								tempString.indexOf("file") + 7,
								tempString.length());
						try {
							videoPath = URLDecoder.decode(videoPath, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						DialogUtil.toast(this,
								getString(R.string.import_file_only_video));
						break;
					}
				}
				// A task starts only when one of the branches above produced a path.
				if (videoPath != null) {
					importVideoTask = new ImportVideoTask();
					importVideoTask.execute(new String[] { videoPath });
				}
			}
			break;
		}
	}

	/**
	 * Takes a file path and yields the guid returned by the import, or null.
	 */
	private class ImportVideoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			// The result stays null for a missing or empty argument or for a file that does not
			// exist, which onPostExecute reports as a video that does not exist.
			if (params != null && params.length > 0 && StringUtil.isNotEmpty(params[0])) {
				File file = new File(params[0]);
				if (file.exists()) {
					ret = VideoApplication.getInstance().utilityAdapter.ImportFile(params[0]);
				}
			}
			return ret;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before branching, so it closes on both success and failure.
			progressDialog.dismiss();
			if (result != null) {
				YixiaLog.systemErr("guid is " + result);
				// The guid and intentType 2 are the only data handed to the share screen.
				startActivity(new Intent(ImportActivity.this, ShareMomentActivity.class).putExtra("guid", result).putExtra("intentType", 2));
			} else {
				DialogUtil.toast(ImportActivity.this, ImportActivity.this.getString(R.string.video_not_exist));
			}
		}
	}

}
