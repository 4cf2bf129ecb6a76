/*
 * Checks the settings screen and the app's manifest receivers through Robolectric, against the
 * server and app() from AppTest. Helpers build a fresh AppPreferencesActivity, reach a row's
 * toggle, poll for a new dialog, confirm sign-out and post feedback; the tests chain them. Results
 * are read back from shared preferences, the server's store, the shadow application's service
 * records and the values the utility adapter returns. Several flows finish off the main thread, so
 * results are awaited by idling the main looper or by waitFor before anything is asserted. Every
 * read of server.store holds its lock.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.yixia.videoeditor.activities.AppPreferencesActivity;
import com.yixia.videoeditor.activities.HelpWebviewActivity;
import com.yixia.videoeditor.activities.PostIdeaActivity;
import com.yixia.videoeditor.activities.SignInNewActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.control.ToggleButtonLand;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.model.Version;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Store;

/** The settings screen's toggles, sign out, version row, about, help and feedback; the network and media receivers. */
public class SettingsTest extends AppTest {

	/**
	 * Each call builds a new activity through the full lifecycle, so a second call shows whatever
	 * state the previous screen saved.
	 */
	private static AppPreferencesActivity settings() {
		return Robolectric.buildActivity(AppPreferencesActivity.class).setup().get();
	}

	/**
	 * The row id finds the row first, then the toggle inside it. Every row uses the same toggle
	 * id, so the lookup has to start from the row.
	 */
	private static ToggleButtonLand toggle(AppPreferencesActivity screen, int row) {
		return (ToggleButtonLand) screen.findViewById(row).findViewById(R.id.toggle_button);
	}

	/** Idles the main looper until a dialog other than skip is the latest shown, for at most 10 s. */
	static AlertDialog waitForDialog(AlertDialog skip) {
		// The limit is wall-clock time rather than a pass count. Each pass idles 50 ms of looper
		// time, so a slow host simply gets fewer passes before the AssertionError.
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			idle(50);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// skip lets a caller pass over a dialog already on screen, such as a progress dialog,
			// and wait for the one that replaces it. A dismissed dialog fails isShowing and is not
			// returned.
			if (dialog != null && dialog != skip && dialog.isShowing()) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog");
	}

	private static void signOut(AppPreferencesActivity screen) {
		screen.findViewById(R.id.logout).performClick();
		// The confirm dialog only appears after the click. Its positive button carries out the
		// sign-out, and the idle lets posted work run before the screen is checked for finishing.
		waitForDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void togglesAreKeptAcrossARestartAndActedOn() {
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is posted first so that turning the visit toggle off can be seen to
		// cancel it.
		notifications.notify(1, new Notification());
		AppPreferencesActivity screen = settings();
		// These are the defaults on a fresh install: visit notifications on, soft encoding off.
		assertTrue(toggle(screen, R.id.visit_notifiy).getToggleState());
		assertFalse(toggle(screen, R.id.soft_encode).getToggleState());

		toggle(screen, R.id.visit_notifiy).performClick();
		toggle(screen, R.id.soft_encode).performClick();
		// Clicking the visit toggle cancelled notification 1.
		assertNull(shadowOf(notifications).getNotification(1));
		// the native engine is told to upload on any network (SetExtData 7, read back from the stand-in)
		assertEquals("2", app().utilityAdapter.JobOperation("ext", 8, "7"));
		screen.finish();

		// The first screen is finished before this one is built, so the flipped states below must
		// come from storage, not from a live instance.
		AppPreferencesActivity again = settings();
		assertFalse(toggle(again, R.id.visit_notifiy).getToggleState());
		assertTrue(toggle(again, R.id.soft_encode).getToggleState());
	}

	@Test
	public void signOutWithTwoSavedAccountsHandsOverToTheOther() {
		User first = signUp("first@example.com");
		User second = signUp("second@example.com");
		// Two sign-ups leave two saved accounts, with the second one current.
		assertEquals(second.suid, VideoApplication.user.suid);
		ShadowApplication shadow = shadowOf(app());
		// Clearing the recorded services makes the started-service check below see only what the
		// sign-out itself starts.
		shadow.clearStartedServices();

		signOut(settings());
		// Sign-out hands the current user to the remaining account and keeps the app signed in
		// with that account's token. The signed-out account is dropped from the saved list.
		assertEquals(first.suid, VideoApplication.user.suid);
		assertTrue(Utils.isLogin(app()));
		assertEquals(first.token, Utils.getSharePreference(app(), User.TOKEN.USERINFO.toString(), User.TOKEN.TOKEN_YIXIA.toString()));
		ArrayList<User> saved = Utils.getSaveAccount();
		assertEquals(1, saved.size());
		assertEquals(first.suid, saved.get(0).suid);
		// MessageService is stopped, then started again for the account that took over.
		assertEquals(MessageService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		assertEquals(MessageService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void signOutWithOneSavedAccountSignsOut() {
		signUp("only@example.com");
		ShadowApplication shadow = shadowOf(app());
		shadow.clearStartedServices();

		signOut(settings());
		assertFalse(Utils.isLogin(app()));
		assertTrue(Utils.getSaveAccount().isEmpty());
		assertEquals(MessageService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
		// With no account left, the service is stopped and nothing starts it again.
		assertNull(shadow.getNextStartedService());
	}

	@Test
	public void versionRowOffersANewerVersion() {
		// The published version code is one above the installed one, so the check must treat it as
		// newer.
		server.publishVersion(app().versionCode + 1, "a newer version", "http://127.0.0.1/download/latest", false);
		AppPreferencesActivity screen = settings();
		screen.findViewById(R.id.version).performClick();
		// Right after the click, the latest dialog is the progress dialog shown while the check
		// runs.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());

		// Passing progress as skip waits for the offer. By then the progress dialog is closed, the
		// offer shows the published text and app().version holds the newer code.
		AlertDialog offer = waitForDialog(progress);
		assertFalse(progress.isShowing());
		assertEquals("a newer version", shadowOf(offer).getMessage().toString());
		assertEquals(app().versionCode + 1, app().version.ver);
	}

	@Test
	public void aboutAndHelpOpenTheirPages() {
		AppPreferencesActivity screen = settings();
		screen.findViewById(R.id.about_me).performClick();
		Intent about = shadowOf(screen).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The about page must load exactly the URL that Version.getOEMAboutUrl() returns, while
		// the help page only has to load some URL.
		assertEquals(Version.getOEMAboutUrl(), shadowOf((WebView) aboutPage.findViewById(R.id.wv)).getLastLoadedUrl());

		screen.findViewById(R.id.help).performClick();
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(HelpWebviewActivity.class.getName(), help.getComponent().getClassName());
		HelpWebviewActivity helpPage = Robolectric.buildActivity(HelpWebviewActivity.class, help).setup().get();
		assertNotNull(shadowOf((WebView) helpPage.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	private PostIdeaActivity openFeedback() {
		AppPreferencesActivity screen = settings();
		screen.findViewById(R.id.review_me).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PostIdeaActivity.class.getName(), intent.getComponent().getClassName());
		// The review row starts PostIdeaActivity, which is built here from the recorded intent.
		return Robolectric.buildActivity(PostIdeaActivity.class, intent).setup().get();
	}

	/** Clicks OK on the feedback screen and returns what the server stored once the screen closes. */
	private static Store.Feedback send(PostIdeaActivity feedback) throws Exception {
		feedback.findViewById(R.id.ok_button).performClick();
		waitFor(feedback::isFinishing);
		synchronized (server.store) {
			// The last stored entry is the one just sent. An empty list would make this throw
			// IndexOutOfBoundsException rather than return null.
			return server.store.feedbacks.get(server.store.feedbacks.size() - 1);
		}
	}

	@Test
	public void feedbackIsStoredByTheServer() throws Exception {
		User user = signUp("feedback@example.com");
		PostIdeaActivity feedback = openFeedback();
		((EditText) feedback.findViewById(R.id.edit_idea)).setText("uploads are slow");
		((CheckBox) feedback.findViewById(R.id.checkBox2)).setChecked(true);
		Store.Feedback stored = send(feedback);
		// The signed-in user's suid is attached, and ticking checkBox2 alone stores checks as "2".
		assertEquals(user.suid, stored.suid);
		assertEquals("uploads are slow", stored.content);
		assertEquals("2", stored.checks);
	}

	@Test
	public void emptyFeedbackIsRefused() {
		PostIdeaActivity feedback = openFeedback();
		int stored;
		synchronized (server.store) {
			// The count is taken before the click so the check at the end proves nothing was
			// added.
			stored = server.store.feedbacks.size();
		}
		feedback.findViewById(R.id.ok_button).performClick();
		// A fixed idle is used instead of waitFor because the expected outcome is that nothing
		// closes: a toast appears and the screen stays open.
		idle(500);
		assertEquals(app().getString(R.string.feedback_content_not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		synchronized (server.store) {
			assertEquals(stored, server.store.feedbacks.size());
		}
	}

	private static String nativeExtData(int id) {
		// what the receivers passed to SetExtData, read back from the native stand-in's table
		return app().utilityAdapter.JobOperation("ext", 8, String.valueOf(id));
	}

	@Test
	public void networkChangeReachesNetEventReceive() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the disconnected case. The broadcast reaches the
		// manifest-registered NetEventReceive once the main looper idles.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NetEventReceive.isConnect);
		// Disconnected gives isConnect false and entry 5 as "0". After a connected mobile EDGE
		// network, it gives true and "1".
		assertEquals("0", nativeExtData(5));

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NetEventReceive.isConnect);
		assertEquals("1", nativeExtData(5));
	}

	@Test
	public void mediaMountAndEjectReachMediaEventReceive() {
		// Robolectric registers manifest receivers with their actions only, so the intents carry no file: data
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		shadowOf(Looper.getMainLooper()).idle();
		// Mounted gives entry 6 as "0", and eject then gives "1".
		assertEquals("0", nativeExtData(6));

		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", nativeExtData(6));
	}

	@Test
	public void rulesTheSettingsJobsRestOn() throws Exception {
		// signed out, sign out opens the sign-in screen
		AppPreferencesActivity screen = settings();
		// With no one signed in, the logout row shows no confirm dialog and starts
		// SignInNewActivity instead.
		screen.findViewById(R.id.logout).performClick();
		assertEquals(SignInNewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// the version row says so when no newer version is out
		server.publishVersion(app().versionCode, "same", "http://127.0.0.1/same.apk", false);
		// The published code equals the installed one, so the check must end in the latest-version
		// message rather than an offer.
		screen.findViewById(R.id.version).performClick();
		// The dialog current right after the click is skipped, so the wait returns the result
		// dialog that follows it.
		AlertDialog latest = waitForDialog(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app().getString(R.string.latest_version), shadowOf(latest).getMessage().toString());

		// ticked boxes alone are feedback enough: empty text and the boxes' numbers
		PostIdeaActivity feedback = openFeedback();
		((CheckBox) feedback.findViewById(R.id.checkBox)).setChecked(true);
		((CheckBox) feedback.findViewById(R.id.checkBox3)).setChecked(true);
		Store.Feedback stored = send(feedback);
		// Signed out, suid is stored as null. Ticking checkBox and checkBox3 gives "1,3", so
		// checks joins the ticked boxes' numbers with commas, in order.
		assertNull(stored.suid);
		assertEquals("", stored.content);
		assertEquals("1,3", stored.checks);

		// the server refuses feedback from an unknown session, and an empty one
		assertFalse(app().httpService.feedback("no-such-token", "text", "android", "model", "1", ""));
		assertFalse(app().httpService.feedback(null, "", "android", "model", "1", ""));
	}
}
