package com.belrera.magic8ballshared;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belrera.magic8ball.AdManager;

/**
 * Hears which target the share chooser's user picked for the link. The user leaves for that app,
 * so coming back is no new start: the next app-open ad is skipped.
 */
public class ShareLinkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        AdManager.getInstance().setSkipAppOpenAd();
        MainActivity.analyticsCustomEvent("share_link", "target", target != null ? target.getPackageName() : "");
    }
}
