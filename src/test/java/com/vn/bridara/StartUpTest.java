/*
 * Runs a cold start. The splash screen must start XMPPService, finish itself, store the country
 * code en and launch MainActivity. The home list must then be filled with at least three rows.
 */
package com.vn.bridara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;

import com.vn.bridara.constants.Constants;
import com.vn.bridara.service.XMPPService;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.view.MainActivity;

public class StartUpTest extends AppTestBase {

	@Test
	public void splashStartsChatStoresFallbackCountryAndOpensHome() throws Exception {
		app();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(XMPPService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		waitFor(() -> splash.isFinishing());
		assertEquals("en", SjBuyPreference.getCountryInfor(splash).getCountry_code());
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The intent the splash sent is passed on unchanged, so MainActivity starts as the splash
		// asked.
		final MainActivity main = startMain(next);
		final ListView list = (ListView) main.findViewById(R.id.lv_id);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Constants.HOME_FRAGMENT, main.curFragment);
		assertTrue(list.getAdapter().getCount() >= 3);
	}
}
