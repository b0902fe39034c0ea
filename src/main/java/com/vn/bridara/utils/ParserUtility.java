package com.vn.bridara.utils;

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
		int action = parserIntField(jsonObject, "action");
		if (action == 1) {
			cm = new ChatModel();
			cm.setMessage(parserStringField(jsonObject, "message"));
			cm.setTime(parserLongField(jsonObject, "time"));
			cm.setProductId(parserStringField(jsonObject, "productId"));
			cm.setProductName(parserStringField(jsonObject, "productname"));
			cm.setFullName(parserStringField(jsonObject, "full_name"));
			cm.setUserProfile(parserStringField(jsonObject, "userprofile"));
		}
		return cm;
	}

	public static int parserAction(String json) throws JSONException {
		int action = -1;
		JSONObject jsonObject = new JSONObject(json);
		action = parserIntField(jsonObject, "action");
		return action;
	}

	public static NotificationAds parserNotificationAds(String json)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		NotificationAds notificationAds = new NotificationAds();
		notificationAds.setAction(parserIntField(jsonObject, "action"));
		notificationAds.setTitle(parserStringField(jsonObject, "title"));
		notificationAds.setImage(parserStringField(jsonObject, "image"));
		notificationAds.setDesc(parserStringField(jsonObject, "desc"));
		notificationAds.setUrl(parserStringField(jsonObject, "url"));
		return notificationAds;
	}

	public static NotificationApproval parserNotificationApproval(String json)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		NotificationApproval notificationAds = new NotificationApproval();
		notificationAds.setAction(parserIntField(jsonObject, "action"));
		notificationAds.setEn(parserStringField(jsonObject, "en"));
		notificationAds.setVn(parserStringField(jsonObject, "vn"));
		notificationAds.setProducts(parserStringField(jsonObject, "products"));
		notificationAds.setUserName(parserStringField(jsonObject, "username"));
		return notificationAds;
	}

	private static String parserStringField(JSONObject jsonData, String feild) {
		String result = "";
		try {
			result = jsonData.getString(feild);
		} catch (JSONException e) {
			result = "";
		}
		return result;
	}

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
