/*
 * Implements SystemFacade on top of Android services. The NotificationManager is looked up once in
 * the constructor, while ConnectivityManager is fetched again on each network query. Time comes
 * from System.currentTimeMillis, and threads are started directly on the calling thread.
 */
package com.yixia.videoeditor.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RealSystemFacade implements SystemFacade {
	private Context mContext;
	private NotificationManager mNotificationManager;

	public RealSystemFacade(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public Integer getActiveNetworkType() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
		// A network that exists but is not connected counts as none, so callers get null for both
		// cases and never see a disconnected type.
		if (activeInfo == null || !activeInfo.isConnected()) {
			return null;
		}
		return activeInfo.getType();
	}

	@Override
	public void postNotification(int id, Notification notification) {
		mNotificationManager.notify(id, notification);
	}

	@Override
	public void cancelAllNotifications() {
		mNotificationManager.cancelAll();
	}

	@Override
	public void startThread(Thread thread) {
		thread.start();
	}
}
