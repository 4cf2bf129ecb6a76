package com.yixia.videoeditor.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yixia.videoeditor.download.ui.DownloadListActivity;

/**
 * Receives clicks on download notifications and opens the download list, on the running tab
 * unless the intent's "isDownloading" extra is false.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent list = new Intent(context, DownloadListActivity.class);
		list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		list.putExtra("isDownloading", intent.getBooleanExtra("isDownloading", true));
		list.putExtra("fromNotification", true);
		context.startActivity(list);
	}
}
