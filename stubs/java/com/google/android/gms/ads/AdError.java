/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members AdManager calls.
 * No network and nothing is shown; loads and shows complete through their callbacks.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int m_code;
    private final String m_message;
    private final AdError m_cause;

    public AdError(int code, String message, AdError cause) {
        m_code = code;
        m_message = message;
        m_cause = cause;
    }

    public int getCode() {
        return m_code;
    }

    public String getMessage() {
        return m_message;
    }

    public AdError getCause() {
        return m_cause;
    }
}
