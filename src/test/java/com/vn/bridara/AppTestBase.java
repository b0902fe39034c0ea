package com.vn.bridara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

	protected static MainActivity startMain(Intent intent) {
		app();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}
}
