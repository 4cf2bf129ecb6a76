/*
 * Posts short-lived status bar notifications that reopen SplashActivity when tapped. Each show
 * method builds a one-shot PendingIntent and posts under the single id 6, so a new notice replaces
 * the last one. It then queues a delayed message on messageCancelHandler that removes the notice
 * again after 2 seconds, or 500 ms for showNotification2.
 */
package com.yixia.videoeditor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.yixia.videoeditor.SplashActivity;
import com.yixia.videoeditor.sina.R;

public class NotificationUtil {

	private Context context;
	private NotificationManager notificationManager;
	/**
	 * Delay before a posted notification is removed automatically.
	 */
	private static final long delayMillis = 2 * 1000;
	private static final int cancelNotification = 0;

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this object; that thread must have one, such as the main thread.
	 */
	private Handler messageCancelHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case cancelNotification:
				// Cancels whatever currently holds id 6, so a newer notification posted within the
				// delay is also removed when an older message fires.
				notificationManager.cancel(6);
				break;
			default:
				break;
			}
		};

	};

	public NotificationUtil(Context c) {
		this.context = c;
		if (this.notificationManager == null) {
			this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * 通知消息
	 */
	public void showNotification(String title, String message) {
		// 点击通知快捷打开所有者
		Intent intent = new Intent(this.context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("myactivity", true);
		// Request code 6 with FLAG_ONE_SHOT lets this PendingIntent fire only once.
		PendingIntent pendintent = PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_ONE_SHOT);
		int icon = R.drawable.icon;
		CharSequence tickerText = this.context.getString(R.string.app_name);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_AUTO_CANCEL also removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this.context, title, message, pendintent);
		notificationManager.cancel(6);
		notificationManager.notify(6, notification);
		messageCancelHandler.sendEmptyMessageDelayed(cancelNotification, delayMillis);
	}

	public void showNotification(String message) {
		// 点击通知快捷打开所有者
		Intent intent = new Intent(this.context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("myactivity", true);
		PendingIntent pendintent = PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_ONE_SHOT);
		int icon = R.drawable.icon;
		// Here the message itself is the ticker and the app name is the title, unlike in the
		// two-argument form.
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), message, pendintent);
		notificationManager.cancel(6);
		notificationManager.notify(6, notification);
		messageCancelHandler.sendEmptyMessageDelayed(cancelNotification, delayMillis);
	}

	public void showNotification2(String message) {
		// 点击通知快捷打开所有者
		Intent intent = new Intent(this.context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("myactivity", true);
		PendingIntent pendintent = PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_ONE_SHOT);
		int icon = R.drawable.icon;
		CharSequence tickerText = message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this.context, this.context.getString(R.string.app_name), message, pendintent);
		// Unlike showNotification, this posts over any existing id-6 notice without cancelling it
		// first, and removes it after 500 ms.
		notificationManager.notify(6, notification);
		messageCancelHandler.sendEmptyMessageDelayed(cancelNotification, 500);
	}

	public void cancelNotification() {
		// Removes the id-6 notification at once; delayed cancel messages already queued are not
		// removed and still fire later.
		notificationManager.cancel(6);
	}

}
