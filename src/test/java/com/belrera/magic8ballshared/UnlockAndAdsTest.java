/*
 * Checks skin unlocking, the premium offer and ad display through a launched activity and its
 * logs. `launchWithLockedSkin` seeds the app's preferences and a credit count before launch so the
 * ruby skin starts locked. `assertRubyUnlocked` then checks the button, the options, the stored
 * unlocked set and the credit count together. The remaining tests cover the no-ad-ready fallback,
 * the unpaid premium offer, and when the app-open ad shows on resume.
 */
package com.belrera.magic8ballshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Unlocking a skin with a credit or a rewarded ad, the premium offer and the other ads.
 */
public class UnlockAndAdsTest extends AppHarness {

    private void launchWithLockedSkin(long credits) {
        // Preferences are committed before `launch()` because the activity reads them at start;
        // the start tooltip is turned off.
        preferences(SettingsManager.PREFERENCES_NAME).edit()
            .putBoolean("needShowStartTooltip", false).putString("skinName", "ruby").commit();
        preferences("firestore").edit().putLong("creditsCount", credits).commit();
        launch();
        assertTrue(visible(R.id.unlockButton));
    }

    private void assertRubyUnlocked() {
        assertFalse(visible(R.id.unlockButton));
        assertTrue(MainActivity.getOptions().isCurrentSkinUnlocked());
        assertTrue(preferences("firestore").getStringSet("unlockedSkins", null).contains("ruby"));
        // Credits end at 0 in both paths: the credit test spends its single credit, and the ad
        // test starts with none.
        assertEquals(0, preferences("firestore").getLong("creditsCount", -1));
        assertTrue(logged("renderer: answer set to 20"));
    }

    @Test
    public void theUnlockButtonWatchesARewardedAdAndUnlocksTheSkin() {
        launchWithLockedSkin(0);
        click(R.id.unlockButton);

        assertTrue(logged("AdManager.showRewardedAd() rewardedAdLoaded()"));
        assertTrue(logged("skin_unlock_action=reward_earned"));
        assertRubyUnlocked();
        tapBall();
        assertTrue(logged("new_answer"));
    }

    @Test
    public void aCreditUnlocksWithoutAnAd() {
        launchWithLockedSkin(1);
        click(R.id.unlockButton);
        assertFalse(logged("AdManager.showRewardedAd()"));
        assertRubyUnlocked();
    }

    @Test
    public void withNoAdReadyTheRewardIsStillGranted() {
        launchWithLockedSkin(0);
        // A bare `performClick` runs no queued main-looper tasks, so the next ad load posted there
        // stays pending.
        view(R.id.unlockButton).performClick();
        // Picking another locked skin gives the second click something to unlock.
        MainActivity.getOptions().setCurrentSkin("gold");
        // Clearing the log leaves only the second click's lines for the checks below.
        ShadowLog.clear();

        // the shown ad is gone and the next one not loaded yet
        view(R.id.unlockButton).performClick();
        assertTrue(logged("AdManager.showRewardedAd() !rewardedAdLoaded()"));
        assertTrue(logged("reward_without_ad"));
        assertTrue(preferences("firestore").getStringSet("unlockedSkins", null).contains("gold"));
    }

    @Test
    public void theNoAdsButtonOpensThePremiumOfferWhichStaysUnpaid() {
        launch();
        click(com.belrera.magic8ball.R.id.noAdButton);
        assertTrue(logged("on_no_ad_button_pressed"));
        assertTrue(visible(R.id.premium_version_price_text_view));
        // The price text is empty because no price has been filled in.
        assertEquals("", ((TextView)view(R.id.premium_version_price_text_view)).getText().toString());

        click(R.id.premium_version_buy_button);
        assertTrue(logged("on_buy_button_pressed"));
        // Pressing buy logs the event but leaves the premium flag false.
        assertFalse(SettingsManager.getInstance().m_isPremiumVersion);

        click(R.id.premium_version_close_button);
        assertFalse(visible(R.id.premium_version_buy_button));
    }

    @Test
    public void theAppOpenAdShowsOnResumeButNotAfterThePicker() {
        launch();
        assertTrue(visible(com.belrera.magic8ball.R.id.adView));
        m_controller.pause().resume();
        // Running queued main-looper work lets the app-open ad load complete before the log check.
        idleFor(100);
        assertTrue(logged("AdManager.showAppOpenAd() Will show ad."));

        ShadowLog.clear();
        // With the permission already granted, the picker opens without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        m_activity.startImagePickerIntent();
        m_controller.pause().resume();
        // Returning from the image picker must skip the app-open ad.
        assertTrue(logged("AdManager.showAppOpenAd() Will skip ad."));
    }
}
