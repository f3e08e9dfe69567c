package com.belrera.magic8ballshared;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;

/**
 * The user's settings, kept in the app's SharedPreferences. getInstance(Context) loads them once
 * per activity creation; the fields are then read and written directly and saveSettings() stores
 * them.
 */
public class SettingsManager {

    public static SettingsManager getInstance(Context context) {
        MainActivity.logMessage("SettingsManager.getInstance(Context)");
        m_instance = new SettingsManager(context);
        return m_instance;
    }

    public static SettingsManager getInstance() {
        return m_instance;
    }

    private SettingsManager(Context context) {
        m_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        m_rateCounter = m_preferences.getInt("rateCounter", RATE_COUNTER_START);
        m_cameraLensFacing = m_preferences.getInt("cameraLensFacing", CameraCharacteristics.LENS_FACING_BACK);
        m_needShowStartTooltip = m_preferences.getBoolean("needShowStartTooltip", true);
        m_soundEnabled = m_preferences.getBoolean("soundEnabled", true);
        m_vibroEnabled = m_preferences.getBoolean("vibroEnabled", true);
        m_maleVoice = m_preferences.getBoolean("maleVoice", false);
        m_skinName = m_preferences.getString("skinName", "");
        m_backgroundName = m_preferences.getString("backgroundName", "");
        m_skinsCarouselScrollPos = m_preferences.getFloat("skinsCarouselScrollPos", 0.0f);

        // Each launch counts down towards the rate dialog, which shows on the launch that reaches
        // 0. It stays at 0 until the dialog is answered; -1 means it is never shown again.
        if (m_rateCounter > 0) {
            --m_rateCounter;
            saveSettings();
        }
    }

    public void saveSettings() {
        m_preferences.edit()
            .putInt("rateCounter", m_rateCounter)
            .putInt("cameraLensFacing", m_cameraLensFacing)
            .putBoolean("needShowStartTooltip", m_needShowStartTooltip)
            .putBoolean("soundEnabled", m_soundEnabled)
            .putBoolean("vibroEnabled", m_vibroEnabled)
            .putBoolean("maleVoice", m_maleVoice)
            .putString("skinName", m_skinName)
            .putString("backgroundName", m_backgroundName)
            .putFloat("skinsCarouselScrollPos", m_skinsCarouselScrollPos)
            .apply();
    }

    public static final String PREFERENCES_NAME = "settings";
    public static final int RATE_COUNTER_START = 5;

    private static SettingsManager m_instance = null;
    private final SharedPreferences m_preferences;

    /**
     * Only a purchase could set this, and this app has no billing, so it is never stored or set.
     */
    public boolean m_isPremiumVersion = false;
    public int m_rateCounter;
    public int m_cameraLensFacing;
    public boolean m_needShowStartTooltip;
    public boolean m_soundEnabled;
    public boolean m_vibroEnabled;
    public boolean m_maleVoice;
    public String m_skinName;
    public String m_backgroundName;
    public float m_skinsCarouselScrollPos;
}
