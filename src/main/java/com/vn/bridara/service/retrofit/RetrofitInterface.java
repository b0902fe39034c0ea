/*
 * Redeclares Retrofit's Callback success and failure methods unchanged, giving the app its own
 * callback type.
 */
package com.vn.bridara.service.retrofit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public interface RetrofitInterface<T> extends Callback<T> {
	@Override
	public void success(T t, Response response);

	@Override
	public void failure(RetrofitError retrofitError);
}
