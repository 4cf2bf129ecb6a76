package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yixia.videoeditor.activities.CameraActivity;
import com.yixia.videoeditor.activities.RecordPreviewActivity;
import com.yixia.videoeditor.activities.ShareVideoActivity;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.ApiServer;

/** Job 10: record in the Camera tab, preview and clip, import, share with text, topic, place and @friends. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper (and real time, for the engine's thread and timers) until the condition holds. */
	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Records a clip of a few seconds in the Camera tab and returns the preview screen's intent. */
	static Intent recordClip() throws Exception {
		VideoApplication app = (VideoApplication) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent(app, CameraActivity.class).putExtra("videoMode", 2)).setup().get();
		final View record = camera.findViewById(R.id.recorder_button);
		record.performClick();
		waitFor(() -> record.isEnabled() && CameraActivity.mLastRecordVideoLength >= 3);
		record.performClick();
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		return shadowOf(camera).getNextStartedActivity();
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
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		SurfaceView surface = preview.findViewById(R.id.surface_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View bar = preview.findViewById(R.id.seekBar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5 + bar.getWidth() / 4, 5, 0));
		preview.findViewById(R.id.ok_button).performClick();

		Intent share = shadowOf(preview).getNextStartedActivity();
		assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(guid, share.getStringExtra("guid"));
		assertEquals("7", VideoApplication.getInstance().utilityAdapter.JobOperation(guid, 8, "length"));
		assertTrue(new File(file).length() > 0);
	}

	@Test
	public void importingALocalVideoFileReachesTheShareScreen() throws Exception {
		VideoApplication app = (VideoApplication) RuntimeEnvironment.getApplication();
		File video = new File(app.getFilesDir(), "holiday.mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
				new Intent(app, CameraActivity.class).putExtra("videoMode", 2)).setup().get();
		camera.findViewById(R.id.import_button).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(camera).getNextStartedActivityForResult();
		shadowOf(camera).getNextStartedActivity();
		shadowOf(camera).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
		Intent intent = shadowOf(camera).getNextStartedActivity();
		assertEquals(video.getPath(), Utils.getFileNamebyGuid(intent.getStringExtra("guid")));

		RecordPreviewActivity preview = Robolectric.buildActivity(RecordPreviewActivity.class, intent).setup().get();
		preview.findViewById(R.id.ok_button).performClick();
		Intent share = shadowOf(preview).getNextStartedActivity();
		ShareVideoActivity screen = Robolectric.buildActivity(ShareVideoActivity.class, share).setup().get();
		assertEquals(ShareVideoActivity.INTENT_TYPE_IMPORT_VIDEO, share.getIntExtra("intentType", 0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_text).getVisibility());
	}
}
