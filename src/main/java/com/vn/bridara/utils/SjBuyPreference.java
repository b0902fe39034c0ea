package com.vn.bridara.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vn.bridara.model.Account;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.LoginInfor;

public class SjBuyPreference {
	// sharedpreferences
	private static final String NEWS_ADS_PREFERENCES = "bridara_pref";

	public static void putAccountApp(Account account, Context context) {
		if (account != null) {
			putStringValue("username", account.getUsername(), context);
			putStringValue("password", account.getPassword(), context);
			putBooleanValue("active", account.isActive(), context);
			putStringValue("email", account.getEmail(), context);
			putStringValue("firstname", account.getFirstname(), context);
			putStringValue("lastname", account.getLastname(), context);
			putStringValue("phone", account.getPhone(), context);
			putStringValue("birdthday", account.getBirth_date(), context);
			putLongValue("birdthday_long", account.getBrithDay(), context);
			putStringValue("address", account.getAddress(), context);
			putBooleanValue("socialAccount", account.isSocial(), context);
			putIntValue("locationId", account.getLocationId(), context);
		}
	}

	public static Account getAccountApp(Context context) {
		Account account = new Account();
		if ((getStringValue("username", context) == null || getStringValue(
				"username", context).equals(""))) {
			account = null;
		} else {
			account.setActive(true);
			account.setUsername(getStringValue("username", context));
			account.setAddress(getStringValue("address", context));
			account.setPassword(getStringValue("password", context));
			account.setEmail(getStringValue("email", context));
			account.setFirstname(getStringValue("firstname", context));
			account.setLastname(getStringValue("lastname", context));
			account.setPhone(getStringValue("phone", context));
			account.setActive(getBooleanValue("active", context));
			account.setBirth_date(getStringValue("birdthday", context));
			account.setBrithDay(getLongValue("birdthday_long", context));
			account.setSocial(getBooleanValue("socialAccount", context));
			account.setLocationId(getIntValue("locationId", context));
		}
		return account;
	}

	public static boolean clearAccount(Context context) {
		putStringValue("username", "", context);
		putStringValue("password", "", context);
		putBooleanValue("active", false, context);
		putStringValue("email", "", context);
		putStringValue("firstname", "", context);
		putStringValue("lastname", "", context);
		putStringValue("phone", "", context);
		putStringValue("birdthday", "", context);
		putStringValue("address", "", context);
		putIntValue("locationId", 0, context);
		return true;
	}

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

	public static boolean isMenuShowcasePass(Context context) {
		return getBooleanValue("MENU_SHOW_PASS", context);
	}

	public static boolean isSearchShowcasePass(Context context) {
		return getBooleanValue("SEARCH_SHOW_PASS", context);
	}

	public static String getRegId(Context context) {
		return getStringValue("SJ_REG_REG_ID", context);
	}

	public static void putRegId(String value, Context context) {
		putStringValue("SJ_REG_REG_ID", value, context);
	}

	public static Boolean getRegIdWithAccount(Context context) {
		return getBooleanValue("SJ_REG_REG_ID_LOGIN", context);
	}

	public static void putRegIdWithAccount(Boolean value, Context context) {
		putBooleanValue("SJ_REG_REG_ID_LOGIN", value, context);
	}

	public static void putLoginInfor(LoginInfor loginInfor, Context context) {
		if (loginInfor != null) {
			putStringValue("username", loginInfor.getUsername(), context);
			putStringValue("password", loginInfor.getPassword(), context);
		}
	}

	public static LoginInfor getLoginInfor(Context context) {
		LoginInfor loginInfor = new LoginInfor();
		if (getStringValue("username", context) != null) {
			loginInfor.setUsername(getStringValue("username", context));
		} else {
			loginInfor.setUsername("");
		}

		if (getStringValue("password", context) != null) {
			loginInfor.setPassword(getStringValue("password", context));
		} else {
			loginInfor.setPassword("");
		}
		return loginInfor;
	}

	public static boolean clearLoginInfor(Context context) {
		putStringValue("username", "", context);
		putStringValue("password", "", context);
		return true;
	}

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
