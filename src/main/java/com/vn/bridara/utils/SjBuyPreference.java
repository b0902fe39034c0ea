/*
 * Keeps the signed-in account, login credentials, a cached location record and several UI and push
 * flags in one private SharedPreferences file. Every getter and setter goes through the typed
 * put/get helpers at the bottom, and each helper opens the same file and writes with commit(), so
 * a write is done before the next read. The account and login records share the username and
 * password keys, so writing or clearing one changes what the other reads back. Readers fall back
 * to defaults when a key was never written: "" for strings, 0 for longs and floats, -1 for ints
 * and false for booleans.
 */
package com.vn.bridara.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vn.bridara.constants.Constants;
import com.vn.bridara.model.Account;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.LoginInfor;

public class SjBuyPreference {
	// sharedpreferences
	private static final String NEWS_ADS_PREFERENCES = "bridara_pref";

	/**
	 * Does nothing for a null account. Otherwise each field goes under its own key with its own
	 * commit, so the fields are saved one by one rather than as a single unit.
	 */
	public static void putAccountApp(Account account, Context context) {
		if (account != null) {
			putStringValue(Constants.KEY_USERNAME, account.getUsername(), context);
			putStringValue(Constants.KEY_PASSWORD, account.getPassword(), context);
			putBooleanValue(Constants.KEY_ACTIVE, account.isActive(), context);
			putStringValue(Constants.KEY_EMAIL, account.getEmail(), context);
			putStringValue(Constants.KEY_FIRSTNAME, account.getFirstname(), context);
			putStringValue(Constants.KEY_LASTNAME, account.getLastname(), context);
			putStringValue(Constants.KEY_PHONE, account.getPhone(), context);
			putStringValue(Constants.KEY_BIRTHDAY, account.getBirth_date(), context);
			putLongValue(Constants.KEY_BIRTHDAY_LONG, account.getBrithDay(), context);
			putStringValue(Constants.KEY_ADDRESS, account.getAddress(), context);
			putBooleanValue(Constants.KEY_SOCIAL, account.isSocial(), context);
			putIntValue(Constants.KEY_LOCATIONID, account.getLocationId(), context);
		}
	}

	/**
	 * An empty or absent stored username means "no account" and the result is null. putLoginInfor
	 * writes the same username key, so saving only login details is enough to make this return an
	 * account.
	 */
	public static Account getAccountApp(Context context) {
		Account account = new Account();
		if ((getStringValue(Constants.KEY_USERNAME, context) == null || getStringValue(
				Constants.KEY_USERNAME, context).equals(""))) {
			account = null;
		} else {
			// This true is overwritten a few lines down by the stored active flag, which reads
			// false if it was never saved.
			account.setActive(true);
			account.setUsername(getStringValue(Constants.KEY_USERNAME, context));
			account.setAddress(getStringValue(Constants.KEY_ADDRESS, context));
			account.setPassword(getStringValue(Constants.KEY_PASSWORD, context));
			account.setEmail(getStringValue(Constants.KEY_EMAIL, context));
			account.setFirstname(getStringValue(Constants.KEY_FIRSTNAME, context));
			account.setLastname(getStringValue(Constants.KEY_LASTNAME, context));
			account.setPhone(getStringValue(Constants.KEY_PHONE, context));
			account.setActive(getBooleanValue(Constants.KEY_ACTIVE, context));
			account.setBirth_date(getStringValue(Constants.KEY_BIRTHDAY, context));
			account.setBrithDay(getLongValue(Constants.KEY_BIRTHDAY_LONG, context));
			account.setSocial(getBooleanValue(Constants.KEY_SOCIAL, context));
			// A location id that was never saved reads back as -1, the int default, while
			// clearAccount stores 0.
			account.setLocationId(getIntValue(Constants.KEY_LOCATIONID, context));
		}
		return account;
	}

	/**
	 * Blanking the username is what makes getAccountApp return null afterwards. Always returns
	 * true.
	 */
	public static boolean clearAccount(Context context) {
		putStringValue(Constants.KEY_USERNAME, "", context);
		putStringValue(Constants.KEY_PASSWORD, "", context);
		putBooleanValue(Constants.KEY_ACTIVE, false, context);
		putStringValue(Constants.KEY_EMAIL, "", context);
		putStringValue(Constants.KEY_FIRSTNAME, "", context);
		putStringValue(Constants.KEY_LASTNAME, "", context);
		putStringValue(Constants.KEY_PHONE, "", context);
		putStringValue(Constants.KEY_BIRTHDAY, "", context);
		putStringValue(Constants.KEY_ADDRESS, "", context);
		putIntValue(Constants.KEY_LOCATIONID, 0, context);
		return true;
	}

	/**
	 * A null record is ignored. Latitude and longitude are stored as the same strings the parser
	 * produced.
	 */
	public static void putCountryInfor(CountryInfor countryInfor,
			Context context) {
		if (countryInfor != null) {
			putStringValue("country_city", countryInfor.getCity(), context);
			putStringValue("country_code", countryInfor.getCountry_code(),
					context);
			putStringValue("country_name", countryInfor.getCountry_name(),
					context);
			putStringValue("country_ip", countryInfor.getIp(), context);
			putStringValue("country_region_code",
					countryInfor.getRegion_code(), context);
			putStringValue("country_region_name",
					countryInfor.getRegion_name(), context);
			putStringValue("country_time_zone", countryInfor.getTime_zone(),
					context);
			putStringValue("country_zip_code", countryInfor.getZip_code(),
					context);
			putStringValue("country_lat", countryInfor.getLatitude(), context);
			putStringValue("country_lon", countryInfor.getLongitude(), context);
		}
	}

	/**
	 * Presence is judged by country_code alone. A record saved with an empty code reads back as
	 * null even if its other fields were stored.
	 */
	public static CountryInfor getCountryInfor(Context context) {
		CountryInfor countryInfor = new CountryInfor();
		if (getStringValue("country_code", context) == null
				|| getStringValue("country_code", context).equals("")) {
			countryInfor = null;
		} else {
			countryInfor.setCity(getStringValue("country_city", context));
			countryInfor.setCountry_code(getStringValue("country_code", context));
			countryInfor
					.setCountry_name(getStringValue("country_name", context));
			countryInfor.setIp(getStringValue("country_ip", context));
			countryInfor.setLatitude(getStringValue("country_lat", context));
			countryInfor.setLongitude(getStringValue("country_lon", context));
			countryInfor.setRegion_code(getStringValue("country_region_code",
					context));
			countryInfor.setRegion_name(getStringValue("country_region_name",
					context));
			countryInfor
					.setTime_zone(getStringValue("country_time_zone", context));
			countryInfor
					.setZip_code(getStringValue("country_zip_code", context));
		}
		return countryInfor;
	}

	public static void putMenuShowCase(boolean pass, Context context) {
		putBooleanValue("MENU_SHOW_PASS", pass, context);
	}

	public static void putSearchShowCase(boolean pass, Context context) {
		putBooleanValue("SEARCH_SHOW_PASS", pass, context);
	}

	/**
	 * Both showcase flags read false until they are put with true, so a fresh install treats
	 * neither as passed yet.
	 */
	public static boolean isMenuShowcasePass(Context context) {
		return getBooleanValue("MENU_SHOW_PASS", context);
	}

	public static boolean isSearchShowcasePass(Context context) {
		return getBooleanValue("SEARCH_SHOW_PASS", context);
	}

	/**
	 * Returns "" rather than null when no registration id has been stored.
	 */
	public static String getRegId(Context context) {
		return getStringValue("SJ_REG_REG_ID", context);
	}

	public static void putRegId(String value, Context context) {
		putStringValue("SJ_REG_REG_ID", value, context);
	}

	/**
	 * The result is boxed but never null, because the boolean read defaults to false.
	 */
	public static Boolean getRegIdWithAccount(Context context) {
		return getBooleanValue("SJ_REG_REG_ID_LOGIN", context);
	}

	public static void putRegIdWithAccount(Boolean value, Context context) {
		putBooleanValue("SJ_REG_REG_ID_LOGIN", value, context);
	}

	/**
	 * Writes into the same username and password keys as putAccountApp.
	 */
	public static void putLoginInfor(LoginInfor loginInfor, Context context) {
		if (loginInfor != null) {
			putStringValue(Constants.KEY_USERNAME, loginInfor.getUsername(), context);
			putStringValue(Constants.KEY_PASSWORD, loginInfor.getPassword(), context);
		}
	}

	/**
	 * Always returns an object whose username and password are non-null, and empty when nothing
	 * was saved.
	 */
	public static LoginInfor getLoginInfor(Context context) {
		LoginInfor loginInfor = new LoginInfor();
		if (getStringValue(Constants.KEY_USERNAME, context) != null) {
			loginInfor.setUsername(getStringValue(Constants.KEY_USERNAME, context));
		} else {
			loginInfor.setUsername("");
		}

		if (getStringValue(Constants.KEY_PASSWORD, context) != null) {
			loginInfor.setPassword(getStringValue(Constants.KEY_PASSWORD, context));
		} else {
			loginInfor.setPassword("");
		}
		return loginInfor;
	}

	/**
	 * Because these keys are shared, this also makes getAccountApp return null, while the other
	 * account fields stay stored.
	 */
	public static boolean clearLoginInfor(Context context) {
		putStringValue(Constants.KEY_USERNAME, "", context);
		putStringValue(Constants.KEY_PASSWORD, "", context);
		return true;
	}

	/**
	 * commit() writes synchronously on the calling thread, and its boolean result is ignored here;
	 * the other put helpers follow the same pattern.
	 */
	public static void putStringValue(String key, String value, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void setFbLoginSuccess(Context context, boolean isFLLoginSuecces) {
		putBooleanValue("FACEBOOK_LOGIN", isFLLoginSuecces, context);
	}

	public static boolean getFbLoginSuccess(Context context) {
		return getBooleanValue("FACEBOOK_LOGIN", context);
	}

	public static void setRememberPassWord(Context context, boolean loginSuccess) {
		putBooleanValue("REMEMBER_PASSWORD", loginSuccess, context);
	}

	public static boolean getRememberPassWord(Context context) {
		return getBooleanValue("REMEMBER_PASSWORD", context);
	}

	public static void putFloatValue(String key, Float value, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void putLongValue(String key, long value, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as 0, so an unsaved long birthday comes back as 0.
	 */
	public static Long getLongValue(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getLong(key, 0);
	}

	public static void putIntValue(String key, int value, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putBooleanValue(String key, Boolean value,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String getStringValue(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	public static Float getFloatValue(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getFloat(key, 0);
	}

	/**
	 * A missing int reads as -1, unlike missing longs and floats, which read as 0.
	 */
	public static int getIntValue(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getInt(key, -1);
	}

	public static boolean getBooleanValue(String key, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				NEWS_ADS_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}
}
