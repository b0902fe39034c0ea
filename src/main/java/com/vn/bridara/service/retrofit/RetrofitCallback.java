/*
 * Gives Retrofit callbacks a cancel flag and default error handling: once cancelled, a callback
 * ignores both results and errors, and an uncancelled failure shows a short toast picked by error
 * type.
 */
package com.vn.bridara.service.retrofit;

import android.content.Context;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.utils.ToastUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class RetrofitCallback<T> implements RetrofitInterface<T> {
	private boolean isCancel;
	private Context context;

	public RetrofitCallback(Context context) {
		this.context = context;
	}

	@Override
	public void success(T t, Response response) {
		// The base success does nothing past this check, so a subclass that overrides it must test
		// isCancel() itself for cancel() to take effect.
		if (isCancel) {
			return;
		}
	}

	@Override
	public void failure(RetrofitError retrofitError) {

		if (isCancel) {
			return;
		}

		// Network errors are tested first; after that a 403 status gets the permission message,
		// and any other failure, including one with no response, shows retrofitError.toString().
		if (retrofitError.isNetworkError()) {
			ToastUtils.showToast(context, context.getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);

		} else if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 403) {
			ToastUtils.showToast(context, context.getString(R.string.msg_network_permission_is_unavailable),
					Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showToast(context, retrofitError.toString(), Toast.LENGTH_SHORT);
		}
	}

	public void cancel() {
		isCancel = true;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

}
