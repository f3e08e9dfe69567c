package com.belrera.magic8ballshared;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Hears which target the share chooser's user picked for the link.
 */
public class ShareLinkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName target = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        MainActivity.analyticsCustomEvent("share_link", "target", target != null ? target.getPackageName() : "");
    }
}
