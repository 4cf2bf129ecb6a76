package com.yixia.videoeditor.download;

import android.app.Notification;

/**
 * The system services the download code uses: clock, network state, notifications and threads.
 */
public interface SystemFacade {
	public long currentTimeMillis();

	/**
	 * The type of the active network, or null when no network is connected.
	 */
	public Integer getActiveNetworkType();

	public void postNotification(int id, Notification notification);

	public void cancelAllNotifications();

	public void startThread(Thread thread);
}
