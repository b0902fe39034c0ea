/*
 * Serializes a ChatModel's time, message, product id and name, profile and full name into a
 * compact JSON string keyed by XMPPConstant names.
 */
package com.vn.bridara.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vn.bridara.constants.XMPPConstant;
import com.vn.bridara.model.ChatModel;

public class JsonUltils {

	public static String toJsonByChatMessage(ChatModel chatModel) {
		Gson gson = new Gson();
		JsonObject dataset = new JsonObject();

		dataset.addProperty(XMPPConstant.KEY_TIME, chatModel.getTime());
		dataset.addProperty(XMPPConstant.KEY_MESSAGE, chatModel.getMessage());
		dataset.addProperty(XMPPConstant.KEY_USER_PRODUCT_ID, chatModel.getProductId());
		dataset.addProperty(XMPPConstant.KEY_USER_PRODUCT_NAME, chatModel.getProductName());
		dataset.addProperty(XMPPConstant.KEY_USER_PROFILE, chatModel.getUserProfile());
		dataset.addProperty(XMPPConstant.KEY_FULL_NAME, chatModel.getFullName());
		// The action field is constant, so every payload built here is tagged ACTION_CHAT whatever
		// the model holds.
		dataset.addProperty(XMPPConstant.KEY_ACTION, XMPPConstant.ACTION_CHAT);

		return gson.toJson(dataset);
	}
}
