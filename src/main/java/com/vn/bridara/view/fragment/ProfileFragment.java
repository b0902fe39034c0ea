/*
 * Lets the signed-in user view and edit their stored profile and send the changes to the server.
 * The view is inflated, the country setting is read, the widgets are bound, and the saved account
 * is loaded into them in that order. Text watchers cache each field's checked value as the user
 * types, and the update button re-reads every field before checking them one by one. The first
 * failing check marks its field and stops; when all pass, the account object is posted through
 * Retrofit and saved to preferences only if the server answers with the success code.
 */
package com.vn.bridara.view.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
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
import com.vn.bridara.view.MainActivity;

import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shares the account, calendar and cached field strings among the setup code, the watchers, the
 * update checks and the network callback, so every step works on the same objects.
 */
public class ProfileFragment extends BaseFragment {
    private final String TAG = "ProfileFragment";
    private CircularImageView profilePictureView;
    private TextView userNameTv;
    private EditText firstNameEt;
    private EditText lastNameEt;
    private EditText emailEt;
    private EditText phoneEt;
    private EditText addressEt;
    private Button birthdaytBt;
    private EditText oldPassWordEt;
    private EditText newPassWordEt;
    private EditText newPassWordConfirmEt;
    private Button updateBt;
    /**
     * Checked copies of the field texts, rewritten by the watchers on each edit and again by
     * getEditTextData; updateProfile reads a null here as an invalid entry.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String address;
    private String oldPassword;
    /**
     * Holds the birthday being edited; the date picker writes into it, and updateProfile reads it
     * when sending.
     */
    private Calendar calendar;
    /**
     * Picks the date format given to DateUltils for both the birthday button text and the stored
     * birth date string.
     */
    private boolean isVn;
    private DatePickerDialog datePickerDialog;
    private String newPassWord;
    private String newPassWordConfirm;
    private Account account;
    /**
     * The email stored before editing, or null when the account had none; it decides whether the
     * email field may change and is put back into the account after a successful update.
     */
    private String curEmail;
    private CountryInfor countryInfor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_profile, container,
                false);
        // The activity is cast and kept before the other setup calls, which use it for the country
        // setting, image loading and the checks in updateProfile.
        mainActivity = (MainActivity) getActivity();
        mainActivity.curFragment = Constants.PROFILE_FRAGMENT;
        // Must run before initData, because isVn sets the format of the birthday text written
        // there.
        initCountryCode(mainActivity);
        initControl(view);
        initData();
        return view;
    }

    private void initCountryCode(Context context) {
        countryInfor = SjBuyPreference.getCountryInfor(context);
        if (countryInfor != null) {
            // The match ignores case, so a stored code of "VN" or "vn" both set isVn to true; any
            // other code, or no saved country at all, leaves it false.
            if (countryInfor.getCountry_code().equalsIgnoreCase("vn")) {
                isVn = true;
            } else {
                isVn = false;
            }
        } else {
            isVn = false;
        }
    }

    private void initControl(View view) {
        profilePictureView = (CircularImageView) view.findViewById(R.id.myImageViewProfile);
        userNameTv = (TextView) view.findViewById(R.id.myTextviewUsername);

        firstNameEt = (EditText) view.findViewById(R.id.et_firstname);
        lastNameEt = (EditText) view.findViewById(R.id.et_lastname);
        addressEt = (EditText) view.findViewById(R.id.et_adress);
        emailEt = (EditText) view.findViewById(R.id.et_email);
        phoneEt = (EditText) view.findViewById(R.id.et_phone);
        oldPassWordEt = (EditText) view.findViewById(R.id.et_old_password);
        newPassWordEt = (EditText) view.findViewById(R.id.et_new_password);
        newPassWordConfirmEt = (EditText) view.findViewById(R.id.et_new_password_confirm);
        birthdaytBt = (Button) view.findViewById(R.id.bt_birthday);
        updateBt = (Button) view.findViewById(R.id.bt_update);
        // Both listeners are set here, but datePickerDialog is built only in initData; the button
        // works because onCreateView always calls initData right after this method.
        updateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile();
            }
        });
        birthdaytBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

    }

    private void initData() {
        // The account read from preferences is the same object later changed field by field and
        // sent in publicToserver.
        account = SjBuyPreference.getAccountApp(getActivity());
        // Social accounts show a remote profile picture and lock the name and all three password
        // fields, so only address, phone, birthday and an empty email can change.
        if (account.isSocial()) {
            profilePictureView.setVisibility(View.VISIBLE);
            // Spaces in the profile URL are replaced with %20 before Picasso loads it; the
            // no-image drawable shows while loading and if loading fails.
            Picasso.with(mainActivity).load(StringUtility.getProfileUrl(account.getUsername()).replaceAll(" ", "%20"))
                    .error(R.drawable.ic_no_image)
                    .placeholder(R.drawable.ic_no_image).into(profilePictureView);
            firstNameEt.setEnabled(false);
            lastNameEt.setEnabled(false);
            newPassWordEt.setEnabled(false);
            oldPassWordEt.setEnabled(false);
            newPassWordConfirmEt.setEnabled(false);
            userNameTv.setText(account.getFirstname() + " " + account.getLastname());
        } else {
            firstNameEt.setEnabled(true);
            lastNameEt.setEnabled(true);
            newPassWordEt.setEnabled(true);
            oldPassWordEt.setEnabled(true);
            newPassWordConfirmEt.setEnabled(true);
            userNameTv.setText(account.getUsername());
        }
        firstNameEt.setText(account.getFirstname());
        lastNameEt.setText(account.getLastname());
        addressEt.setText(account.getAddress());
        // An existing email is shown read-only and remembered in curEmail; only an account with a
        // null or empty email gets an editable field.
        if (account.getEmail() != null && !account.getEmail().equals("")) {
            emailEt.setText(account.getEmail());
            emailEt.setEnabled(false);
            curEmail = account.getEmail();
        } else {
            emailEt.setEnabled(true);
            curEmail = null;
        }

        phoneEt.setText(account.getPhone());

        calendar = Calendar.getInstance();
        // The picker starts on today's date unless the account has a birth date string, in which
        // case it is set from the millisecond value in getBrithDay.
        if (account.getBirth_date() != null) {
            calendar.setTime(new Date(account.getBrithDay()));
        }
        // The picker's month is zero-based like Calendar.MONTH, so choosing 5 March 2020 gives
        // monthOfYear 2 and the values can be set into the calendar unchanged.
        datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        birthdaytBt.setText(DateUltils.dateToString(calendar.getTime(), isVn));
                    }
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Shows the starting date on the button even before the user opens the picker.
        birthdaytBt.setText(DateUltils.dateToString(calendar.getTime(), isVn));
        // The watchers are added after the fields were filled above, so loading the saved values
        // does not trigger them.
        invalidateEditText();
    }

    private void invalidateEditText() {
        // Each watcher stores a checked value after every change; the NumberFormatException each
        // one catches is ignored and leaves the earlier value in place.
        firstNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    firstName = StringUtility.Is_Valid_Null(getActivity(), firstNameEt);
                } catch (NumberFormatException e) {

                }
            }
        });
        lastNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    lastName = StringUtility.Is_Valid_Null(getActivity(), lastNameEt);
                } catch (NumberFormatException e) {

                }
            }
        });
        addressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    address = StringUtility.Is_Valid_Address(getActivity(), addressEt);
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
        oldPassWordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    oldPassword = StringUtility.Is_Valid_PassWord(getActivity(), oldPassWordEt);
                } catch (NumberFormatException e) {

                }
            }
        });
        newPassWordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    newPassWord = StringUtility.Is_Valid_PassWord(getActivity(), newPassWordEt);
                } catch (NumberFormatException e) {

                }
            }
        });
        newPassWordConfirmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Checks against the newPassWord value at the moment of typing, so changing
                    // the new password afterwards leaves this cached result stale until
                    // getEditTextData runs again.
                    newPassWordConfirm = StringUtility.Is_Valid_PassWord_Confirm(getActivity(), newPassWordConfirmEt, newPassWord);
                } catch (NumberFormatException e) {

                }
            }
        });
        // The phone field gets the platform formatter instead of a checking watcher; its text is
        // read unchecked in getEditTextData.
        phoneEt.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    /**
     * Re-reads every field at the moment of the update, so the checks in updateProfile never
     * depend on when a watcher last fired.
     */
    private void getEditTextData() {
        if (!account.isSocial()) {
            firstName = StringUtility.Is_Valid_Null(getActivity(), firstNameEt);
            lastName = StringUtility.Is_Valid_Null(getActivity(), lastNameEt);
            address = StringUtility.Is_Valid_Address(getActivity(), addressEt);
            email = StringUtility.Is_Valid_Email(getActivity(), emailEt);
            oldPassword = StringUtility.Is_Valid_PassWord(getActivity(), oldPassWordEt);
            // newPassWord must be read before the confirm check below, which compares against it.
            newPassWord = StringUtility.Is_Valid_PassWord(getActivity(), newPassWordEt);
            newPassWordConfirm = StringUtility.Is_Valid_PassWord_Confirm(getActivity(),
                    newPassWordConfirmEt, newPassWord);
            phone = phoneEt.getText().toString();
        } else {
            firstName = StringUtility.Is_Valid_Null(getActivity(), firstNameEt);
            lastName = StringUtility.Is_Valid_Null(getActivity(), lastNameEt);
            address = StringUtility.Is_Valid_Address(getActivity(), addressEt);
            email = StringUtility.Is_Valid_Email(getActivity(), emailEt);
            phone = phoneEt.getText().toString();
        }
    }

    private void updateProfile() {
        getEditTextData();
        // When this check returns false, a null cached value stops the update with an error on the
        // field, and any other value is copied into the account; when it returns true, only the
        // field's error is cleared and the account keeps its old value.
        if (!StringUtility.Is_Valid_Null_without_error(mainActivity, firstNameEt)) {
            if (firstName == null) {
                StringUtility
                        .setEdittextError(firstNameEt, getString(R.string.invalidate));
                return;
            }else {
                account.setFirstname(firstName);
            }
        } else {
            StringUtility.clearEdittextError(firstNameEt);
        }
        if (!StringUtility.Is_Valid_Null_without_error(mainActivity, lastNameEt)) {
            if (lastName == null) {
                StringUtility
                        .setEdittextError(lastNameEt, getString(R.string.invalidate));
                return;
            }else {
                account.setLastname(lastName);
            }
        } else {
            StringUtility.clearEdittextError(lastNameEt);
        }

        if (!StringUtility.Is_Valid_Null_without_error(mainActivity, addressEt)) {
            if (address == null) {
                StringUtility
                        .setEdittextError(addressEt, getString(R.string.invalidate));
                return;
            }else {
                account.setAddress(address);
            }
        } else {
            StringUtility.clearEdittextError(addressEt);
        }

        // The email is checked only when the account had none before; otherwise the account's
        // email is set to null for the request and put back from curEmail after success.
        if (curEmail == null) {
            if (!StringUtility.Is_Valid_Null_without_error(mainActivity, emailEt)) {
                if (email == null) {
                    StringUtility
                            .setEdittextError(emailEt, getString(R.string.invalidate));
                    return;
                }else {
                    account.setEmail(email);
                }
            } else {
                StringUtility.clearEdittextError(emailEt);
            }
        }else{
            email = null;
            account.setEmail(email);
        }
        if (!StringUtility.Is_Valid_Null_without_error(mainActivity, phoneEt)) {
            if (phone == null) {
                StringUtility
                        .setEdittextError(phoneEt, getString(R.string.invalidate));
                return;
            }else {
                account.setPhone(phone);
            }
        } else {
            StringUtility.clearEdittextError(phoneEt);
        }
        // The birthday is always written, both as a formatted string in the isVn format and as
        // milliseconds since the epoch.
        account.setBirth_date(DateUltils.dateToString(calendar.getTime(), isVn));
        account.setBrithDay(calendar.getTime().getTime());
        // A password change needs the old password, the new one and its confirmation in that
        // order; the old one must equal the password stored in the account, and the first failure
        // marks its field and returns without sending.
        if (!StringUtility.Is_Valid_Null_without_error(mainActivity, oldPassWordEt)) {
            if(oldPassword == null){
                StringUtility
                        .setEdittextError(oldPassWordEt, getString(R.string.invalidate));
                return;
            }else{
                if(!oldPassword.equals(account.getPassword())){
                    StringUtility
                            .setEdittextError(oldPassWordEt, getString(R.string.not_right));
                    return;
                }else{
                    if (newPassWord == null) {
                        StringUtility
                                .setEdittextError(newPassWordEt, getString(R.string.invalidate));
                        return;
                    } else {
                        StringUtility.clearEdittextError(newPassWordEt);
                        if (newPassWordConfirm == null) {
                            StringUtility.setEdittextError(newPassWordConfirmEt, getString(R.string.invalidate));
                            return;
                        } else {
                            StringUtility.clearEdittextError(newPassWordConfirmEt);
                            // Only the new password is copied into the account; an accepted change
                            // leaves oldPassword and the confirmation untouched.
                            account.setPassword(newPassWord);
                        }
                    }
                }
            }
        }else{
            StringUtility.clearEdittextError(oldPassWordEt);
        }
        // Reached only when no check above returned early; the account may already hold some
        // edited fields even when an earlier return skipped this call, but nothing is saved then.
        publicToserver();
    }

    private void publicToserver() {
        // The loading dialog is cancelled first in both callbacks, before the isAdded check, so it
        // is closed even when the fragment is gone.
        LoadingDialogUtility.show(mainActivity);
        RetrofitHelper.getRemoteServices().updateProfile(account, new Callback<Integer>() {
            @Override
            public void success(Integer result, Response response) {
                LoadingDialogUtility.cancel();
                // The screen may have gone while the request ran.
                if (!isAdded()) {
                    return;
                }
                // Only the success code saves the account to preferences; a fail code or an
                // existing-email code only shows a message, and any other result shows nothing.
                if(result == Constants.RES_OK){
                    if(curEmail!=null) {
                        // Puts back the email that was sent as null, so the saved account keeps
                        // its original address.
                        account.setEmail(curEmail);
                    }
                    SjBuyPreference.putAccountApp(account, getActivity());
                    ToastUtils.showToast(getActivity(),getString(R.string.msg_successful), Toast.LENGTH_SHORT);
                }else if(result == Constants.RES_FAIL){
                    ToastUtils.showToast(getActivity(),getString(R.string.msg_unsuccessfull), Toast.LENGTH_SHORT);
                }else if(result == Constants.RES_EMAIL_EXIST){
                    ToastUtils.showToast(getActivity(),getString(R.string.msg_existing_email), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or conversion failure leaves the edited account only in memory, and
                // the user sees the network message.
                LoadingDialogUtility.cancel();
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast(getActivity(),getString(R.string.msg_network_is_unavailable), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the activity's floating element stays hidden whenever this
        // screen is showing again.
        mainActivity.setVisibleFloat(false);
    }
}
