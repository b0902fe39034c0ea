/*
 * Builds and immediately shows cancelable alert dialogs with a title, message and icon. The
 * one-button form always adds a positive button, and its callback is optional. The two-button form
 * adds each button only when that button's callback is non-null. Clicking any button cancels the
 * dialog first and then runs its callback.
 */
package com.vn.bridara.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vn.bridara.listener.OnButtonClickListener;

public final class DialogUtility {
	
	
	public static void alert(Context context, int icon, String message,
			String title, String btTitle, final OnButtonClickListener onPositiveBt) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		// The icon is set unconditionally here, unlike the two-button overload, which skips
		// non-positive ids.
		alert.setIcon(icon);
		alert.setCancelable(true);
		alert.setPositiveButton(btTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						if (onPositiveBt != null) {
							onPositiveBt.onClick();
						}
					}
				});
		alert.show();
	}

	public static void alert(Context context, int icon, String message,
			String title, String btPtTitle, String btNgTitle,
			final OnButtonClickListener onPositiveBt,
			final OnButtonClickListener onNegativeBt) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		// Passing 0 or any negative value leaves the dialog without an icon.
		if (icon > 0) {
			alert.setIcon(icon);
		}
		alert.setCancelable(true);
		// If both callbacks are null, the dialog has no buttons and can only be closed by
		// cancelling it, for example with the back key.
		if (onPositiveBt != null) {
			alert.setPositiveButton(btPtTitle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							onPositiveBt.onClick();
						}
					});
		}
		if (onNegativeBt != null) {
			alert.setNegativeButton(btNgTitle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							onNegativeBt.onClick();
						}
					});
		}
		alert.show();
	}

}
