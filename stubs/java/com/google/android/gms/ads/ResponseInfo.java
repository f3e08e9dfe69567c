/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members AdManager calls.
 * No network and nothing is shown; loads and shows complete through their callbacks.
 */
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String m_adapterClassName;

    ResponseInfo(String adapterClassName) {
        m_adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return m_adapterClassName;
    }
}
