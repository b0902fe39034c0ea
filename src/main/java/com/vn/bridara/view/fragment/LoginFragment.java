/*
 * Signs a user in, either with a username and password or through the Facebook login button, and
 * stores the resulting Account in preferences. Both paths send the device IMEI, a push
 * registration id and the stored country code to the remote service through Retrofit. On success
 * they close the screen with popStack, log into XMPP and refresh the registration id. The fields
 * shared by the text watchers, the login method and onResume are loginInfor, userName and
 * passWord. Every network callback closes the loading dialog, then stops if the fragment is no
 * longer attached.
 */
package com.vn.bridara.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.google.android.gcm.GCMRegistrar;
import com.vn.bridara.R;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.dialog.LoadingDialogUtility;
import com.vn.bridara.dialog.ResetPasswordDlg;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.LoginInfor;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.utils.XMPPUltil;
import com.vn.bridara.view.MainActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private LoginButton loginFbButton;
	/**
	 * Filled by the Facebook button's user-info callback; while it is non-null, updateUI sends a
	 * Facebook registration.
	 */
	private GraphUser user;
	private String userName;
	private String passWord;
	private EditText usernameEd;
	private EditText passEd;
	/**
	 * Remembered credentials. They are reloaded from preferences in onCreateView and again in
	 * onResume, and the text watchers change them in between.
	 */
	private LoginInfor loginInfor;
	private ResetPasswordDlg resetPasswordDlg;
	private XMPPUltil xmppUltil;
	private CountryInfor countryInfor;
	/**
	 * Country code sent with both requests; it is an empty string when no country info is stored.
	 */
	String code;
	
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
				Bundle data) {
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = ((MainActivity) getActivity());
		// Set here and again in onResume, so the activity sees login as the current screen after
		// returning to it.
		mainActivity.curFragment = Constants.LOGIN_FRAGMENT;
		resetPasswordDlg = new ResetPasswordDlg(mainActivity);
		xmppUltil = XMPPUltil.getInstance(mainActivity);
		
		countryInfor = SjBuyPreference.getCountryInfor(mainActivity);
		if(countryInfor!=null){
			code = countryInfor.getCountry_code();
		} else {
			code ="";
		}
	}

	/**
	 * Builds the account from the Facebook profile. The middle name is appended straight after the
	 * last name with no space, so "Doe" with middle "Ann" becomes "DoeAnn". The Facebook id is
	 * used as both username and password, and the account is marked social.
	 */
	private void registerByFacebook() {
		final Account account = new Account();
		account.setActive(true);
		account.setFirstname(user.getFirstName());
		if(user.getMiddleName()!=null)
			account.setLastname(user.getLastName()+user.getMiddleName());
		else
			account.setLastname(user.getLastName());
		account.setUsername(user.getId());
		account.setPassword(user.getId());
		account.setSocial(true);
		// Each callback cancels this dialog before its isAdded check, so the dialog closes even
		// when the fragment has gone.
		LoadingDialogUtility.show(mainActivity);
		RetrofitHelper
				.getRemoteServices()
				.registerByFb(
						account,
						GCMRegistrar
								.getRegistrationId(LoginFragment.this
										.getActivity()),
						StringUtility.getImei(getActivity()), code,
						new Callback<Account>() {

							@Override
							public void success(Account ac,
									Response arg1) {
								LoadingDialogUtility.cancel();
								// The screen may have gone (turned) while the request ran.
								if (!isAdded()) {
									return;
								}
								// Only contact fields are copied from the server reply; the
								// locally built account is what gets stored, and it is stored
								// without them when the reply is null.
								if(ac!=null){
									account.setPhone(ac.getPhone());
									account.setBirth_date(ac.getBirth_date());
									account.setEmail(ac.getEmail());
									account.setAddress(ac.getAddress());
								}
								SjBuyPreference.putAccountApp(account,
										LoginFragment.this.getActivity());
								ToastUtils
										.showToast(
												LoginFragment.this
														.getActivity(),
												getString(R.string.msg_successful),
												Toast.LENGTH_SHORT);
								mainActivity.updateRegId();
								mainActivity.popStack();
								xmppUltil.loginXmpp();
								updateLoginStatus();
							}

							@Override
							public void failure(RetrofitError arg0) {
								// A failed registration only shows a toast; nothing is stored.
								LoadingDialogUtility.cancel();
								if (!isAdded()) {
									return;
								}
								ToastUtils
										.showToast(
												LoginFragment.this
														.getActivity(),
												getString(R.string.msg_unsuccessfull),
												Toast.LENGTH_SHORT);
							}
						});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.activity_login, container,
				false);
		// The text watchers write to it, and restored text reaches them before onResume.
		loginInfor = SjBuyPreference.getLoginInfor(getActivity());
		initControl(view);
		return view;
	}

	/**
	 * The validators return null for invalid input, and both values must pass before any request
	 * is made. With remember-password on, the password is saved to preferences before the request
	 * is sent, whatever its outcome.
	 */
	private void loginWithNormalUser() {
		userName = StringUtility.Is_Valid_Person_UserName(getActivity(),
				usernameEd);
		passWord = StringUtility.Is_Valid_Null(getActivity(), passEd);
		if (userName != null && passWord != null) {
			LoadingDialogUtility.show(getActivity());
			if (SjBuyPreference.getRememberPassWord(getActivity())) {
				loginInfor.setPassword(passWord);
				SjBuyPreference.putLoginInfor(loginInfor, getActivity());
			}
			RetrofitHelper
					.getRemoteServices()
					.login(userName, passWord,
							StringUtility.getImei(mainActivity),
							mainActivity.getRegistrationId(),code,
							new Callback<Account>() {

								@Override
								public void failure(RetrofitError arg0) {
									LoadingDialogUtility.cancel();
									if (!isAdded()) {
										return;
									}
									ToastUtils
											.showToast(
													LoginFragment.this
															.getActivity(),
													getString(R.string.msg_unsuccessfull),
													Toast.LENGTH_SHORT);
								}

								@Override
								public void success(Account account,
										Response arg1) {
									LoadingDialogUtility.cancel();
									if (!isAdded()) {
										return;
									}
									// There are three outcomes. A null reply means no such user.
									// An error equal to RES_FAIL means a wrong password. Anything
									// else is a success, and the account is stored as non-social.
									if (account != null) {
										if(account.getError()==Constants.RES_FAIL){
											ToastUtils
											.showToast(
													LoginFragment.this
															.getActivity(),
													getString(R.string.msg_wrong_pass),
													Toast.LENGTH_SHORT);
										}else{
											account.setSocial(false);
											SjBuyPreference.putAccountApp(
													account,
													LoginFragment.this
															.getActivity());
											updateLoginStatus();
											mainActivity.popStack();
											ToastUtils
													.showToast(
															LoginFragment.this
																	.getActivity(),
															getString(R.string.msg_successful),
															Toast.LENGTH_SHORT);
											xmppUltil.loginXmpp();
											mainActivity.updateRegId();
										}
									} else {
										ToastUtils
												.showToast(
														LoginFragment.this
																.getActivity(),
														getString(R.string.msg_not_existing_user),
														Toast.LENGTH_SHORT);
									}

								}
							});
		} else {
			// Each field is checked on its own, so both can show an error at once.
			if (userName == null) {
				StringUtility.setEdittextError(usernameEd, getString(R.string.invalidate));
			}
			if (passWord == null) {
				StringUtility.setEdittextError(passEd, getString(R.string.invalidate));
			}
		}
	}

	private void initControl(View view) {
		loginFbButton = (LoginButton) view.findViewById(R.id.authButton);
		loginFbButton
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user1) {
						// Assigning the user and calling updateUI starts the Facebook registration
						// right away.
						user = user1;
						updateUI();
					}
				});
		view.findViewById(R.id.bt_login).setOnClickListener(this);
		view.findViewById(R.id.bt_register).setOnClickListener(this);
		view.findViewById(R.id.bt_forgot_password).setOnClickListener(this);
		usernameEd = (EditText) view.findViewById(R.id.et_username);
		passEd = (EditText) view.findViewById(R.id.et_password);
		
		// A freshly inflated view starts with no field errors.
		StringUtility.clearEdittextError(usernameEd);
		StringUtility.clearEdittextError(passEd);
		
		// Leaving a field clears its own error, and entering it clears the other field's error.
		passEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					StringUtility.clearEdittextError(passEd);
				}else{
					StringUtility.clearEdittextError(usernameEd);
				}
			}
		});
		
		usernameEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					StringUtility.clearEdittextError(usernameEd);
				}else{
					StringUtility.clearEdittextError(passEd);
				}
			}
		});

		usernameEd.addTextChangedListener(new TextWatcher() {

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
				try {
					// The validated value is stored, so loginInfor's username becomes null while
					// the text is invalid.
					userName = StringUtility.Is_Valid_Person_UserName(
							getActivity(), usernameEd);
					loginInfor.setUsername(userName);
				} catch (NumberFormatException e) {
				}
			}
		});

		passEd.addTextChangedListener(new TextWatcher() {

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
				try {
					// The raw password text is copied into loginInfor only when remember-password
					// is on. It is not written to preferences here; loginWithNormalUser saves it.
					passWord = passEd.getText().toString();
					if (passWord != null
							&& SjBuyPreference
									.getRememberPassWord(getActivity()))
						loginInfor.setPassword(passWord);
				} catch (NumberFormatException e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			loginWithNormalUser();
			break;
		case R.id.bt_register:
			((MainActivity) getActivity()).setContent(Constants.REGISTER_FRAGMENT, true);
			break;
		case R.id.bt_forgot_password:
			// initData runs before every show, so each opening of the dialog starts from fresh
			// data.
			resetPasswordDlg.initData();
			resetPasswordDlg.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mainActivity.curFragment = Constants.LOGIN_FRAGMENT;
		updateUI();
		// setText below fires the text watchers, which write back into this freshly loaded object.
		// When the stored username is empty, the fields keep their current text.
		loginInfor = SjBuyPreference.getLoginInfor(getActivity());
		if (!loginInfor.getUsername().equals("")) {
			usernameEd.setText(loginInfor.getUsername());
			passEd.setText(loginInfor.getPassword());
		}
		// The floating element is hidden while this screen is shown.
		mainActivity.setVisibleFloat(false);
	}

	/**
	 * Acts only after a Facebook user was fetched. Because onResume also calls this, each resume
	 * re-sends the registration while user stays set.
	 */
	private void updateUI() {
		if (user != null) {
			registerByFacebook();
		}
	}

}
