package com.vn.bridara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import market.MarketServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vn.bridara.view.MainActivity;

/**
 * Runs the app under Robolectric against the REST replacement on this machine (the port that
 * the app's server_url names). The permissions are the ones a targetSdk 22 install grants.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static MarketServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MarketServer.start(8089);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	protected static Application app() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return app;
	}

	/** Runs the main looper until the condition holds: replies arrive from other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, so that the replies sent meanwhile arrive. */
	protected static void pause(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static MainActivity startMain(Intent intent) {
		app();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** A request straight to the REST replacement, for what the server's side of a job does (fixtures, approval). */
	protected static byte[] http(String method, String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("/") ? "http://127.0.0.1:8089" + path : path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	protected static String call(String method, String path, String body) throws Exception {
		return new String(http(method, path, body), StandardCharsets.UTF_8);
	}
}
