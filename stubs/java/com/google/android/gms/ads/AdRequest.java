/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members AdManager calls.
 * No network and nothing is shown; loads and shows complete through their callbacks.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
