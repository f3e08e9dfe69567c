/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members AdManager calls.
 * No network and nothing is shown; loads and shows complete through their callbacks.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner: a plain view; a load reports success to its listener. */
public class AdView extends View {
    private AdListener m_listener = null;
    private ResponseInfo m_responseInfo = null;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            m_responseInfo = new ResponseInfo(AdView.class.getName());
            if (m_listener != null) {
                m_listener.onAdLoaded();
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return m_responseInfo;
    }
}
