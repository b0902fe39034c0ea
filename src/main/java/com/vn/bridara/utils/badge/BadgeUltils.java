/*
 * Sends a broadcast carrying the badge count, this package's name and its launcher activity's
 * class name, which any receiver of that action can act on.
 */
package com.vn.bridara.utils.badge;

import android.content.Context;
import android.content.Intent;

public class BadgeUltils {

	/**
	 * Puts the count on the launcher icon through the launcher badge broadcast.
	 */
	public static void setBadge(Context context, int count) {
		// The launch intent supplies the class name of the activity the launcher shows for this
		// app.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Receivers that do not listen for this action ignore it, so the badge appears only where
		// one does.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
