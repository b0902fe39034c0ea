/*
 * Holds the keys and codes that the chat code shares. These are message payload keys, product and
 * button keys, language codes, action and presence codes, and a polling interval. It also holds
 * broadcast and action strings prefixed with this package name, for connectivity, login success,
 * incoming messages, logout, login and sending. Senders and receivers only interoperate when both
 * use these exact string values.
 */
package com.vn.bridara.constants;

public class XMPPConstant {

	public static final String KEY_MESSAGE = "message"; // Message
	public static final String KEY_IMAGE = "image"; // Image
	public static final String KEY_TIME = "time"; // Time send message
	public static final String KEY_FIRST_NAME = "first_name"; // First Name
	public static final String KEY_LAST_NAME = "last_name"; // Last Name
	public static final String KEY_FULL_NAME = "full_name"; // Full Name
	public static final String KEY_CLIENT_NAME = "client_name"; // Client
	public static final String KEY_USER_PROFILE = "userprofile"; // Userprofile

	/**
	 * Two-letter lowercase language codes kept as plain strings.
	 */
	public static final String KEY_VN = "vn";
	public static final String KEY_EN = "en";

	// Product
	public static final String KEY_USER_PRODUCT_ID = "productId"; // Product id
	public static final String KEY_USER_PRODUCT_NAME = "productname"; // Product name

	// Button action
	public static final String KEY_ACTION = "action"; // Button action
	public static final String KEY_TITLE = "title"; // Button title
	public static final String KEY_DESC = "desc"; // Button description

	// Products
	public static final String KEY_PRODUCTS = "products";

	/**
	 * Integer codes that choose which action box to show. ACTION_AVDS and ACTION_CHAT both equal
	 * 1, so a comparison against either one matches both.
	 */
	public static final int ACTION_APPROVAL = 0; // enable box menu_chooser_item_action_deal
	public static final int ACTION_AVDS = 1;
	public static final int ACTION_CHAT = 1; // enable box chat

	public static final int OFFLINE = 0; // offline
	public static final int ONLINE = 1; // online

	// interval for checking XMPP online state, in milliseconds
	public static int CHECK_XMPP_ONLINE = 1000*60;

	// Broadcast
	public static final String XMPP_BROADCAST_CONNECTIVITY_STATUS_ACTION = "com.vn.bridara.constants.XMPP_BROADCAST_CONNECTIVITY_STATUS_ACTION";
	/**
	 * Extra key that carries the status value together with the connectivity broadcast declared
	 * above.
	 */
	public static final String XMPP_BROADCAST_CONNECTIVITY_STATUSE_BODY = "com.vn.bridara.constants.XMPP_BROADCAST_CONNECTIVITY_STATUSE_BODY";

	/**
	 * Action and extra-key pair for announcing a successful login.
	 */
	public static final String XMPP_BROADCAST_LOGIN_SUCCES_ACTION = "com.vn.bridara.constants.XMPP_BROADCAST_LOGIN_SUCCES_ACTION";
	public static final String XMPP_BROADCAST_LOGIN_SUCCES_BODY = "com.vn.bridara.constants.XMPP_BROADCAST_LOGIN_SUCCES_BODY";

	/**
	 * The incoming-message broadcast uses one action and two extra keys, one for the sender and
	 * one for the body.
	 */
	public static final String XMPP_BROADCAST_LISTENER_MESSAGE_ACTION = "com.vn.bridara.constants.XMPP_BROADCAST_LISTENER_MESSAGE_ACTION";
	public static final String XMPP_BROADCAST_LISTENER_MESSAGE_FROM = "com.vn.bridara.constants.XMPP_BROADCAST_LISTENER_MESSAGE_FROM";
	public static final String XMPP_BROADCAST_LISTENER_MESSAGE_BODY = "com.vn.bridara.constants.XMPP_BROADCAST_LISTENER_MESSAGE_BODY";

	/**
	 * Action strings for requests into the chat layer. Login carries its payload under the body
	 * key. Send-message carries its text under the message body key and its target under the
	 * recipient key.
	 */
	public static final String XMPP_ACTION_LOGOUT = "com.vn.bridara.constants.XMPP_ACTION_LOOUT";
	public static final String XMPP_ACTION_LOGIN = "com.vn.bridara.constants.XMPP_ACTION_LOGIN";
	public static final String XMPP_ACTION_BODY_LOGIN = "com.vn.bridara.constants.XMPP_ACTION_BODY_LOGIN";
	public static final String XMPP_ACTION_SEND_MESSAGE = "com.vn.bridara.constants.XMPP_ACTION_SEND_MESSAGE";
	public static final String XMPP_ACTION_BODY_MESSAGE = "com.vn.bridara.constants.XMPP_ACTION_BODY_MESSAGE";
	public static final String XMPP_ACTION_RECIEPIENT = "com.vn.bridara.constants.XMPP_ACTION_RECIEPIENT";

}
