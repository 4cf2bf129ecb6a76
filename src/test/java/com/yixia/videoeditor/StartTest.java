/*
 * Tests app start through Robolectric. The launcher intent is resolved from the manifest, the
 * splash is built, the main looper is idled past its wait, and the screen it starts is read from
 * its shadow. startFromLauncher also covers the first-run branch, where the splash opens
 * HelpActivity for a result; the test feeds a result back and idles again before reading the next
 * screen. The version test runs GetNewVersionTask directly against versions published on the
 * server and reads app.version.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.yixia.videoeditor.activities.HelpActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.util.GetNewVersionTask;
import com.yixia.videoeditor.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The start from the launcher, the first-run help pages, the main tabs and the version check. */
public class StartTest extends AppTest {

	static Intent launcher() {
		VideoApplication app = app();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity finds the activity this package's manifest marks as MAIN and LAUNCHER.
		// The returned intent targets it by class name, so callers can check that it is
		// SplashActivity.
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		return new Intent(main).setClassName(app, info.activityInfo.name);
	}

	/** Starts the launcher activity and returns the screen it opens after the splash (and the help pages). */
	static Intent startFromLauncher() {
		assertEquals(SplashActivity.class.getName(), launcher().getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
		// 2500 ms of looper time lets the splash's posted work run and start its next activity.
		idle(2500);
		ShadowActivity shadow = shadowOf(splash);
		ShadowActivity.IntentForResult help = shadow.getNextStartedActivityForResult();
		// When the splash starts anything other than HelpActivity, as on every start after the
		// first, that intent is returned directly.
		if (!HelpActivity.class.getName().equals(help.intent.getComponent().getClassName())) {
			return help.intent;
		}
		Robolectric.buildActivity(HelpActivity.class, help.intent).setup().get().finish();
		// receiveResult hands result code 0 back to the splash as if the help screen had closed.
		// After another idle, the splash starts the next screen.
		shadow.receiveResult(help.intent, 0, null);
		idle(2500);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void firstRunShowsHelpThenTheFiveTabs() {
		VideoApplication app = app();
		// The welcome-guide flag is 0 before the first run.
		assertEquals(0, Utils.getSharePreferenceInt(app, User.TOKEN.WELCOME_GUID.toString(), User.TOKEN.WELCOME_GUID.toString()));
		Intent next = startFromLauncher();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// Checks that TABID has five values and that the tab host holds a spec for each of their
		// tags.
		assertEquals(5, MainTabActivity.TABID.values().length);
		for (MainTabActivity.TABID tab : MainTabActivity.TABID.values()) {
			assertNotNull(tab.toString(), shadowOf(tabs.getTabHost()).getSpecByTag(tab.toString()));
		}

		// a second start goes straight to the tabs
		Intent again = startFromLauncher();
		assertEquals(MainTabActivity.class.getName(), again.getComponent().getClassName());
	}

	@Test
	public void launchFromAnotherAppSkipsTheGuideAndLeavesItForTheNextStart() {
		VideoApplication app = app();
		// A VIEW intent with the app's own scheme, aimed at the splash, imitates a launch from
		// another app.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("videosinacamera://record")).setClassName(app, SplashActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
		idle(2500);
		// The static flag is reset at once so it does not carry over into later tests in the same
		// process.
		SplashActivity.isFromOtherAppLaunchToCamera = false;
		assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Such a launch records startFromApp as 1 and goes straight to the tabs. It leaves the
		// welcome flag at 0, so the next normal start still shows help.
		assertEquals(1, app.startFromApp);
		assertEquals(0, Utils.getSharePreferenceInt(app, User.TOKEN.WELCOME_GUID.toString(), User.TOKEN.WELCOME_GUID.toString()));
	}

	@Test
	public void versionCheckOffersOnlyANewerVersion() throws Exception {
		VideoApplication app = app();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
		server.publishVersion(app.versionCode, "same", "http://127.0.0.1/same.apk", false);
		// execute().get() blocks until the task's background work is done; the short idle then
		// runs its result step on the main looper.
		new GetNewVersionTask(splash, app).execute().get();
		idle(100);
		// An equal version code leaves app.version null. Only a higher code fills it, with that
		// code and its download location.
		assertNull(app.version);

		server.publishVersion(app.versionCode + 1, "newer", "http://127.0.0.1/newer.apk", false);
		new GetNewVersionTask(splash, app).execute().get();
		idle(100);
		assertNotNull(app.version);
		assertEquals(app.versionCode + 1, app.version.ver);
		assertEquals("http://127.0.0.1/newer.apk", app.version.location);
	}
}
