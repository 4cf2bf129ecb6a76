/*
 * Each test edits one profile field through its screen and then checks the value twice: once in
 * `server.store` and once in the app's user or a reopened profile. A `@Before` signs up a new user
 * for every test, and `stored()` looks that user up by the app's current suid. Screens run under
 * Robolectric, and a screen finishing is taken as the sign that the server accepted the change.
 */
package com.yixia.videoeditor;

import static com.yixia.videoeditor.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yixia.videoeditor.activities.ChangeMailActivity;
import com.yixia.videoeditor.activities.ChangeMobilePhone;
import com.yixia.videoeditor.activities.ChangeNameActivity;
import com.yixia.videoeditor.activities.ChangePasswordActivity;
import com.yixia.videoeditor.activities.SettingsSelectCoverActivity;
import com.yixia.videoeditor.activities.UserProfileActivity;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.views.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import stubserver.Store;

/** Name, password, mail, phone, gender, area, avatar and cover, each stored by the server stand-in. */
public class ProfileTest extends AppTest {

	/**
	 * Static, so the count carries across test instances and every test signs up a distinct name:
	 * user_1, user_2 and so on.
	 */
	static int users;

	@Before
	public void signIn() {
		// The password is "secret1", and the password test depends on it.
		signUp("user_" + ++users, "secret1");
	}

	/** The signed-in user as the server stand-in stores it. */
	private static Store.User stored() {
		// Keyed by the app's current user, so it follows whoever is signed in.
		return server.store.users.get(app().user.suid);
	}

	private static ActivityController<UserProfileActivity> profile() {
		// Each call builds and sets up a new profile screen, so the values shown are loaded
		// afresh.
		return Robolectric.buildActivity(UserProfileActivity.class).setup();
	}

	private static String shown(Activity screen, int item) {
		// Each profile item is a row whose `second_text` view shows the current value.
		return ((TextView) screen.findViewById(item).findViewById(R.id.second_text)).getText().toString();
	}

	@Test
	public void changeTheNick() throws Exception {
		ChangeNameActivity screen = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
		type(screen, R.id.rename_name_edt, "New_nick");
		screen.findViewById(R.id.ok_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals("New_nick", stored().nick);
		assertEquals("New_nick", shown(profile().get(), R.id.nick_item));
	}

	@Test
	public void changeThePasswordAfterAWrongOldOneIsRefused() throws Exception {
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(screen, R.id.repasswd_old_edt, "wrong11");
		type(screen, R.id.repasswd_new_edt, "newpass1");
		type(screen, R.id.repasswd_retype_edt, "newpass1");
		screen.findViewById(R.id.ok_button).performClick();
		// A wrong old password brings up the failure toast and leaves the stored password
		// unchanged.
		AccountTest.waitForToast(R.string.change_password_error_failed);
		assertEquals("secret1", stored().password);

		// Only the old password is retyped; the new and retyped fields still hold "newpass1".
		type(screen, R.id.repasswd_old_edt, "secret1");
		screen.findViewById(R.id.ok_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals("newpass1", stored().password);
	}

	@Test
	public void changeTheMail() throws Exception {
		ChangeMailActivity screen = Robolectric.buildActivity(ChangeMailActivity.class).setup().get();
		type(screen, R.id.remail_mail_edt, "me@example.com");
		screen.findViewById(R.id.ok_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals("me@example.com", stored().mail);
		User profile = new User();
		// The server's profile for the token fills `profile`, confirming that the read path
		// returns the new mail as `email`.
		app().httpService.v2TokenToUserProfile(app().user.token, "1", profile);
		assertEquals("me@example.com", profile.email);
	}

	@Test
	public void changeThePhone() throws Exception {
		ChangeMobilePhone screen = Robolectric.buildActivity(ChangeMobilePhone.class).setup().get();
		type(screen, R.id.change_mobile_edt, "13812345678");
		// a number the server refuses (here for a stale token) is neither kept nor closes the screen
		String token = app().user.token;
		// A bad token makes the server refuse the number; the real token is restored afterwards so
		// the same number can then be accepted.
		app().user.token = "stale";
		screen.findViewById(R.id.ok_button).performClick();
		// The progress dialog closing marks the end of the refused request.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
		assertNotEquals("13812345678", app().user.mobliePhone);
		app().user.token = token;
		screen.findViewById(R.id.ok_button).performClick();
		waitFor(screen::isFinishing);
		assertEquals("13812345678", stored().phone);
		assertEquals("13812345678", app().user.mobliePhone);
	}

	@Test
	public void changeTheGender() throws Exception {
		UserProfileActivity screen = profile().get();
		screen.findViewById(R.id.radio_first).performClick();
		// The gender is saved in the background; 1 goes with the first radio button.
		waitFor(() -> app().user.gender == 1);
		assertEquals(1, stored().gender);
		// A new profile screen shows the saved choice checked.
		assertTrue(((RadioButton) profile().get().findViewById(R.id.radio_first)).isChecked());
	}

	@Test
	public void changeTheAreaWithTheWheels() throws Exception {
		UserProfileActivity screen = profile().get();
		screen.findViewById(R.id.location_item).performClick();
		((WheelView) screen.findViewById(R.id.regions)).setCurrentItem(1);
		((WheelView) screen.findViewById(R.id.city)).setCurrentItem(1);
		screen.findViewById(R.id.ok_button_select_region).performClick();
		// Each entry of the cities resource is "region:city|city|…", and entries are separated by
		// commas. Wheel positions 1 and 1 select the second entry and its second city, giving
		// "region city".
		String[] region = app().getString(R.string.cities).split(",")[1].split(":");
		String area = region[0] + " " + region[1].split("\\|")[1];
		waitFor(() -> area.equals(shown(screen, R.id.location_item)));
		assertEquals(area, stored().area);
	}

	@Test
	public void changeTheAvatarFromTheAlbum() throws Exception {
		ActivityController<UserProfileActivity> controller = profile();
		UserProfileActivity screen = controller.get();
		ShadowActivity shadow = shadowOf(screen);
		screen.findViewById(R.id.icon_item).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(UserProfileActivity.ICON_SOURCE_TYPE_ALBUM);
		// Idling lets the album pick request start before it is read.
		idle(100);
		Intent album = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album returns an image URI, and the screen answers by starting a crop request.
		shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop returns a 300×300 bitmap under the `data` extra.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		controller.pause().resume();

		// The upload is done once the stored icon is non-empty and matches the app user's icon.
		waitFor(() -> stored().icon.length() > 0 && stored().icon.equals(app().user.icon));
		// Reading at least one byte shows that the stored icon URL serves content.
		try (InputStream image = new URL(stored().icon).openStream()) {
			assertTrue(image.read() >= 0);
		}
	}

	@Test
	public void changeTheCoverToAnOfferedOne() throws Exception {
		// Another user uploads a cover, so exactly one cover is offered.
		User other = register("cover_owner", "secret1");
		app().httpService.uploadCover(Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888), other.token);
		String offered = server.store.users.get(other.suid).cover;

		UserProfileActivity screen = profile().get();
		screen.findViewById(R.id.cover_item).performClick();
		// Chooses the source that opens the offered-covers screen for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(UserProfileActivity.COVER_SOURCE_TYPE_PERVIEW);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The covers screen is built from the intent the profile started, so its result belongs to
		// that request.
		SettingsSelectCoverActivity covers = Robolectric.buildActivity(SettingsSelectCoverActivity.class, pick).setup().get();
		GridView grid = (GridView) covers.findViewById(R.id.cover_grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).performClick();
		waitFor(covers::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(covers).getResultCode());

		// The picked cover is the other user's URL, now stored for the signed-in user and copied
		// to the app's user.
		assertEquals(offered, stored().cover);
		assertEquals(offered, app().user.cover);
	}
}
