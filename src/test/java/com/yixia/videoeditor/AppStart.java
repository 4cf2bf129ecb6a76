/*
 * Runs the app from its launcher intent against a local ApiServer and prints, for each screen
 * reached, the visible texts and list sizes. start drives the splash, an optional help walkthrough
 * and then the main tabs, idling the main looper between steps so each screen starts the next.
 * show and print walk the decor view tree depth-first.
 */
package com.yixia.videoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yixia.videoeditor.activities.HelpActivity;
import com.yixia.videoeditor.sina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ApiServer;

/** The start command (README): the server stand-in, then the launcher activity, printing what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start();
		Intent launcher = StartTest.launcher();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		show(splash);
		// Advances the main looper's clock 2.5 s so the splash's delayed work runs and it starts
		// its next activity before that intent is read.
		AppTest.idle(2500);
		ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
		Intent home = next.intent;
		if (HelpActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next.intent).setup().get();
			MyFocusGallery pages = (MyFocusGallery) help.findViewById(R.id.focusGallery);
			// Each page is selected and the looper idled briefly so the gallery settles on that
			// page before its views are printed.
			for (int page = 0; page < pages.getCount(); page++) {
				pages.setSelection(page);
				AppTest.idle(100);
				System.out.println("-- help page " + (page + 1) + " of " + pages.getCount());
				show(help);
			}
			help.finish();
			// Hands RESULT_OK back to the splash as if help returned, then idles again so the
			// splash goes on to start the main tabs.
			shadowOf(splash).receiveResult(next.intent, Activity.RESULT_OK, null);
			AppTest.idle(2500);
			home = shadowOf(splash).getNextStartedActivity();
		}
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, home).setup().get();
		show(tabs);
		StringBuilder line = new StringBuilder("  tabs:");
		for (MainTabActivity.TABID tab : MainTabActivity.TABID.values()) {
			line.append(' ').append(tab);
		}
		// getCurrentTab is used as an index into TABID.values(), so tab 0 names the first enum
		// constant.
		System.out.println(line + "; selected: " + MainTabActivity.TABID.values()[tabs.getTabHost().getCurrentTab()]);
		server.stop();
	}

	static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Non-empty text views print their text and adapter views print only their count, as in
		// "ListView: 3 items".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((AdapterView<?>) view).getAdapter().getCount() + " items");
		}
		// Adapter views are not descended into, since their rows are already counted above; the
		// indent is passed on unchanged, so output stays flat.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
