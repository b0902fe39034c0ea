/* Stand-in for the Facebook Android SDK 3 (com.facebook.widget.LoginButton). Facebook sign-in is
 * not available here: the button shows its caption and keeps its UserInfoChangedCallback, which it
 * never calls by itself (getUserInfoChangedCallback() hands it out). */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	public UserInfoChangedCallback getUserInfoChangedCallback() {
		return userInfoChangedCallback;
	}
}
