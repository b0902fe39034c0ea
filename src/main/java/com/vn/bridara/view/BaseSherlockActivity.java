/*
 * Base screen that shows a default layout and styles the action bar with an up arrow, the app name
 * and a background. Choosing the home/up item closes the screen.
 */
package com.vn.bridara.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.vn.bridara.R;

public class BaseSherlockActivity extends FragmentActivity {
	private final String TAG = BaseSherlockActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detail);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(R.string.app_name);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow just finishes this activity; any other item is handled by the superclass.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
