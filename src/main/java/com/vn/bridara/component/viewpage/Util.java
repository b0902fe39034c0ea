/*
 * Converts a density-independent size to whole pixels using the given resources' display metrics.
 */
package com.vn.bridara.component.viewpage;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	
	public static int dpToPx(Resources res, int dp) {
	   return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	     dp, res.getDisplayMetrics());
	}

}
