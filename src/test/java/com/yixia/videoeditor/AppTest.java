package com.yixia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.model.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/** What the test classes share: the server stand-in, the app, idling its main looper, waiting, signing up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static VideoApplication app() {
		return (VideoApplication) RuntimeEnvironment.getApplication();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds (background work answers meanwhile), for at most 15 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(50);
		}
	}

	/** Registers name on the server through the app's HttpService, as the register screen would. */
	static User register(String name, String password) {
		User user = new User();
		user.username = name;
		user.password = password;
		app().httpService.register(user);
		assertEquals(200, user.status);
		return user;
	}

	/** Signs user in as the sign-in screen does. */
	static User signIn(User user) {
		app().login(user);
		return user;
	}

	static User signUp(String name) {
		return signUp(name, "secret");
	}

	static User signUp(String name, String password) {
		return signIn(register(name, password));
	}
}
