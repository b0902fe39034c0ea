/*
 * Collects an email address and asks the remote service to send a password reset. A text watcher
 * revalidates the field after every edit and keeps the result in email. Submitting sends the
 * request with a flag of 1 when the stored country code is "vn" in any case, and 0 otherwise or
 * when no country info was saved. A loading dialog covers the call. An RES_OK result shows success
 * and closes the dialog. Other results and failures show a toast and keep the dialog open.
 */
package com.vn.bridara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.ToastUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordDlg extends Dialog implements View.OnClickListener {

	private EditText emailEt;
	private Button submitBt;
	private Context context;
	private String email;
	/**
	 * Read once in the constructor, so country info saved later is not seen by this instance.
	 */
	private CountryInfor countryInfor;

	public ResetPasswordDlg(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loss_pass_dialog);
		countryInfor = SjBuyPreference.getCountryInfor(context);
		this.context = context;
		initControl();
	}

	/**
	 * Setting the text fires afterTextChanged, so email is recomputed from the now-empty field.
	 */
	public void initData() {
		emailEt.setText("");
	}

	private void initControl() {
		emailEt = (EditText) findViewById(R.id.et_email);
		submitBt = (Button)findViewById(R.id.bt_submit);
		submitBt.setOnClickListener(this);
		emailEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// If validation throws, email keeps the value from the last check that completed.
				try
				{
					email = StringUtility.Is_Valid_Email(context, emailEt);
				}
				catch (Exception e)
				{
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.bt_submit:
				if (countryInfor != null) {
					// For example, a code of "VN" or "vn" sends 1, while "US" sends 0.
					if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
						requestResetPassword(1);
					} else {
						requestResetPassword(0);
					}
				} else {
					requestResetPassword(0);
				}
			break;
		}
	}

	private void requestResetPassword(int vn)
	{
		// While email is null, the click sends no request and gives no feedback.
		if(email != null)
		{
			LoadingDialogUtility.show(context);
			RetrofitHelper.getRemoteServices().requestResetPassword(email, vn, new Callback<Integer>() {
				@Override
				public void success(Integer result, Response response) {
					// The loading dialog is closed before either outcome is handled.
					LoadingDialogUtility.cancel();
					// Only RES_OK counts as success and closes the dialog. Any other value leaves the
					// dialog open with the not-existing message.
					if(result == Constants.RES_OK) {
						ToastUtils.showToast(context, context.getString(R.string.success), Toast.LENGTH_SHORT);
						dismiss();
					}
					else
					{
						ToastUtils.showToast(context, context.getString(R.string.msg_user_not_existing), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// Network or conversion failures leave the dialog open so the user can retry.
					LoadingDialogUtility.cancel();
					ToastUtils.showToast(context, context.getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
				}
			});
		}
	}
}
