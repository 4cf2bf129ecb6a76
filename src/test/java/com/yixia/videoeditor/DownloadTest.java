/*
 * Tests the update download and the download list. downloadOffered accepts the update dialog,
 * checks the DownLoadService start intent, runs that service and polls notification 1000 until it
 * turns auto-cancel, then returns the intent that notice opens: an install view on success,
 * DownloadErrorActivity on failure. The list test inserts rows straight into the downloads content
 * provider and reads their status back after each button press.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.activities.AppPreferencesActivity;
import com.yixia.videoeditor.download.DownloadManager;
import com.yixia.videoeditor.download.ui.DownloadListActivity;
import com.yixia.videoeditor.service.DownLoadService;
import com.yixia.videoeditor.service.DownloadErrorActivity;
import com.yixia.videoeditor.sina.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The update download from the server stand-in, its failure, and the download list. */
public class DownloadTest extends AppTest {

	/** Takes the update dialog's offer and runs the DownLoadService it starts until it reports; skip is a dialog shown before. */
	private static Intent downloadOffered(String location, AlertDialog skip) {
		AlertDialog offer = SettingsTest.waitForDialog(skip);
		// One 10 s deadline covers both polling loops below.
		long deadline = System.currentTimeMillis() + 10000;
		// Clearing first makes getNextStartedService return the service started by this click.
		shadowOf(app()).clearStartedServices();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
		assertEquals(location, start.getStringExtra(DownLoadService.EXTRA_URL));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (server.store) { // the stand-in serves no file while the test holds its store
			// While the lock is held the server cannot serve the file, so the first notification
			// must be the ongoing one at 0%.
			Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
			Notification progress;
			while ((progress = shadowOf(notifications).getNotification(1000)) == null) {
				assertTrue(System.currentTimeMillis() < deadline);
			}
			assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
			assertEquals(app().getString(R.string.notification_downloading) + "0%", shadowOf(progress).getContentText());
		}
		// Once the lock is released the download proceeds; the loop idles the main looper until
		// notification 1000 carries FLAG_AUTO_CANCEL, which marks the finished notice.
		Notification done;
		while ((done = shadowOf(notifications).getNotification(1000)) == null
				|| (done.flags & Notification.FLAG_AUTO_CANCEL) == 0) {
			assertTrue(System.currentTimeMillis() < deadline);
			idle(50);
		}
		return shadowOf(done.contentIntent).getSavedIntent();
	}

	@Test
	public void newerVersionOfferedAtStartIsDownloadedWholeAndInstallOffered() throws Exception {
		// publishVersion with versionCode + 1 makes the splash see a newer version and offer it.
		byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		String location = server.publishFile("videoeditor-new.apk", apk);
		server.publishVersion(app().versionCode + 1, "newer", location, false);
		Robolectric.buildActivity(SplashActivity.class, StartTest.launcher()).setup();

		Intent install = downloadOffered(location, null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file must land directly in the app's files directory and match the published bytes
		// exactly.
		File file = new File(install.getData().getPath());
		assertEquals(app().getFilesDir(), file.getParentFile());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadOfAFileMissingOnTheServerReachesDownloadErrorActivity() {
		// Nothing is published at this location, so the download fails.
		String location = System.getProperty("yixia.api") + "files/missing.apk";
		server.publishVersion(app().versionCode + 1, "newer", location, false);
		AppPreferencesActivity settings = Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
		settings.findViewById(R.id.version).performClick();

		// The dialog the version click shows first is passed as skip, so the offer is taken as the
		// next dialog.
		Intent error = downloadOffered(location, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(DownloadErrorActivity.class.getName(), error.getComponent().getClassName());
		DownloadErrorActivity screen = Robolectric.buildActivity(DownloadErrorActivity.class, error).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.download_error_msg), shadowOf(dialog).getMessage().toString());
		// The positive button finishes the error screen and starts DownLoadService again with the
		// same URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(screen.isFinishing());
		assertEquals(location, shadowOf(app()).getNextStartedService().getStringExtra(DownLoadService.EXTRA_URL));
	}

	private static final Uri DOWNLOADS = Uri.parse("content://com.yixia.videoeditor.sina.downloads/downloads");

	private static long addDownload(String title, int status) {
		ContentValues row = new ContentValues();
		row.put("title", title);
		// 512 of 2048 bytes is 25%, the text the row shows.
		row.put("uri", "http://127.0.0.1/" + title + ".mp4");
		row.put("status", status);
		row.put("current_bytes", 512);
		row.put("total_size", 2048);
		return ContentUris.parseId(app().getContentResolver().insert(DOWNLOADS, row));
	}

	private static int status(long id) {
		Cursor cursor = app().getContentResolver().query(DOWNLOADS, new String[] { "status" }, "_id = ?",
				new String[] { String.valueOf(id) }, null);
		try {
			// -1 when no row matches, as after the row is deleted.
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/** A button of the first row of the list, as it is shown now. */
	private static Button rowButton(ListView list, int button) {
		// Idling and populating again make the list's children reflect the adapter after each
		// change; child 0 is the first row.
		idle(100);
		shadowOf(list).populateItems();
		return (Button) list.getChildAt(0).findViewById(button);
	}

	@Test
	public void downloadListShowsTheRowsAndPausesResumesAndRemovesOne() {
		// The successful row is not in the downloading list, leaving two rows, and the running row
		// inserted last is shown first.
		addDownload("older", DownloadManager.STATUS_PAUSED);
		addDownload("done", DownloadManager.STATUS_SUCCESSFUL);
		long newest = addDownload("newest", DownloadManager.STATUS_RUNNING);
		DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.downloading_list);
		assertEquals(2, list.getAdapter().getCount());
		Button pause = rowButton(list, R.id.btn_pause);
		assertEquals("newest", ((TextView) list.getChildAt(0).findViewById(R.id.download_title)).getText().toString());
		assertEquals("25%", ((TextView) list.getChildAt(0).findViewById(R.id.status_text)).getText().toString());

		// Pause sets STATUS_PAUSED and the button then offers continue; resuming sets
		// STATUS_PENDING, not STATUS_RUNNING.
		pause.performClick();
		assertEquals(DownloadManager.STATUS_PAUSED, status(newest));
		Button resume = rowButton(list, R.id.btn_pause);
		assertEquals(app().getString(R.string.btn_continue), resume.getText().toString());
		resume.performClick();
		assertEquals(DownloadManager.STATUS_PENDING, status(newest));

		// Deleting after confirmation removes the provider row, so status gives -1 and one row
		// remains.
		rowButton(list, R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(-1, status(newest));
		assertEquals(1, list.getAdapter().getCount());

		// the other tab lists the finished download
		screen.findViewById(R.id.downloaded_tab_btn).performClick();
		ListView done = (ListView) screen.findViewById(R.id.downloaded_list);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(1, done.getAdapter().getCount());
	}
}
