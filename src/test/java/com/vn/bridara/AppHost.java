/*
 * Starts the local REST server on the port the app's server URL names, runs SplashActivity until
 * it finishes and opens the MainActivity it launched. Once the home list has items, it prints the
 * action bar title and each row's visible texts, then draws the window at 480x800 into
 * target/home.png. The server is stopped in a finally block, so a failed wait or draw does not
 * leave the port taken.
 */
package com.vn.bridara;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vn.bridara.view.MainActivity;

/**
 * The start command's host: Robolectric stands in for the device. It starts the REST
 * replacement, launches SplashActivity, lets it run into MainActivity's home screen, prints what
 * that screen shows and saves a screenshot to target/home.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		MarketServer server = MarketServer.start(8089);
		try {
			// Grants the permissions the app needs before any activity starts.
			AppTestBase.app();
			final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			AppTestBase.waitFor(() -> splash.isFinishing());
			// The activity Splash started is opened through AppTestBase, which keeps
			// MainActivity's intent and extras.
			MainActivity main = AppTestBase.startMain(shadowOf(splash).getNextStartedActivity());
			final ListView list = (ListView) main.findViewById(R.id.lv_id);
			AppTestBase.waitFor(() -> list.getAdapter() != null);
			// A fixed wait after the adapter is set lets later replies such as images come in; the
			// following looper pass delivers them.
			Thread.sleep(1500);
			AppTestBase.waitFor(() -> true);

			System.out.println("== " + main.getActionBar().getTitle() + " ==");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(texts(list.getAdapter().getView(i, null, list), new StringBuilder()).toString().trim());
			}
			View root = main.getWindow().getDecorView();
			// A detached window has no size, so it is measured and laid out at an exact 480x800
			// before drawing.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/home.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first: hidden views and their subtrees are skipped, each TextView with text adds it
	 * followed by " | ", and groups recurse into their children in order.
	 */
	private static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
