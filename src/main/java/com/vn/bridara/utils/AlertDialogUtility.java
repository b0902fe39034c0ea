/*
 * Builds and immediately shows AlertDialogs with a title, a message and one or two buttons; each
 * button cancels the dialog before calling the caller's OnButtonClickListener.
 */
package com.vn.bridara.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vn.bridara.listener.OnButtonClickListener;

public final class AlertDialogUtility {

	/**
	 * Always adds the positive button; with a null listener a tap just closes the dialog.
	 */
	public static void alert(Context context, final String message,
			final String title, final String positiveTitle,
			final OnButtonClickListener onPositiveBt) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				if (onPositiveBt != null) {
					onPositiveBt.onClick();
				}
			}
		});
		alert.show();
	}

	public static void alert(Context context, final String message,
			final String title, final String positiveTitle,
			String negativeTitle, final OnButtonClickListener onPositiveBt,
			final OnButtonClickListener onNegativeBt) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		// A button is added only when its listener is non-null, so passing null for both shows a
		// dialog with no buttons, and the matching title string is then ignored.
		if(onPositiveBt != null){
			alert.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					onPositiveBt.onClick();
				}
			});
		}
		if(onNegativeBt != null){
			alert.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					onNegativeBt.onClick();
				}
			});
		}
		
		alert.show();
	}
}
