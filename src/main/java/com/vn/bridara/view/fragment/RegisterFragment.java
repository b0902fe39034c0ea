/*
 * Runs the sign-up screen: the user enters a username, email, password and confirmation, and each
 * is checked as it is typed and again when the register button is tapped. Each of the four string
 * fields holds the value returned by its StringUtility validator, and regiter treats null as
 * invalid. Only when all four are non-null does it build an Account and send it through
 * RetrofitHelper, along with the activity's registration id, the device IMEI and the stored
 * country code. The server's integer status picks the outcome. On success the account is stored in
 * preferences, XMPP login starts and the screen switches to home.
 */
package com.vn.bridara.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vn.bridara.R;
import com.vn.bridara.constants.Constants;
import com.vn.bridara.dialog.LoadingDialogUtility;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.service.retrofit.RetrofitHelper;
import com.vn.bridara.utils.DateUltils;
import com.vn.bridara.utils.SjBuyPreference;
import com.vn.bridara.utils.StringUtility;
import com.vn.bridara.utils.ToastUtils;
import com.vn.bridara.utils.XMPPUltil;
import com.vn.bridara.view.MainActivity;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterFragment extends BaseFragment {

    private EditText             userNameEt, emailEt, passWordEt, passWordConfirmEt;
    private Button               registerBt;

    /**
     * Cached validator results, refreshed by the text watchers and again by getEditTextData;
     * regiter reads a null here as a failed check.
     */
    private String               userName, email, password, passWordConfirm;
    /**
     * Taken once in initControl and never changed here, so the birth date sent is the moment the
     * view was built.
     */
    private Calendar             calendar;
    /**
     * Passed to DateUltils.dateToString when formatting the birth date string.
     */
    private boolean              isVn;
    private Account              account;
    /**
     * Country code sent with the register call; empty when no country info is stored.
     */
    String                       code;
    private CountryInfor         countryInfor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_register, container, false);
        // Assumes the host activity is a MainActivity; the network callbacks and onResume later
        // use this reference.
        mainActivity = (MainActivity) getActivity();
        mainActivity.curFragment = Constants.REGISTER_FRAGMENT;

        // Must run before a register tap, since regiter reads isVn and code.
        initCountryCode(mainActivity);
        initControl(view);

        return view;

    }

    private void initCountryCode(Context context) {

        countryInfor = SjBuyPreference.getCountryInfor(context);
        if (countryInfor != null) {
            // The match ignores case, so "VN" also sets isVn, while code keeps the stored casing.
            if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
                isVn = true;
            } else {
                isVn = false;
            }
            code = countryInfor.getCountry_code();
        } else {
            isVn = false;
            code = "";
        }
    }

    private void initControl(View view) {
        calendar = Calendar.getInstance();

        userNameEt = (EditText) view.findViewById(R.id.et_username);
        emailEt = (EditText) view.findViewById(R.id.et_email);
        passWordEt = (EditText) view.findViewById(R.id.et_password);
        passWordConfirmEt = (EditText) view.findViewById(R.id.et_password_confirm);

        registerBt = (Button) view.findViewById(R.id.bt_register);
        // Every tap runs the full validation again rather than relying only on the watcher
        // results.
        registerBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                regiter();
            }
        });
        invalidateEditText();
    }

    private void invalidateEditText() {
        // Losing focus clears any error marker on the field, such as one set by regiter's else
        // branch, so the marker lasts only until the user leaves the field.
        userNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    StringUtility.clearEdittextError(userNameEt);
                }
            }
        });

        // Clears all four markers when the view is set up, before any listener fires.
        StringUtility.clearEdittextError(userNameEt);
        StringUtility.clearEdittextError(emailEt);
        StringUtility.clearEdittextError(passWordEt);
        StringUtility.clearEdittextError(passWordConfirmEt);
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    StringUtility.clearEdittextError(emailEt);
                }
            }
        });
        passWordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    StringUtility.clearEdittextError(passWordEt);
                }
            }
        });
        passWordConfirmEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    StringUtility.clearEdittextError(passWordConfirmEt);
                }
            }
        });

        // Re-validates on every edit so userName tracks the current text. A NumberFormatException
        // is swallowed, which leaves the previous cached value in place.
        userNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    userName = StringUtility.Is_Valid_Person_UserName(getActivity(), userNameEt);
                } catch (NumberFormatException e) {

                }
            }
        });

        emailEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    email = StringUtility.Is_Valid_Email(getActivity(), emailEt);
                } catch (NumberFormatException e) {

                }
            }
        });

        passWordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    password = StringUtility.Is_Valid_PassWord(getActivity(), passWordEt);
                } catch (NumberFormatException e) {

                }
            }
        });
        passWordConfirmEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Compared against the cached password. Editing the password after the
                    // confirmation does not re-run this watcher, so the value can be stale until
                    // getEditTextData runs.
                    passWordConfirm = StringUtility.Is_Valid_PassWord_Confirm(getActivity(), passWordConfirmEt, password);
                } catch (NumberFormatException e) {

                }
            }
        });
    }

    /**
     * Runs all four validators on the current text, which brings every field up to date no matter
     * which watchers fired.
     */
    private void getEditTextData() {
        userName = StringUtility.Is_Valid_Person_UserName(getActivity(), userNameEt);
        email = StringUtility.Is_Valid_Email(getActivity(), emailEt);
        // Must come before the confirm check so that the confirmation is compared with this fresh
        // password and not the watcher's cached one.
        password = StringUtility.Is_Valid_PassWord(getActivity(), passWordEt);
        passWordConfirm = StringUtility.Is_Valid_PassWord_Confirm(getActivity(), passWordConfirmEt, password);
    }

    private void regiter() {
        getEditTextData();
        if (userName != null && email != null && password != null && passWordConfirm != null) {

            account = new Account();
            // The same instant is stored twice: as a formatted string and as epoch milliseconds.
            account.setBirth_date(DateUltils.dateToString(calendar.getTime(), isVn));
            account.setBrithDay(calendar.getTime().getTime());
            account.setEmail(email);
            account.setPassword(password);
            account.setUsername(userName);
            // Both callbacks cancel this dialog before their isAdded check, so it is dismissed
            // even when the fragment has been detached.
            LoadingDialogUtility.show(getActivity());
            RetrofitHelper.getRemoteServices().register(account, mainActivity.getRegistrationId(), StringUtility.getImei(getActivity()), code, new Callback<Integer>() {

                @Override
                public void success(Integer status, Response response) {
                    LoadingDialogUtility.cancel();
                    // The screen may have gone (turned) while the request ran.
                    if (!isAdded()) {
                        return;
                    }

                    // A status that matches none of the four constants takes no branch, so the
                    // user sees no message.
                    if (status == Constants.RES_OK) {

                        // The account is saved locally only when the server returns RES_OK, and is
                        // flagged as not a social login.
                        account.setSocial(false);
                        SjBuyPreference.putAccountApp(account, getActivity());
                        // XMPP login starts only after the account is saved, which is the point
                        // where preferences hold the new account.
                        XMPPUltil.getInstance(mainActivity).loginXmpp();
                        ToastUtils.showToast(getActivity(), getString(R.string.msg_successful), Toast.LENGTH_SHORT);
                        // Navigation happens before updateLoginStatus and updateRegId, so those
                        // run while the home fragment is already being shown.
                        setContent(Constants.HOME_FRAGMENT, true);
                        updateLoginStatus();
                        mainActivity.updateRegId();
                    } else if (status == Constants.RES_USERNAME_EXIST) {
                        ToastUtils.showToast(getActivity(), getString(R.string.msg_existing_user), Toast.LENGTH_SHORT);
                    } else if (status == Constants.RES_EMAIL_EXIST) {
                        ToastUtils.showToast(getActivity(), getString(R.string.msg_existing_email), Toast.LENGTH_SHORT);
                    } else if (status == Constants.RES_FAIL) {
                        ToastUtils.showToast(getActivity(), getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void failure(RetrofitError arg0) {
                    LoadingDialogUtility.cancel();
                    if (!isAdded()) {
                        return;
                    }
                    // Every RetrofitError gives the same network message, whether it came from
                    // connectivity, an HTTP error or parsing.
                    ToastUtils.showToast(getActivity(), getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);

                }
            });
        } else {
            // Each null field is flagged on its own, so one tap marks every invalid field and not
            // just the first.
            if (userName == null) {
                StringUtility.setEdittextError(userNameEt, getString(R.string.invalidate));
            }
            if (email == null) {
                StringUtility.setEdittextError(emailEt, getString(R.string.invalidate));
            }
            if (password == null) {
                StringUtility.setEdittextError(passWordEt, getString(R.string.invalidate));
            }
            if (passWordConfirm == null) {
                StringUtility.setEdittextError(passWordConfirmEt, getString(R.string.invalidate));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity's floating element each time this screen resumes, including on return
        // from other screens.
        mainActivity.setVisibleFloat(false);
    }

}
