package com.vn.bridara.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vn.bridara.model.ChatModel;

public class JsonUltils {

	public static String toJsonByChatMessage(ChatModel chatModel) {
		Gson gson = new Gson();
		JsonObject dataset = new JsonObject();

		dataset.addProperty("time", chatModel.getTime());
		dataset.addProperty("message", chatModel.getMessage());
		dataset.addProperty("productId", chatModel.getProductId());
		dataset.addProperty("productname", chatModel.getProductName());
		dataset.addProperty("userprofile", chatModel.getUserProfile());
		dataset.addProperty("full_name", chatModel.getFullName());
		dataset.addProperty("action", 1);

		return gson.toJson(dataset);
	}
}
