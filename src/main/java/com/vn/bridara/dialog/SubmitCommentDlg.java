/*
 * Lets a user write a comment with a star rating for one product and posts it. The request uses
 * the user name and product id given at construction. Submit shows the loading dialog and sends
 * the text, product id and rating. On success it shows a toast and dismisses. On failure it shows
 * an error toast and stays open.
 */
package com.vn.bridara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.ToastUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubmitCommentDlg extends Dialog implements View.OnClickListener {

	private EditText contentEt;
	private RatingBar ratingBar;
	private Button submitBt;
	private Context context;
	private int producId;
	private String userName;
	
	public SubmitCommentDlg(Context context, String userName, int producId) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.rating_dialog);
		this.context = context;
		this.userName = userName;
		this.producId = producId;
		// initControl needs setContentView to have run, since it looks up views in the inflated
		// layout.
		initControl();
	}
	
	private void initControl() {
		
		contentEt = (EditText)findViewById(R.id.et_content);
		ratingBar = (RatingBar)findViewById(R.id.rt_id);
		submitBt = (Button)findViewById(R.id.bt_submit);
		submitBt.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.bt_submit:
				submitComment();
			break;
		}
	}

	private void submitComment()
	{
		LoadingDialogUtility.show(context);
		// The cast drops fractional stars, so a rating of 3.5 is sent as 3. The text is sent as
		// typed, including when it is empty.
		RetrofitHelper.getRemoteServices().postComment(userName, contentEt.getEditableText().toString(), producId, (int)ratingBar.getRating(), new Callback<Integer>() {
			@Override
			public void success(Integer result, Response response) {
				// The returned Integer is not inspected, so any response that reaches success
				// counts as a posted comment.
				LoadingDialogUtility.cancel();
				ToastUtils.showToast(context, context.getString(R.string.success), Toast.LENGTH_SHORT);
				dismiss();
			}

			@Override
			public void failure(RetrofitError error) {
				LoadingDialogUtility.cancel();
				ToastUtils.showToast(context, context.getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);

			}
		});
	}
	
}
