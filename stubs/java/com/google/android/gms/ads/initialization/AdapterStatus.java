/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members AdManager calls.
 * No network and nothing is shown; loads and shows complete through their callbacks.
 */
package com.google.android.gms.ads.initialization;

public final class AdapterStatus {
    private final String m_description;
    private final int m_latency;

    public AdapterStatus(String description, int latency) {
        m_description = description;
        m_latency = latency;
    }

    public String getDescription() {
        return m_description;
    }

    public int getLatency() {
        return m_latency;
    }
}
