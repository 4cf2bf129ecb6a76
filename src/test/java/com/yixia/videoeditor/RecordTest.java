/*
 * Covers the path from capture to sharing. `startRecording` opens the Camera tab with storage
 * mounted and taps record; `stopRecording` waits for three seconds of recording and taps again to
 * get the preview intent; `shareScreen` chains these through the preview to the share screen. The
 * share checks read the job held for the clip's guid through `utilityAdapter.JobOperation`.
 * `locateAt` feeds a GPS fix and opens the main tabs. `pick` drives the topic or friend chooser
 * and hands its result back, and `PathOnlyProvider` acts as a picker that gives only a path
 * column. A user is signed up and located before each share screen is built.
 */
package com.yixia.videoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.activities.CameraActivity;
import com.yixia.videoeditor.activities.ChooseFriendsActivity;
import com.yixia.videoeditor.activities.MyActivity;
import com.yixia.videoeditor.activities.TopicActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.model.Feed;
import com.yixia.videoeditor.model.User;
import com.yixia.videoeditor.service.HttpService;
import com.yixia.videoeditor.activities.RecordPreviewActivity;
import com.yixia.videoeditor.activities.ShareVideoActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;
import com.youku.paike.jni.VideoCliper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Record in the Camera tab, preview and clip, import, share with text, topic, place and @friends. */
public class RecordTest extends AppTest {

	/** The Camera tab, its recording started. */
	static CameraActivity startRecording() throws Exception {
		VideoApplication app = app();
		// Recording needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent(app, CameraActivity.class).putExtra("videoMode", 2)).setup().get();
		View record = camera.findViewById(R.id.recorder_button);
		record.performClick();
		// The button comes back enabled once recording has actually started.
		waitFor(() -> record.isEnabled());
		return camera;
	}

	/** Stops the camera's recording once it is three seconds long; returns the preview screen's intent. */
	static Intent stopRecording(CameraActivity camera) throws Exception {
		// `mLastRecordVideoLength` is static and counts whole seconds; a stop below 3 is ignored,
		// as `recordingRules` shows.
		waitFor(() -> CameraActivity.mLastRecordVideoLength >= 3);
		camera.findViewById(R.id.recorder_button).performClick();
		// The preview is started asynchronously after the stop, so the test waits for it to be
		// queued.
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		return shadowOf(camera).getNextStartedActivity();
	}

	/** Records a clip of a few seconds in the Camera tab; returns the preview screen's intent. */
	static Intent recordClip() throws Exception {
		return stopRecording(startRecording());
	}

	@Test
	public void recordingInTheCameraTabReachesThePreviewWithTheClip() throws Exception {
		Intent preview = recordClip();
		assertEquals(RecordPreviewActivity.class.getName(), preview.getComponent().getClassName());
		String guid = preview.getStringExtra("guid");
		assertNotNull(guid);
		assertTrue(new File(Utils.getFileNamebyGuid(guid)).length() > 0);
	}

	@Test
	public void thePreviewClipsTheChosenRangeAndGoesOnToSharing() throws Exception {
		Intent intent = recordClip();
		String guid = intent.getStringExtra("guid");
		String file = Utils.getFileNamebyGuid(guid);
		// Gives the shadow player a 10000 ms duration for this file, with no preparation delay, so
		// the preview can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player created from here on is collected, so the preview's player can be queried
		// later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		SurfaceView surface = preview.findViewById(R.id.surface_view);
		// Robolectric does not create surfaces, so each registered callback is told by hand that
		// the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		idle(600);
		View bar = preview.findViewById(R.id.seekBar);
		// Dragging from x=5 by a quarter of the bar's width moves the range start to a quarter of
		// 10000 ms, which is 2500 ms.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5 + bar.getWidth() / 4, 5, 0));
		preview.findViewById(R.id.play_button).performClick(); // plays from the range's start, 2.5 s
		idle(0);
		assertEquals(2500, players.get(0).getCurrentPosition());
		// Cleared so the value checked later can only come from this clip.
		VideoCliper.lastRange = null;
		List<Runnable> background = new ArrayList<Runnable>();
		// `AsyncTask` work is queued in a list instead of run, so the test can show that the clip
		// has not happened before the tasks run.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		preview.findViewById(R.id.ok_button).performClick();
		assertNull(VideoCliper.lastRange); // the clip is left to a background task
		// Running the queued tasks performs the clip from 2500 to the end at 10000.
		background.forEach(Runnable::run);
		idle(0);
		assertArrayEquals(new int[] { 2500, 10000 }, VideoCliper.lastRange);

		Intent share = shadowOf(preview).getNextStartedActivity();
		assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(guid, share.getStringExtra("guid"));
		// The length matches 10000 − 2500 = 7500 ms taken as whole seconds.
		assertEquals("7", VideoApplication.getInstance().utilityAdapter.JobOperation(guid, 8, "length"));
		assertTrue(new File(file).length() > 0);
	}

	@Test
	public void importingALocalVideoFileReachesTheShareScreen() throws Exception {
		VideoApplication app = app();
		File video = new File(app.getFilesDir(), "holiday.mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent(app, CameraActivity.class).putExtra("videoMode", 2)).setup().get();
		camera.findViewById(R.id.import_button).performClick();
		// The import starts one activity for a result and one plain one; the plain one is consumed
		// so the later peek waits for the preview.
		ShadowActivity.IntentForResult chooser = shadowOf(camera).getNextStartedActivityForResult();
		shadowOf(camera).getNextStartedActivity();
		shadowOf(camera).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		Intent intent = shadowOf(camera).getNextStartedActivity();
		// The guid given to the preview resolves to the imported file's path.
		assertEquals(video.getPath(), Utils.getFileNamebyGuid(intent.getStringExtra("guid")));

		// a picker whose provider has no mime_type column is asked for the type instead
		PathOnlyProvider.path = video.getPath();
		Robolectric.setupContentProvider(PathOnlyProvider.class, "picker");
		camera.findViewById(R.id.import_button).performClick();
		chooser = shadowOf(camera).getNextStartedActivityForResult();
		shadowOf(camera).getNextStartedActivity();
		shadowOf(camera).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/1")));
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		assertEquals(video.getPath(), Utils.getFileNamebyGuid(shadowOf(camera).getNextStartedActivity().getStringExtra("guid")));

		// The preview is built from the first import's intent.
		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		preview.findViewById(R.id.ok_button).performClick();
		waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		Intent share = shadowOf(preview).getNextStartedActivity();
		ShareVideoActivity screen = Robolectric.buildActivity(ShareVideoActivity.class, share).setup().get();
		assertEquals(ShareVideoActivity.INTENT_TYPE_IMPORT_VIDEO, share.getIntExtra("intentType", 0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_text).getVisibility());
	}

	/** A file picker's provider that gives only the file's path column, and the type when asked. */
	public static class PathOnlyProvider extends ContentProvider {
		/**
		 * Read by `query` for its single row.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only the `DATA` column and no mime-type column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			// The type comes from here instead of from a cursor column.
			return "video/mp4";
		}

		/**
		 * Writes play no part in picking, so they do nothing and report no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device knows where it is, and the main tabs (which ask for it at start) are open. */
	static void locateAt(double lat, double lng) {
		VideoApplication app = app();
		// The fix is stamped with the current time so it reads as fresh.
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The GPS provider must be enabled before a simulated location is delivered.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Robolectric.buildActivity(MainTabActivity.class).setup();
	}

	/** Opens screen from the share screen's button, types into its search and takes its first result back. */
	static void pick(Activity share, int button, Class<? extends Activity> screen, String typed) throws Exception {
		share.findViewById(button).performClick();
		// The class check guards against the button opening the wrong chooser.
		Intent intent = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(screen, intent).setup().get();
		((EditText) chooser.findViewById(R.id.keyword_editor)).setText(typed);
		ListView results = chooser.findViewById(R.id.result_list_view);
		// The first result row is a freshly built view; its click finishes the chooser with a
		// result.
		results.getAdapter().getView(0, null, results).performClick();
		waitFor(() -> chooser.isFinishing());
		// Passes the chooser's result code and intent back, as if the share screen's result
		// callback had fired.
		shadowOf(share).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** A recorded clip's share screen, after the preview. */
	static ShareVideoActivity shareScreen() throws Exception {
		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, recordClip()).setup().get();
		preview.findViewById(R.id.ok_button).performClick();
		waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(ShareVideoActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
	}

	@Test
	public void sharingWithTextTopicPlaceAndFriendHandsTheEngineThatJob() throws Exception {
		User user = signUp("sharer@example.com");
		app().user.isSina = true; // bound to Sina, so the share box starts ticked
		new HttpService().sinaApiAddPlace(39.9845, 116.3101, "Near Cafe");
		locateAt(39.9844, 116.3100);
		shadowOf(app()).clearNextStartedActivities(); // the Sina token's expiry notice
		ShareVideoActivity share = shareScreen();
		String guid = share.getIntent().getStringExtra("guid");
		TextView place = share.findViewById(R.id.place_name);
		// The place name fills in asynchronously from the nearest place to the fix.
		waitFor(() -> "Near Cafe".contentEquals(place.getText()));

		((EditText) share.findViewById(R.id.edit_text)).setText("Sunset at the lake ");
		pick(share, R.id.topic_button, TopicActivity.class, "travel");
		pick(share, R.id.at_people_button, ChooseFriendsActivity.class, "lily");
		// Tapping this bar commits the share; the job's fields are read afterwards.
		share.findViewById(R.id.qa_bar_friends).performClick();

		UtilityAdapter engine = VideoApplication.getInstance().utilityAdapter;
		// The title joins the typed text, then the topic wrapped in `#…#`, then `@` plus the
		// friend.
		assertEquals("Sunset at the lake #travel#@lily", engine.JobOperation(guid, 8, "title"));
		// The commit URL uses the device fix in "lat,lng" order; 116.3100 prints as 116.31 because
		// it is a double.
		assertEquals(new HttpService().buildSetVideoLocationUrl(user.token, "39.9844,116.31", "Near Cafe"),
				engine.JobOperation(guid, 8, "commiturl"));
		// The message is URL-encoded: spaces become %20, `#` becomes %23 and `@` becomes %40.
		assertTrue(engine.JobOperation(guid, 8, "finishcommiturl").endsWith("&msg=Sunset%20at%20the%20lake%20%23travel%23%40lily&othertype=3"));
		assertEquals("all", engine.JobOperation(guid, 8, "sharewith"));
		assertEquals("2", engine.JobOperation(guid, 8, "upload"));

		// the My page lists it as uploading
		MyActivity my = Robolectric.buildActivity(MyActivity.class, new Intent(app(), MyActivity.class).putExtra(Feed.FEEDTYPE, 2))
				.setup().get();
		ListView list = my.findViewById(R.id.list_view);
		// A one-element array lets the lambda write the found index.
		int[] row = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				// Rows that are not `Feed`s are skipped; if several rows match the guid, the last
				// one wins.
				row[0] = item instanceof Feed && guid.equals(((Feed) item).video.guid) ? i : row[0];
			}
			return row[0] >= 0;
		});
		View uploading = list.getAdapter().getView(row[0], null, list);
		assertTrue(((TextView) uploading.findViewById(R.id.video_title)).getText().toString().startsWith("Sunset at the lake"));
		assertEquals(my.getString(R.string.uploading), ((TextView) uploading.findViewById(R.id.video_finish_time)).getText().toString());
		assertEquals(my.getString(R.string.pause), ((TextView) uploading.findViewById(R.id.upstatus)).getText().toString());
	}

	@Test
	public void aTextPastTheLimitWithEmoticonsIsRefused() throws Exception {
		signUp("talker@example.com");
		locateAt(30.0, 120.0);
		ShareVideoActivity share = shareScreen();
		((EditText) share.findViewById(R.id.edit_text)).setText(new String(new char[150]).replace('\0', 'a'));
		share.findViewById(R.id.emoticon_button).performClick();
		GridView faces = share.findViewById(R.id.emoticon_grid_view);
		// Each tap adds one emoticon, and the two taps leave the text two characters past the
		// limit, so the tip reads -2.
		faces.getAdapter().getView(0, null, faces).performClick();
		faces.getAdapter().getView(0, null, faces).performClick();
		assertEquals("-2", ((TextView) share.findViewById(R.id.left_text_tip)).getText().toString());

		share.findViewById(R.id.qa_bar_friends).performClick();
		// Committing over the limit shows a dialog with an OK button; the job gets no title and
		// the screen stays open.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
		assertEquals("", VideoApplication.getInstance().utilityAdapter.JobOperation(share.getIntent().getStringExtra("guid"), 8, "title"));
		assertFalse(share.isFinishing());
	}

	@Test
	public void recordingRules() throws Exception {
		// a stop tapped before three seconds is ignored
		CameraActivity camera = startRecording();
		// This tap comes before three seconds of recording, so the recording goes on and no
		// preview starts.
		camera.findViewById(R.id.recorder_button).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.elapsed_time_rect).getVisibility());
		assertEquals(null, shadowOf(camera).peekNextStartedActivity());

		// going back from the preview drops the clip and reopens the camera
		Intent intent = stopRecording(camera);
		String guid = intent.getStringExtra("guid");
		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		preview.findViewById(R.id.cancel_button).performClick();
		// Cancelling the preview removes the guid's file mapping, so lookup returns "".
		assertEquals("", Utils.getFileNamebyGuid(guid));
		assertEquals(CameraActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

		// an empty text is refused
		signUp("quiet@example.com");
		locateAt(30.0, 120.0);
		ShareVideoActivity share = shareScreen();
		// Committing with no text leaves the screen open, and the job's upload field stays "0".
		share.findViewById(R.id.qa_bar_friends).performClick();
		assertFalse(share.isFinishing());
		assertEquals("0", VideoApplication.getInstance().utilityAdapter.JobOperation(share.getIntent().getStringExtra("guid"), 8, "upload"));
	}
}
