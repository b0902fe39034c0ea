/*
 * Full-screen hint overlay that is dismissed by a tap. The "TASK" extra picks the image: the menu
 * hint for MENU_SHOWCASE, the search hint for any other value.
 */
package com.vn.bridara.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.vn.bridara.R;
import com.vn.bridara.constants.Constants;

public class ShowCaseActivity extends FragmentActivity {
	private ImageView showCaseIm;
	private int curTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_showcase);
		showCaseIm = (ImageView) findViewById(R.id.im_showcase);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the bundle lacks "TASK", getInt returns 0, which shows the search hint unless
			// MENU_SHOWCASE is 0.
			curTask = bundle.getInt("TASK");
		} else {
			curTask = Constants.MENU_SHOWCASE;
		}
		if (curTask == Constants.MENU_SHOWCASE) {
			showCaseIm.setBackgroundResource(R.drawable.showcase_menu);
		} else
			showCaseIm.setBackgroundResource(R.drawable.showcase_search);
		showCaseIm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
