package com.vn.bridara.constants;

import android.os.Environment;

/**
 * App-wide codes and keys. Fragment codes run 0 to 19 with no repeats, and a new screen needs an
 * unused number. MENU_SHOWCASE and SEARCH_SHOWCASE are a separate set, so their reuse of 0 and 1
 * does not clash.
 */
public class Constants {
	/**
	 * Home Fragment code
	 */
	public static final int HOME_FRAGMENT = 0;
	public static final int LIST_POST_FRAGMENT = 8;
	/**
	 * Login Fragment code
	 */
	public static final int LOGIN_FRAGMENT = 1;
	/**
	 * Register Fragment code
	 */
	public static final int REGISTER_FRAGMENT = 2;
	/**
	 * List Around Goods code
	 */
	public static final int LIST_ARROUND_GOODS_FRAGMENT = 3;
	/**
	 * Grid Goods View
	 */
	public static final int GRID_GOOD_FRAGMENT = 4;
	/**
	 * New Goods Fragment code
	 */
	public static final int NEW_GOOD_FRAGMENT = 5;
	/**
	 * Inbox Fragment code
	 */
	public static final int INBOX_FRAGMENT = 6;
	/**
	 * Shop Fragment code
	 */
	public static final int SHOP_FRAGMENT = 7;
	
	/**
	 * Search Fragment code
	 */
	public static final int SEARCH_FRAGMENT = 9;
	
	/**
	 * Profile Fragment code
	 */
	public static final int PROFILE_FRAGMENT = 10;
	
	/**
	 * Product Detail code
	 */
	public static final int PRODUCT_DETAIL_FRAGMENT = 11;
	
	/**
	 * List Comment Product
	 */
	public static final int COMMENT_PRODUCT_FRAGMENT = 12;

	/**
	 * View Map Detail
	 */
	public static final int MAP_DETAIL_FRAGMENT = 13;

	/**
	 * Policy Fragment code
	 */
	public static final int POLICY_FRAGMENT = 14;

	
	/**
	 * Help Fragment code
	 */
	public static final int HELP_FRAGMENT = 15;

		/**
	 * Contact Fragment code
	 */
	public static final int CONTACT_FRAGMENT = 16;

	/**
	 * List Categories code
	 */
	public static final int LIST_CATEGORY = 19;

	/**
	 * Product List by accounts code
	 */
	public static final int LIST_PRODUCTS_BY_ACCOUNT_FRAGMENT = 17;

	/**
	 * Chat code
	 */
	public static final int LIST_CHAT = 18;

	/**
	 * Menu
	 */
	public static final int MENU_SHOWCASE = 0;
	public static final int SEARCH_SHOWCASE = 1;

	/**
	 * Server response codes: failure is -1, and the other outcomes are 0 to 2.
	 */
	public static final int RES_EMAIL_EXIST = 0;
	public static final int RES_OK = 1;
	public static final int RES_USERNAME_EXIST = 2;
	public static final int RES_FAIL = -1;

	/**
	 * Read once when the class loads. The trailing slash lets a file name be appended directly.
	 */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory()
			.toString() + "/sjbuy/draft/";
	
	/**
	 * Status of Good
	 */
	public static final int[]GOOD_STATE ={10,20,30,40,50,60,70,80,90,99,100};
	/**
	 * Parallel to GOOD_STATE, with the same length (11) and order. Index i labels GOOD_STATE[i],
	 * so index 9 pairs 99 with "99%". Change both arrays together.
	 */
	public static final String[]GOOD_STATE_STR ={"10%","20%","30%","40%","50%","60%","70%","80%","90%","99%","100%"};

	/**
	 * Holds no leading dot.
	 */
	public static final String JPG_EXTENSION = "jpg";
	
	public static final int ANDROID_OS = 0;

	/**
	 * These strings are lookup keys, so their text is kept exactly as written. A changed key no
	 * longer matches values written under the old text.
	 */
	public static final String KEY_USERNAME_LOGIN = "username_login";
	public static final String KEY_PASSWORD_LOGIN = "password_login";

	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_FIRSTNAME = "firstname";
	public static final String KEY_LASTNAME = "lastname";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_BIRTHDAY = "birdthday";
	public static final String KEY_BIRTHDAY_LONG = "birdthday_long";
	public static final String KEY_SOCIAL = "socialAccount";
	public static final String KEY_LOCATIONID = "locationId";
	public static final String KEY_ACTIVE = "active";
	
	/**
	 * IMAGE SIZE
	 */
	public static final int IMAGE_SIZE_HEIGHT =  300;
	/**
	 * 400 x 300 keeps a 4:3 width-to-height ratio.
	 */
	public static final int IMAGE_SIZE_WIDTH =  400;
	/**
	 * Items requested per page.
	 */
	public static final int PAGE_SIZE = 20;

}
