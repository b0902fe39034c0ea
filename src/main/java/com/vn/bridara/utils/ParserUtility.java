/*
 * Turns JSON text from the chat channel, plus a location lookup reply, into model objects. Each
 * public method builds one org.json object from the string and copies fields through the private
 * typed readers. Those readers catch a missing or unreadable key and return a default: "" for
 * strings, -1 for numbers. So a public method throws only when the text is not a JSON object at
 * all; a partial object still yields a model, with defaults in the gaps.
 */
package com.vn.bridara.utils;

import com.vn.bridara.constants.XMPPConstant;
import com.vn.bridara.model.ChatModel;
import com.vn.bridara.model.CountryInfor;
import com.vn.bridara.model.NotificationAds;
import com.vn.bridara.model.NotificationApproval;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParserUtility {
	public static ChatModel parseChatModel(String json) throws JSONException {
		ChatModel cm = null;
		JSONObject jsonObject = new JSONObject(json);
		// A missing action reads as -1. Any action other than the chat one leaves cm null, so
		// callers must null-check the result.
		int action = parserIntField(jsonObject, XMPPConstant.KEY_ACTION);
		if (action == XMPPConstant.ACTION_CHAT) {
			cm = new ChatModel();
			cm.setMessage(parserStringField(jsonObject, XMPPConstant.KEY_MESSAGE));
			// For an object that carries only the chat action, every string field comes back ""
			// and the time comes back -1.
			cm.setTime(parserLongField(jsonObject, XMPPConstant.KEY_TIME));
			cm.setProductId(parserStringField(jsonObject, XMPPConstant.KEY_USER_PRODUCT_ID));
			cm.setProductName(parserStringField(jsonObject, XMPPConstant.KEY_USER_PRODUCT_NAME));
			cm.setFullName(parserStringField(jsonObject, XMPPConstant.KEY_FULL_NAME));
			cm.setUserProfile(parserStringField(jsonObject, XMPPConstant.KEY_USER_PROFILE));
		}
		return cm;
	}

	/**
	 * Reads just the action, so a caller can choose which typed parser to run next. Returns -1
	 * when the key is missing or cannot be read as an int.
	 */
	public static int parserAction(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		return parserIntField(jsonObject, XMPPConstant.KEY_ACTION);
	}

	public static NotificationAds parserNotificationAds(String json)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		NotificationAds notificationAds = new NotificationAds();
		notificationAds.setAction(parserIntField(jsonObject, XMPPConstant.KEY_ACTION));
		notificationAds.setTitle(parserStringField(jsonObject, XMPPConstant.KEY_TITLE));
		notificationAds.setImage(parserStringField(jsonObject, XMPPConstant.KEY_IMAGE));
		notificationAds.setDesc(parserStringField(jsonObject, XMPPConstant.KEY_DESC));
		// The url key here and the username key below are string literals, not XMPPConstant
		// entries, so renaming either key on the sending side needs a change here as well.
		notificationAds.setUrl(parserStringField(jsonObject, "url"));
		return notificationAds;
	}

	public static NotificationApproval parserNotificationApproval(String json)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		NotificationApproval notificationApproval = new NotificationApproval();
		notificationApproval.setAction(parserIntField(jsonObject, XMPPConstant.KEY_ACTION));
		notificationApproval.setEn(parserStringField(jsonObject, XMPPConstant.KEY_EN));
		notificationApproval.setVn(parserStringField(jsonObject, XMPPConstant.KEY_VN));
		notificationApproval.setProducts(parserStringField(jsonObject, XMPPConstant.KEY_PRODUCTS));
		notificationApproval.setUserName(parserStringField(jsonObject, "username"));
		return notificationApproval;
	}

	/**
	 * Never returns null for a missing key: the JSONException from getString is caught and "" is
	 * returned, so callers cannot tell an absent field from an empty one.
	 */
	private static String parserStringField(JSONObject jsonData, String feild) {
		String result = "";
		try {
			result = jsonData.getString(feild);
		} catch (JSONException e) {
			result = "";
		}
		return result;
	}

	/**
	 * -1 doubles as the missing-value marker, so a real -1 in the JSON looks the same as an absent
	 * key; the long and double readers below follow the same rule.
	 */
	private static int parserIntField(JSONObject jsonData, String feild) {
		int result = -1;
		try {
			result = jsonData.getInt(feild);
		} catch (JSONException e) {
			result = -1;
		}
		return result;
	}

	private static long parserLongField(JSONObject jsonData, String feild) {
		long result = -1;
		try {
			result = jsonData.getLong(feild);
		} catch (JSONException e) {
			result = -1;
		}
		return result;
	}

	private static double parserDoubleField(JSONObject jsonData, String feild) {
		double result = -1;
		try {
			result = jsonData.getDouble(feild);
		} catch (JSONException e) {
			result = -1;
		}
		return result;
	}

	/**
	 * Maps a flat location reply. The IP comes from the "query" key, and the coordinates stay
	 * strings read from "lat" and "lon". "region" fills the region code and "regionName" fills the
	 * region name.
	 */
	public static CountryInfor parserCountryInfor(String json)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(json);

		CountryInfor countryInfor = new CountryInfor();
		countryInfor.setCity(parserStringField(jsonObject, "city"));
		countryInfor.setCountry_code(parserStringField(jsonObject,
				"countryCode"));
		countryInfor.setCountry_name(parserStringField(jsonObject, "country"));
		countryInfor.setIp(parserStringField(jsonObject, "query"));
		countryInfor.setLatitude(parserStringField(jsonObject, "lat"));
		countryInfor.setLongitude(parserStringField(jsonObject, "lon"));
		countryInfor.setRegion_code(parserStringField(jsonObject, "region"));
		countryInfor.setRegion_name(parserStringField(jsonObject, "regionName"));
		countryInfor.setTime_zone(parserStringField(jsonObject, "timezone"));
		countryInfor.setZip_code(parserStringField(jsonObject, "zip"));
		return countryInfor;
	}

}
