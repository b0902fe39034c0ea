/*
 * Keeps one static loading dialog, non-cancelable and with a transparent window background. show
 * creates and displays a new instance. cancel dismisses the most recently created instance if it
 * is showing.
 */
package com.vn.bridara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.vn.bridara.R;

/**
 * Loading dialog
 */
public final class LoadingDialogUtility {

	/**
	 * Only the latest dialog is referenced. Calling show twice before cancel leaves the first
	 * dialog on screen, because cancel reaches only the second.
	 */
	private static Dialog progressDialog;

	public static void show(Context context) {
		if (context != null) {
			progressDialog = new Dialog(context);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.loading_dialog);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public static void cancel() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static void onCancelListener(
			DialogInterface.OnCancelListener onCancelListener) {
		// Call only after show, since progressDialog stays null until the first show with a
		// non-null context.
		progressDialog.setOnCancelListener(onCancelListener);
	}

}
