/*
 * Converts density-independent pixels to pixels for the current display.
 */
package com.vn.bridara.utils;

import android.content.Context;
import android.util.TypedValue;

public class Utils {

	/**
	 * dp to pixels
	 */
	public static float convertDimention(Context context, int dp) {
		// Scales by the display density: 16 dp at density 2.0 gives 32.0 px, returned unrounded.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
