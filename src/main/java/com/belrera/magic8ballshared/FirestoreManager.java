package com.belrera.magic8ballshared;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrera.magic8ball.AdManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's credits and unlocked skins, kept on the device. A credit unlocks one skin; a
 * rewarded ad earns one.
 */
public class FirestoreManager {

    public FirestoreManager() {
        MainActivity.logMessage("FirestoreManager.FirestoreManager()");
        m_preferences = MainActivity.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        m_creditsCount = m_preferences.getLong("creditsCount", 0);
        m_unlockedSkins = new HashSet<>(m_preferences.getStringSet("unlockedSkins", new HashSet<>()));
    }

    public long getCreditsCount() {
        return m_creditsCount;
    }

    public boolean isSkinUnlocked(String skinName) {
        return m_unlockedSkins.contains(skinName);
    }

    /**
     * Spends a credit on the current skin, or asks for a rewarded ad when there is none;
     * onEarnedReward then brings the credit.
     */
    public void unlockCurrentSkin() {
        MainActivity.logMessage("FirestoreManager.unlockCurrentSkin() creditsCount = " + m_creditsCount);
        if (m_creditsCount > 0) {
            Options.SkinDescription skin = MainActivity.getOptions().getCurrentSkinDescription();
            --m_creditsCount;
            m_unlockedSkins.add(skin.m_name);
            skin.m_unlocked = true;
            save();

            MainActivity.getInstance().updateUnlockButtons();
            GLESProxy.setAnswer(MainActivity.getSituationAnswer());
            MainActivity.analyticsReportSkinUnlock("skin_unlocked");
        }
        else {
            AdManager.getInstance().showRewardedAd();
        }
    }

    /**
     * withoutAd is true when the reward is granted although no ad could be shown. The credit goes
     * to the current skin while it is locked; otherwise it is kept.
     */
    public void onEarnedReward(boolean withoutAd) {
        MainActivity.logMessage("FirestoreManager.onEarnedReward(" + withoutAd + ")");
        ++m_creditsCount;
        save();
        MainActivity.analyticsReportSkinUnlock(withoutAd ? "reward_without_ad" : "reward_earned");

        if (!MainActivity.getOptions().isCurrentSkinUnlocked()) {
            unlockCurrentSkin();
        }
    }

    private void save() {
        m_preferences.edit()
            .putLong("creditsCount", m_creditsCount)
            .putStringSet("unlockedSkins", new HashSet<>(m_unlockedSkins))
            .apply();
    }

    private static final String PREFERENCES_NAME = "firestore";

    private final SharedPreferences m_preferences;
    private long m_creditsCount;
    private final Set<String> m_unlockedSkins;
}
