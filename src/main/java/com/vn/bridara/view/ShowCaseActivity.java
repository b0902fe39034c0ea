package com.vn.bridara.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.vn.bridara.R;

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
			curTask = bundle.getInt("TASK");
		} else {
			curTask = 0;
		}
		if (curTask == 0) {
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
