/*
 * Receives a broadcast, reads its referrer extra, then hands the same context and intent to a
 * fresh Google Analytics CampaignTrackingReceiver, so that library also processes the campaign
 * referral.
 */
package com.vn.bridara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignReciever extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
        CampaignTrackingReceiver reciever= new CampaignTrackingReceiver();
        reciever.onReceive(context, intent);
    }

    public void handleIntent(Context context, Intent intent) {
        // Retrieve the referral parameter from the Intent
        String campaignData =
                intent.getStringExtra("referrer");
    }
}
