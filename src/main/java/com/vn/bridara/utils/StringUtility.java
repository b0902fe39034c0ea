/*
 * Validates and formats user-entered text for forms. The EditText validators share one pattern. On
 * failure they set a red HTML error from string resources on the field and return null, or 0 for
 * numbers. On success they clear the error and return the text or the parsed value. Callers
 * therefore check the return value, while the field itself shows the reason. Standalone helpers
 * cover email and emptiness checks, number and price formatting, URL edits, bitmap encoding and
 * the device id.
 */
package com.vn.bridara.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Patterns;
import android.widget.EditText;

import com.vn.bridara.R;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtility {
	/**
	 * Minimum password length enforced by Is_Valid_PassWord.
	 */
	public static final int PASSWORD_LENGHT = 6;

	/**
	 * @params String email
	 * @return Boolean
	 * */
	public static boolean checkEmail(String email) {
		boolean isValid = false;
		try {
			String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(email);
			isValid = matcher.matches();
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * @param String Null
	 * @return Boolean False neu da Null
	 * */
	public static boolean checkNull(String str) {
		// Returns true when str has text, the opposite sense of isEmpty. Null and "" both give
		// false.
		if (str == null || str.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Get IMEI NUmber of Device
	 * */

	public static String getImei(Context context) {
		// Returns whatever the telephony system service reports as the device id.
		String serviceName = Context.TELEPHONY_SERVICE;
		TelephonyManager m_telephonyManager = (TelephonyManager) context
				.getSystemService(serviceName);
		return m_telephonyManager.getDeviceId();
	}

	/**
	 * @param Context
	 *            Edittext
	 * @return null ==> CHua nhap
	 * */
	public static String Is_Valid_Person_Name(Context context, EditText edt)
			throws NumberFormatException {
		// Accepts only ASCII letters and spaces. "Anna Lee" passes, while "Anna2" or accented
		// letters fail and leave the error on the field.
		String name = null;
		if (edt.getText().toString().length() <= 0)
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate) + "</font>"));
		else if (!edt.getText().toString().matches("[a-zA-Z ]+")) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate) + "</font>"));
		} else {
			edt.setError(null);
			name = edt.getText().toString();
		}
		return name;
	}

	/**
	 * Allows letters, digits, underscore and hyphen but no spaces. For example "user_01" passes
	 * and "user 01" fails.
	 */
	public static String Is_Valid_Person_UserName(Context context, EditText edt)
			throws NumberFormatException {
		String name = null;
		if (edt.getText().toString().length() <= 0)
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate) + "</font>"));
		else if (!edt.getText().toString().matches("[_A-Za-z0-9-]+")) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate) + "</font>"));
		} else {
			edt.setError(null);
			name = edt.getText().toString();
		}
		return name;
	}

	/**
	 * Same character set as the username check, plus spaces.
	 */
	public static String Is_Valid_Product_Name(Context context, EditText edt)
			throws NumberFormatException {
		String name = null;
		if (edt.getText().toString().length() <= 0)
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate) + "</font>"));
		else if (!edt.getText().toString().matches("[_A-Za-z0-9- ]+")) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate) + "</font>"));
		} else {
			edt.setError(null);
			name = edt.getText().toString();
		}
		return name;
	}

	/**
	 * Only emptiness is checked, so any non-empty text passes, including text made only of spaces.
	 */
	public static String Is_Valid_Address(Context context, EditText edt)
			throws NumberFormatException {
		String address = null;
		if (edt.getText().toString().length() <= 0)
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate) + "</font>"));
		else {
			edt.setError(null);
			address = edt.getText().toString();
		}
		return address;
	}

	/**
	 * Accepts text of one or two characters and parses it. "12" gives 12, and "123" gives 0 with
	 * the status error set. Text of valid length that is not digits, such as "ab", makes parseInt
	 * throw NumberFormatException to the caller.
	 */
	public static int Is_Valid_Status(Context context, EditText edt)
			throws NumberFormatException {
		int status = 0;
		if (edt.getText().toString().length() <= 0
				|| edt.getText().toString().length() > 2) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate_status) + "</font>"));
		} else {
			edt.setError(null);
			status = Integer.parseInt(edt.getText().toString());
		}
		return status;
	}

	public static int Is_Valid_Int(Context context, EditText edt)
			throws NumberFormatException {
		// Empty text returns 0 without setting any error, so it cannot be told apart from an
		// entered zero. Non-numeric text throws NumberFormatException.
		int myInt = 0;
		if (edt.getText().toString().length() > 0) {
			edt.setError(null);
			if (edt.getText().toString() == null
					|| edt.getText().toString().equals("")) {

			} else {
				myInt = Integer.parseInt(edt.getText().toString());
			}

		}
		return myInt;
	}

	public static double Is_Valid_Double(Context context, EditText edt)
			throws NumberFormatException {
		// Same flow as Is_Valid_Int but parses a double, so "2.5" gives 2.5 and empty text gives
		// 0.
		double myDouble = 0;
		if (edt.getText().toString().length() > 0) {
			edt.setError(null);
			if (edt.getText().toString() == null
					|| edt.getText().toString().equals("")) {

			} else
				myDouble = Double.parseDouble(edt.getText().toString());
		}

		return myDouble;
	}

	public static String Is_Valid_Null(Context context, EditText edt)
			throws NumberFormatException {
		String str = null;
		if (edt.getText().toString().length() <= 0) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate_null) + "</font>"));
		} else {
			edt.setError(null);
			str = edt.getText().toString();
		}
		return str;
	}

	/**
	 * Returns true when the field is empty, and never touches the field's error.
	 */
	public static boolean Is_Valid_Null_without_error(Context context,
			EditText edt) {

		if (edt.getText().toString().length() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the platform email pattern rather than the regex in checkEmail, so the two checks can
	 * disagree on the same address.
	 */
	public static String Is_Valid_Email(Context context, EditText edt) {
		String email = null;
		if (edt.getText().toString() != null) {
			if (!StringUtility.isEmailValid(edt.getText().toString())) {
				edt.setError(Html.fromHtml("<font color='red'>"
						+ context.getString(R.string.invalidate) + "</font>"));
			} else {
				edt.setError(null);
				email = edt.getText().toString();
			}
		}
		return email;
	}

	public static String Is_Valid_Email_Confirm(Context context, EditText edt,
			String valid_mail) {
		// Fails when no reference address is given, when the entry is not a valid email, or when
		// it differs from valid_mail in any character, case included.
		String email = null;
		if (valid_mail == null || valid_mail.equals("")) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate_password_confirm)
					+ "</font>"));
		} else {

			if (edt.getText().toString() == null) {
				edt.setError(Html.fromHtml("<font color='red'>"
						+ context
								.getString(R.string.invalidate_password_confirm)
						+ "</font>"));
			} else if (!StringUtility.isEmailValid(edt.getText().toString())
					|| !edt.getText().toString().equals(valid_mail)) {
				edt.setError(Html.fromHtml("<font color='red'>"
						+ context.getString(R.string.invalidate_password_confirm)
						+ "</font>"));
			} else {
				edt.setError(null);
				email = edt.getText().toString();
			}
		}
		return email;
	}

	public static String Is_Valid_PassWord(Context context, EditText edt) {
		// Only length is checked. "abc12" (5 characters) fails and "abc123" (6) passes.
		String pass = null;
		if (edt.getText().toString() == null) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate_password)
					+ "</font>"));
		} else if (edt.getText().toString().length() < PASSWORD_LENGHT) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate_password)
					+ "</font>"));
		} else {
			edt.setError(null);
			pass = edt.getText().toString();
		}

		return pass;
	}

	public static String Is_Valid_PassWord_Confirm(Context context,
			EditText edt, String valid_pass) {
		// An empty or null reference password always fails. Otherwise the entry must equal it
		// exactly.
		String pass = null;
		if (valid_pass == null || valid_pass.equals("")) {
			edt.setError(Html.fromHtml("<font color='red'>"
					+ context.getString(R.string.invalidate_password_confirm)
					+ "</font>"));
		} else {

			if (edt.getText().toString() == null) {
				edt.setError(Html.fromHtml("<font color='red'>"
						+ context
								.getString(R.string.invalidate_password_confirm)
						+ "</font>"));
			} else if (!edt.getText().toString().equals(valid_pass)) {
				edt.setError(Html.fromHtml("<font color='red'>"
						+ context.getString(R.string.invalidate_password_confirm)
						+ "</font>"));
			} else {
				edt.setError(null);
				pass = edt.getText().toString();
			}
		}
		return pass;
	}

	static boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void setEdittextError(EditText edt, String error) {
		edt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
	}

	public static void clearEdittextError(EditText edt) {
		edt.setError(null);
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}

	public static boolean isEmpty(String content) {
		if (content == null || content.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces every "https" in the string, not just the scheme, so a path segment named https
	 * also becomes http.
	 */
	public static String changetoHttp(String url) {
		return url.replace("https", "http");
	}

	public static String changePriceToString(double price1) {
		return decimalConvert(price1);
	}

	/**
	 * Removes every '.' character, so "1.234.567" becomes "1234567".
	 */
	public static String replaceDot(String stringGetDot) {
		String stringReplaceDot = "";
		for (int i = 0; i < stringGetDot.length(); i++) {
			if (stringGetDot.charAt(i) != '.') {
				stringReplaceDot += stringGetDot.charAt(i);
			}
		}
		return stringReplaceDot;
	}

	/**
	 * Formats with the device's default locale and grouping. With zero minimum fraction digits,
	 * 2000.0 prints as "2,000" and 1234.5 as "1,234.5" in an English locale, and the default
	 * format keeps at most three fraction digits.
	 */
	public static String decimalConvert(double value) {
		NumberFormat decimalFormat = NumberFormat.getInstance();
		decimalFormat.setMinimumFractionDigits(0);
		return decimalFormat.format(value);
	}

	/**
	 * Swaps in the localized unknown string for null or empty values.
	 */
	public static String checkNull(Context context, String value) {
		if (value == null || value.equals("")) {
			return context.getString(R.string.unknown);
		}
		return value;
	}

	/**
	 * Builds a large profile picture address by placing id between a fixed host prefix and a size
	 * query.
	 */
	public static String getProfileUrl(String id) {
		return "http://graph.facebook.com/" + id + "/picture?type=large";
	}

}
