package com.vn.bridara;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
 
    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";
 
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.ascentcomtec.smarthouse.app.DISPLAY_MESSAGE";
 
    public static final String EXTRA_MESSAGE = "message";
 
    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // setPackage limits delivery to receivers inside this app, so the message is not broadcast
        // to other installed packages.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
    /**
     * Action for the raw push payload sent by GCMIntentService, kept apart from
     * DISPLAY_MESSAGE_ACTION.
     */
    public static final String GCM_RECEIVED_ACTION = "GCM_RECEIVED_ACTION";
}
