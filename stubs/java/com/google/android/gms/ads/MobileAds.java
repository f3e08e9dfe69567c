/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members AdManager calls.
 * No network and nothing is shown; loads and shows complete through their callbacks.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private MobileAds() {
    }

    /** Completion is posted to the main thread, as the SDK reports it. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus(Collections.singletonMap(
            MobileAds.class.getName(), new AdapterStatus("stand-in adapter ready", 0)));
        post(() -> listener.onInitializationComplete(status));
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
