/*
 * Runs a polling loop on the main thread's Handler. Each poll starts a RemindTask with the token
 * saved at the last start. The task's onPostExecute broadcasts the Remind to this package only
 * and, when the notify setting is on, raises one notification per kind. It then schedules the next
 * poll. Each start cancels the running task and any pending poll before posting a fresh one, so
 * only one loop runs at a time. lastCounts carries the last count per notification id from one
 * poll to the next.
 */
package com.yixia.videoeditor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.yixia.videoeditor.SplashActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.AppSettings;
import com.yixia.videoeditor.model.Remind;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

/**
 * Polls the server for new messages of the user signed in when the service starts, broadcasts each
 * Remind to the application, and notifies new @me, comment, fans and system messages.
 */
public class MessageService extends Service {

	/**
	 * One minute, counted from the end of one poll to the start of the next, because the next poll
	 * is scheduled only after a result arrives.
	 */
	private static final long POLL_INTERVAL = 60 * 1000;

	private Handler handler;
	private String token;
	private RemindTask remindTask;
	/**
	 * Last count seen per notification id; only ids 0, 1, 4 and 5 are used.
	 */
	private int[] lastCounts = new int[6];

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			remindTask = new RemindTask();
			remindTask.execute(token);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		VideoApplication app = VideoApplication.getInstance();
		// Without a signed-in user the service stops itself, and START_NOT_STICKY keeps the system
		// from restarting it.
		if (!Utils.isLogin(app)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		token = app.user.token;
		// A cancelled AsyncTask skips onPostExecute, so the old task cannot reschedule itself and
		// start a second loop.
		if (remindTask != null) {
			remindTask.cancel(true);
		}
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		if (remindTask != null) {
			remindTask.cancel(true);
		}
		super.onDestroy();
	}

	private class RemindTask extends AsyncTask<String, Void, Remind> {

		@Override
		protected Remind doInBackground(String... params) {
			return VideoApplication.getInstance().httpService.remind(params[0]);
		}

		@Override
		protected void onPostExecute(Remind remind) {
			if (remind != null) {
				Intent intent = new Intent(getString(R.string.notification_yixia));
				intent.setPackage(getPackageName());
				intent.putExtra(getString(R.string.notification_yixia), remind);
				sendBroadcast(intent);
				if (new AppSettings(MessageService.this).bVisitNotifiy) {
					notifyNew(0, remind.broadcast.data, remind.broadcast.text, "isNewBroadcastMessage");
					notifyNew(1, remind.fans.cnt, remind.fans.text, "isNewFansMessage");
					notifyNew(4, remind.atme.cnt, remind.atme.text, "isNewAtmeMessage");
					notifyNew(5, remind.cmt.data, remind.cmt.text, "isNewCommentMessage");
				}
			}
			// Rescheduled even when remind is null, so a failed request does not end polling.
			handler.postDelayed(poll, POLL_INTERVAL);
		}
	}

	/**
	 * Notifies under id when count is new since the last poll. Tapping opens SplashActivity with the
	 * kind's flag, which routes to that kind's screen.
	 */
	private void notifyNew(int id, int count, String text, String flag) {
		// A zero count, or one equal to the last, is recorded without notifying; counts 3, 3, 0, 3
		// on four polls notify on the first and last only.
		if (count <= 0 || count == lastCounts[id]) {
			lastCounts[id] = count;
			return;
		}
		lastCounts[id] = count;
		Utils.putSharePreference(this, "preferences", flag, true);
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(flag, true);
		intent.putExtra("newMessage", true);
		// The request code id keeps one PendingIntent per kind, and FLAG_UPDATE_CURRENT refreshes
		// its extras when the kind notifies again.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(text)
				.setContentTitle(getString(R.string.app_name)).setContentText(text).setContentIntent(pendingIntent)
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
