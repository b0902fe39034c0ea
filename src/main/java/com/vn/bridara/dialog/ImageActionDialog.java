/*
 * Shows a titleless dialog with capture, explorer and delete buttons. Whichever one is pressed is
 * reported to the caller's listener as ACTION_CAPTURE, ACTION_EXPLORER or ACTION_DELETE, and then
 * the dialog dismisses itself. The listener must be non-null, because onClick calls it without a
 * check. setDelete switches the delete button between shown and removed.
 */
package com.vn.bridara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.vn.bridara.R;
import com.vn.bridara.listener.OnItemClickListener;

public class ImageActionDialog extends Dialog implements View.OnClickListener {

	public static final int ACTION_CAPTURE = 0;
	public static final int ACTION_EXPLORER = 1;
	public static final int ACTION_DELETE = 2;

	// Declare Layout
	private Button captureBt;
	private Button explorerBt;
	private OnItemClickListener onItemClickListener;
	private Button deleteBt;

	public ImageActionDialog(Context context,
			OnItemClickListener onItemClickListener) {
		super(context);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// feature requests after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_image_action);
		captureBt = (Button) findViewById(R.id.bt_capture);
		explorerBt = (Button) findViewById(R.id.bt_explorer);
		deleteBt = (Button) findViewById(R.id.bt_delete);
		captureBt.setOnClickListener(this);
		explorerBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_capture:
			onItemClickListener.onClick(ACTION_CAPTURE);
			break;
		case R.id.bt_explorer:
			onItemClickListener.onClick(ACTION_EXPLORER);
			break;
		case R.id.bt_delete:
			onItemClickListener.onClick(ACTION_DELETE);
			break;
		}
		// Dismiss runs after the listener call for every click that reaches here.
		this.dismiss();
	}

	public void setDelete(boolean isDelete) {
		if(!isDelete)
		{
			// GONE also frees the button's space in the layout, unlike INVISIBLE.
			deleteBt.setVisibility(View.GONE);
		}
		else
		{
			deleteBt.setVisibility(View.VISIBLE);
		}
	}

}
