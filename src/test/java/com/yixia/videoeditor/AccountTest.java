/*
 * Robolectric tests that drive the account screens through their views, typing into fields and
 * clicking buttons, then check both the app's signed-in state and the server's store. Robolectric
 * does not launch started activities on its own. So the static helpers read each intent a screen
 * starts, build the next activity from it, and hand results back with receiveResult. Work that
 * finishes later is awaited with the inherited waitFor. Accounts a test needs are created first
 * with the inherited register or signUp.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.weibo.utils.OAuthClient;
import com.weibo.sdk.android.sso.SsoHandler;

import com.yixia.videoeditor.activities.AccountManageActivity;
import com.yixia.videoeditor.activities.ChangeMobilePhone;
import com.yixia.videoeditor.activities.ChangeNameActivity;
import com.yixia.videoeditor.activities.ExpireDialogActivity;
import com.yixia.videoeditor.activities.RegisterActivity;
import com.yixia.videoeditor.activities.RegisterGuideActivity;
import com.yixia.videoeditor.activities.ShowWeiboFriendActivity;
import com.yixia.videoeditor.activities.SignInNewActivity;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.MessageService;
import com.yixia.videoeditor.sns.RenrenOauthSns;
import com.yixia.videoeditor.sns.TencentOauthSns;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, sign in, the signed-in start, saved accounts, sign out, find password. */
public class AccountTest extends AppTest {

	/**
	 * Sets the whole text in one step; the screen's checks run only when a button is then clicked.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void waitForToast(final int string) throws Exception {
		// Matches the latest toast's text only, so an earlier toast with the same text also
		// satisfies it.
		waitFor(() -> app().getString(string).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in from the sign-in screen; returns the signed-in user. */
	static User signIn(String name, String password) throws Exception {
		final SignInNewActivity screen = Robolectric.buildActivity(SignInNewActivity.class).setup().get();
		type(screen, R.id.username_input, name);
		type(screen, R.id.password_input, password);
		screen.findViewById(R.id.sign_in_ok_button).performClick();
		// Success is read as the screen finishing, so callers pass credentials they registered.
		waitFor(screen::isFinishing);
		return app().user;
	}

	@Test
	public void registerFromTheSignInScreenOfTheMyTabThenATakenNameIsRefused() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Touching the My tab indicator while signed out shows a dialog; its positive button
		// starts the sign-in screen.
		shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(MainTabActivity.TABID.MY.toString())).getIndicatorAsView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent signInScreen = shadowOf(tabs).getNextStartedActivity();
		// Built from the intent the tabs started, so it sees the same extras.
		SignInNewActivity signIn = Robolectric.buildActivity(SignInNewActivity.class, signInScreen).setup().get();
		signIn.findViewById(R.id.register).performClick();
		// The request intent is kept to hand the result back later.
		Intent open = shadowOf(signIn).getNextStartedActivityForResult().intent;
		final RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
		type(screen, R.id.username, "alice_1");
		type(screen, R.id.password, "secret1");
		screen.findViewById(R.id.next).performClick();
		waitFor(screen::isFinishing);
		// Registering also signs the new account in, as the same suid in the app and in the store
		// shows.
		assertTrue(Utils.isLogin(app()));
		assertEquals(app().user.suid, server.store.byName("alice_1").suid);
		// Hands RegisterActivity's result to the sign-in screen as the system would; sign-in then
		// finishes and starts the guide.
		shadowOf(signIn).receiveResult(open, shadowOf(screen).getResultCode(), null);
		assertTrue(signIn.isFinishing());
		Intent guide = shadowOf(signIn).getNextStartedActivity();
		assertEquals(RegisterGuideActivity.class.getName(), guide.getComponent().getClassName());
		RegisterGuideActivity welcome = Robolectric.buildActivity(RegisterGuideActivity.class, guide).setup().get();
		welcome.findViewById(R.id.ok_button).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The test expects names to be compared regardless of case: Alice_1 clashes with alice_1.
		type(again, R.id.username, "Alice_1");
		type(again, R.id.password, "other12");
		again.findViewById(R.id.next).performClick();
		waitForToast(R.string.login_tip_accout_exist);
		assertFalse(again.isFinishing());
	}

	@Test
	public void signInRefusesAWrongPasswordAndStartsTheMessageService() throws Exception {
		register("bob_1", "secret1");
		SignInNewActivity screen = Robolectric.buildActivity(SignInNewActivity.class).setup().get();
		type(screen, R.id.username_input, "bob_1");
		type(screen, R.id.password_input, "wrong11");
		screen.findViewById(R.id.sign_in_ok_button).performClick();
		waitForToast(R.string.login_tip_password_invaild);
		assertFalse(Utils.isLogin(app()));

		// Clears the record so the service checked below comes from this sign-in.
		shadowOf(app()).clearStartedServices();
		User user = signIn("bob_1", "secret1");
		assertEquals(server.store.byName("bob_1").suid, user.suid);
		// The account just signed in is expected first among the saved accounts.
		assertEquals(user.suid, Utils.getSaveAccount().get(0).suid);
		assertEquals(MessageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aSinaBindingPastItsExpiryOpensTheExpiryDialogFromThePoll() throws Exception {
		User me = signUp("hal_1");
		long inAnHour = System.currentTimeMillis() / 1000 + 3600;
		assertTrue(app().httpService.bindSinaToken("sina hal", "refresh", String.valueOf(inAnHour), me.token, me));
		app().httpService.login(me);
		// The binding takes seconds, and the user keeps milliseconds: one hour ahead is stored as
		// that value times 1000.
		assertEquals(inAnHour * 1000, me.expiredTime);
		assertEquals(0, app().httpService.remind(me.token).outdate);

		long aMinuteAgo = System.currentTimeMillis() / 1000 - 60;
		// Rebinding with an expiry a minute in the past makes the next poll find the token
		// expired.
		assertTrue(app().httpService.bindSinaToken("sina hal", "refresh", String.valueOf(aMinuteAgo), me.token, me));
		shadowOf(app()).clearNextStartedActivities();
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		waitFor(() -> {
			// Peeks rather than takes, so a polling attempt does not consume the intent it checks
			// for.
			Intent next = shadowOf(app()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ExpireDialogActivity.class.getName());
		});
	}

	/** Taps row on caller and plays the authorization page it opens in its WebView: the load, then the redirect. */
	static Activity authorize(Activity caller, int row, Class<? extends Activity> page, String redirect) throws Exception {
		caller.findViewById(row).performClick();
		// The page is built from the intent the caller started for a result.
		Activity screen = Robolectric.buildActivity(page, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
		WebView web = screen.findViewById(R.id.wv);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The shadow WebView only records URLs, so the callbacks a real load brings are called
		// here by hand.
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		if (!client.shouldOverrideUrlLoading(web, redirect)) { // then the WebView loads it
			client.onPageStarted(web, redirect, null);
			client.onPageFinished(web, redirect);
		}
		return screen;
	}

	/** Waits for the page to end and hands its result to caller. */
	static void handBack(Activity caller, Activity page) throws Exception {
		waitFor(page::isFinishing);
		// The page's own intent serves as the request intent, as the system would hand it back.
		shadowOf(caller).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/** Starts the tabs with intent as the system does for the manifest's launch mode: a singleTask one comes back. */
	static void startTabs(ActivityController<MainTabActivity> running, Intent intent) throws Exception {
		// Reads the launch mode the manifest declares, so the test follows whichever one it is.
		if (app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			// The running instance receives the intent in the pause, onNewIntent, resume order the
			// system uses.
			running.pause().newIntent(intent).resume();
		} else {
			Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		}
	}

	/** The account the bindings screen shows in row. */
	static String account(int row) {
		// A fresh screen on each call, so the row reflects what is saved now.
		return ((TextView) Robolectric.buildActivity(AccoutBuildActivity.class).setup().get().findViewById(row)).getText().toString();
	}

	@Test
	public void weiboFriendsWithNobodyTickedGoOnToTheTabsOnce() throws Exception {
		signUp("weibo_pal");
		String me = signUp("weibo_untick").suid;
		ShowWeiboFriendActivity friends = Robolectric.buildActivity(ShowWeiboFriendActivity.class).setup().get();
		ListView people = friends.findViewById(R.id.list_view);
		// Waits until the list has loaded more than one row.
		waitFor(() -> people.getCount() > 1);
		for (int i = 0; i < people.getCount(); i++) {
			if (people.getItemAtPosition(i) instanceof User) {
				// Rows start ticked, so one tap on each User row leaves nobody ticked.
				people.getAdapter().getView(i, null, people).findViewById(R.id.checkBox).performClick();
			}
		}
		friends.findViewById(R.id.qa_bar_friends).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// A second started activity would mean the tabs were opened twice.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(server.store.users.get(me).follows.isEmpty());
	}

	@Test
	public void sinaBindsInTheSettingsThenSignsInAsThatUserUntilTheTokenExpires() throws Exception {
		// A second account bound to Sina, whose friend list is read later.
		app().httpService.bindSina(signUp("sina_pal").token, "pal-on-sina", "secret");
		String me = signUp("sina_me").suid;
		AccoutBuildActivity bindings = Robolectric.buildActivity(AccoutBuildActivity.class).setup().get();
		bindings.findViewById(R.id.accout_build_sina).performClick();
		// The SSO handler yields its device account, and the row shows it once the binding
		// returns.
		waitFor(() -> SsoHandler.DEVICE_ACCOUNT.equals(((TextView) bindings.findViewById(R.id.sina_account)).getText().toString()));
		assertEquals(SsoHandler.DEVICE_ACCOUNT, server.store.users.get(me).bindings.get("sina"));

		app().logout();
		// Built once while signed out and reused by startTabs for each sign-in below.
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
		for (int time = 0; time < 2; time++) { // signed out and in again: the same user
			app().logout();
			shadowOf(app()).clearNextStartedActivities();
			Robolectric.buildActivity(SignInNewActivity.class).setup().get().findViewById(R.id.sina_item).performClick();
			waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
			startTabs(tabs, shadowOf(app()).getNextStartedActivity());
			assertEquals(me, app().user.suid);
		}
		waitFor(() -> app().sinaUsers != null && app().sinaUsers.size() == 1); // the Sina friends
		assertEquals(SsoHandler.DEVICE_ACCOUNT, account(R.id.sina_account));

		// Unbinding makes the same Sina account unknown to the server, so signing in with it
		// creates a new user and offers friends first.
		app().httpService.unbindSina(app().user.token); // the first sign-in of a Sina account new to the server
		app().logout();
		Robolectric.buildActivity(SignInNewActivity.class).setup().get().findViewById(R.id.sina_item).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(ShowWeiboFriendActivity.class.getName(), next.getComponent().getClassName());
		ShowWeiboFriendActivity friends = Robolectric.buildActivity(ShowWeiboFriendActivity.class, next).setup().get();
		ListView people = friends.findViewById(R.id.list_view);
		// Waits for both the list and the grid to fill before going on.
		waitFor(() -> people.getCount() > 1 && ((GridView) friends.findViewById(R.id.gridview)).getCount() > 0);
		friends.findViewById(R.id.qa_bar_friends).performClick(); // follows the people offered, each checked at first
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		startTabs(tabs, shadowOf(app()).getNextStartedActivity());
		// The user at row 1 of the list is expected among the follows of the newly signed-in user.
		assertTrue(server.store.users.get(app().user.suid).follows.contains(((User) people.getItemAtPosition(1)).suid));
		// Runs the clock to one minute before the token expires (EXPIRES_IN seconds as
		// milliseconds): no activity may start yet.
		idle(SsoHandler.EXPIRES_IN * 1000 - 60000);
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Two more minutes take the clock one minute past expiry, and the expiry dialog must open.
		idle(120000);
		assertEquals(ExpireDialogActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tencentBindsOnceItsPageRedirectsWithAVerifierThenSignsInAsThatUser() throws Exception {
		String me = signUp("qq_me").suid;
		// Without an oauth_verifier the redirect does not bind, and the page stays open.
		String callback = TencentOauthSns.callBackUrl + "?oauth_token=t";
		AccoutBuildActivity bindings = Robolectric.buildActivity(AccoutBuildActivity.class).setup().get();
		Activity page = authorize(bindings, R.id.accout_build_tencent, TencentOauthSns.class, callback);
		// The bar button leaves the unfinished page so its result can be handed back.
		page.findViewById(R.id.qa_bar_menu).performClick(); // the page without a verifier stays, and is left
		handBack(bindings, page);
		assertEquals(app().getString(R.string.sns_error), ShadowToast.getTextOfLatestToast());
		assertNull(server.store.users.get(me).bindings.get("qq"));

		// With the verifier, the same redirect binds the account and the page finishes.
		handBack(bindings, authorize(bindings, R.id.accout_build_tencent, TencentOauthSns.class, callback + "&oauth_verifier=v"));
		assertEquals(OAuthClient.DEVICE_NICK, ((TextView) bindings.findViewById(R.id.tencent_account)).getText().toString());
		assertEquals(OAuthClient.DEVICE_TOKEN, server.store.users.get(me).bindings.get("qq"));

		app().logout();
		SignInNewActivity signIn = Robolectric.buildActivity(SignInNewActivity.class).setup().get();
		handBack(signIn, authorize(signIn, R.id.tencent_item, TencentOauthSns.class, callback + "&oauth_verifier=v"));
		assertEquals(me, app().user.suid);
		assertEquals(MainTabActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
		app().logout();
		signIn("qq_me", "secret");
		// After a password sign-in the row shows the stored token, whereas right after binding it
		// showed the nick.
		assertEquals(OAuthClient.DEVICE_TOKEN, account(R.id.tencent_account));
	}

	@Test
	public void renrenSignsInWithTheTokenOfItsPageThenAUserWithANameBindsOne() throws Exception {
		SignInNewActivity signIn = Robolectric.buildActivity(SignInNewActivity.class).setup().get();
		// Signing in with Renren while nobody is signed in takes the token from the URL fragment
		// and creates a user bound to it.
		handBack(signIn, authorize(signIn, R.id.renren_item, RenrenOauthSns.class, RenrenOauthSns.callBackUrl + "#access_token=renren-1&expires_in=60"));
		assertEquals("renren-1", server.store.users.get(app().user.suid).bindings.get("renren"));
		assertEquals(app().user.suid, Utils.getSaveAccount().get(0).suid);

		String me = signUp("renren_me").suid;
		AccoutBuildActivity bindings = Robolectric.buildActivity(AccoutBuildActivity.class).setup().get();
		// An error fragment shows the error toast and stores no binding.
		handBack(bindings, authorize(bindings, R.id.accout_build_renren, RenrenOauthSns.class, RenrenOauthSns.callBackUrl + "#error=denied"));
		assertEquals(app().getString(R.string.sns_error), ShadowToast.getTextOfLatestToast());
		assertFalse(server.store.users.get(me).bindings.containsKey("renren"));
		// A token with no expires_in is still accepted.
		handBack(bindings, authorize(bindings, R.id.accout_build_renren, RenrenOauthSns.class, RenrenOauthSns.callBackUrl + "#access_token=renren-2"));
		assertEquals("renren-2", ((TextView) bindings.findViewById(R.id.renren_account)).getText().toString());
		assertEquals("renren-2", server.store.users.get(me).bindings.get("renren"));
		app().logout();
		signIn("renren_me", "secret");
		assertEquals("renren-2", account(R.id.renren_account));
	}

	@Test
	public void theNextStartIsSignedInAndOpensOnTheFeed() throws Exception {
		register("carl_1", "secret1");
		String token = signIn("carl_1", "secret1").token;
		// Reloads the session from the saved preferences, as a new start would.
		app().initLogin(); // what the next start reads back from the saved preferences
		assertEquals(token, app().user.token);

		Intent next = StartTest.startFromLauncher();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// A signed-in start opens on the feed tab.
		assertEquals(MainTabActivity.TABID.INDEX.ordinal(), tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void switchToTheOtherSavedAccountThenRemoveOne() throws Exception {
		register("dan_1", "secret1");
		register("eve_1", "secret1");
		String dan = signIn("dan_1", "secret1").suid;
		// The list is expected to show the latest sign-in first, so eve is row 0.
		String eve = signIn("eve_1", "secret1").suid;

		AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		ListAdapter rows = list.getAdapter();
		// Footer rows are not accounts, so they are left out of the count.
		assertEquals(2, rows.getCount() - list.getFooterViewsCount());
		assertEquals(eve, ((User) rows.getItem(0)).suid);
		// Tapping dan's row switches to him and closes the screen.
		rows.getView(1, null, list).performClick();
		assertEquals(dan, app().user.suid);
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		list = (ListView) screen.findViewById(R.id.list_view);
		screen.findViewById(R.id.qa_bar_friends).performClick();
		// After the switch dan is expected at the top, so row 1 is eve; removing her leaves dan
		// signed in and the only saved account.
		list.getAdapter().getView(1, null, list).findViewById(R.id.radio_first).performClick();
		assertEquals(1, Utils.getSaveAccount().size());
		assertEquals(dan, Utils.getSaveAccount().get(0).suid);
		assertEquals(dan, app().user.suid);
	}

	@Test
	public void signOutByRemovingTheLastSavedAccountClearsTheSessionAndStopsTheMessageService() throws Exception {
		register("fay_1", "secret1");
		signIn("fay_1", "secret1");
		// Drains the record of stopped services so that the one checked at the end comes from the
		// removal.
		while (shadowOf(app()).getNextStoppedService() != null) {
		}
		AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		screen.findViewById(R.id.qa_bar_friends).performClick();
		// Removes the only saved account, which is the one signed in.
		list.getAdapter().getView(0, null, list).findViewById(R.id.radio_first).performClick();

		assertFalse(Utils.isLogin(app()));
		// The saved token preference must be gone as well as the session.
		assertNull(Utils.getSharePreference(app(), User.TOKEN.USERINFO.toString(), User.TOKEN.TOKEN_YIXIA.toString()));
		assertTrue(Utils.getSaveAccount().isEmpty());
		assertEquals(MessageService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(SignInNewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPasswordForAKnownMailAndRefuseAnUnknownOne() throws Exception {
		User gus = register("gus_1", "secret1");
		gus.email = "gus@example.com";
		// Stores the mail on the server through the profile update, which answers 200.
		assertEquals(200, app().httpService.modfiyUser(gus.token, gus));

		final FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(screen, R.id.email, "nobody@example.com");
		screen.findViewById(R.id.ok_button).performClick();
		// An unknown mail leaves the screen open and shows the message in a dialog instead of a
		// toast.
		waitFor(() -> app().getString(R.string.findpassword_mailnot_exist)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		type(screen, R.id.email, "gus@example.com");
		screen.findViewById(R.id.ok_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals(app().getString(R.string.findpassword_newpassword_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNamePasswordAndPhoneRules() throws Exception {
		// Refusal i is the toast expected for input pair i: a blank name, a three-letter name, a
		// hyphen, an empty password, five characters, and a space.
		int[][] refusals = { { R.string.login_tip_accout_not_null }, { R.string.account_format_error_length },
				{ R.string.username_format_invaild }, { R.string.change_password_error_null },
				{ R.string.password_format_error_length }, { R.string.password_format_error_invaild_char } };
		String[][] inputs = { { " ", "secret1" }, { "abc", "secret1" }, { "bad-name", "secret1" }, { "good_1", "" },
				{ "good_1", "12345" }, { "good_1", "secret 1" } };
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		for (int i = 0; i < inputs.length; i++) {
			type(register, R.id.username, inputs[i][0]);
			type(register, R.id.password, inputs[i][1]);
			register.findViewById(R.id.next).performClick();
			// The input is the assertion message, so a failure names the case.
			assertEquals(inputs[i][0], app().getString(refusals[i][0]), ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts created an account.
		assertNull(server.store.byName("good_1"));

		ChangeNameActivity nick = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
		String[][] nicks = { { "abc", app().getString(R.string.change_name_error_length) },
				{ "bad name", app().getString(R.string.change_name_error_invaild_char) } };
		for (String[] input : nicks) {
			type(nick, R.id.rename_name_edt, input[0]);
			nick.findViewById(R.id.ok_button).performClick();
			assertEquals(input[0], input[1], ShadowToast.getTextOfLatestToast());
		}

		ChangeMobilePhone phone = Robolectric.buildActivity(ChangeMobilePhone.class).setup().get();
		// Eleven digits alone are not enough: 12345678901 is refused, as are the 10-digit and
		// 12-digit numbers.
		for (String number : new String[] { "12345678901", "1381234567", "138123456789" }) {
			type(phone, R.id.change_mobile_edt, number);
			phone.findViewById(R.id.ok_button).performClick();
			assertEquals(number, app().getString(R.string.toast_load_mobile_phone_not_vaild), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(phone.isFinishing());
	}
}
