/*
 * Acts as a lazily created singleton that starts the Google Mobile Ads SDK and then loads a
 * banner, a rewarded ad and an app-open ad. init() must run first: its completion callback sets
 * m_initialized and starts every load, and createAndLoadAppOpenAd refuses to run before that.
 * Full-screen callbacks drop each used or failed ad and load a new one, and static flags record
 * whether a full-screen ad is on screen. Rewarded outcomes go to the FirestoreManager through
 * onEarnedReward: true when no ad was loaded or it failed to show, and false when the reward was
 * earned or rewarded ads are switched off.
 */
package com.belrera.magic8ball;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belrera.magic8ballshared.SettingsManager;

import java.util.Date;
import java.util.Map;

public class AdManager
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AdManager m_instance;

    /**
     * Constant switches checked before each load and show; with AD_REWARDED_ENABLED off,
     * showRewardedAd calls onEarnedReward(false) at once without an ad.
     */
    public static final boolean AD_BANNER_ENABLED = true;
    private static final boolean AD_REWARDED_ENABLED = true;
    private static final boolean AD_APP_OPEN_ENABLED = true;

    private static final String rewardedAdID = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String appOpenAdID = "YOUR_APP_OPEN_AD_UNIT_ID";

    /**
     * Static and set only inside the SDK initialization callback, so app-open loads requested
     * before the SDK is ready are dropped.
     */
    private static boolean m_initialized = false;
    /**
     * Static, so the show state can be read through the static accessors without the instance; it
     * becomes true only when the SDK reports the ad as shown.
     */
    private static boolean m_appOpenAdIsShowing = false;
    private static boolean m_rewardedAdIsShowing = false;

    // Ads
    private AdView m_adBanner = null;
    /**
     * Non-null means a rewarded ad is ready to show; it is cleared as soon as the ad is shown, so
     * one ad is never shown twice.
     */
    private RewardedAd m_rewardedAd = null;
    private AppOpenAd m_appOpenAd = null;

    /**
     * Epoch milliseconds of the last successful app-open load, used for the four-hour expiry; it
     * stays 0 until the first load.
     */
    private long m_appOpenAdLoadTime = 0;
    /**
     * One-shot flag: the next showAppOpenAd call that finds an ad available clears it instead of
     * showing the ad, and the "can not show" branch also clears it.
     */
    private boolean m_skipAppOpenAd = false;

    private AdManager()
    {

    }

    public static AdManager getInstance()
    {
        if (m_instance == null)
            m_instance = new AdManager();

        return m_instance;
    }

    public void setSkipAppOpenAd()
    {
        m_skipAppOpenAd = true;
    }

    public static boolean appOpenAdIsShowing()
    {
        return m_appOpenAdIsShowing;
    }

    public static boolean rewardedAdIsShowing()
    {
        return m_rewardedAdIsShowing;
    }

    /**
     * Has a side effect: when no ad is held it starts a new asynchronous load and returns false,
     * so a later call may return true.
     */
    private boolean rewardedAdLoaded()
    {
        if (m_rewardedAd != null)
        {
            return true;
        }
        else
        {
            createAndLoadRewardedAd();
            return false;
        }
    }

    /**
     * Shows the loaded rewarded ad, or reports the outcome at once when no ad is ready; the reload
     * happens inside rewardedAdLoaded.
     */
    public void showRewardedAd()
    {
        MainActivity.logMessage("AdManager.showRewardedAd()");

        if (AD_REWARDED_ENABLED)
        {
            if(rewardedAdLoaded())
            {
                MainActivity.logMessage("AdManager.showRewardedAd() rewardedAdLoaded()");

                m_rewardedAd.show(MainActivity.getInstance(), new OnUserEarnedRewardListener()
                {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem)
                    {
                        MainActivity.logMessage("AdManager OnUserEarnedRewardListener.onUserEarnedReward");
                        // A completed rewarded view reports false.
                        MainActivity.getFirestoreManager().onEarnedReward(false);
                    }
                });
            }
            else
            {
                MainActivity.logMessage("AdManager.showRewardedAd() !rewardedAdLoaded()");
                // No ad was ready, so the caller is told at once with true rather than waiting for
                // the load that rewardedAdLoaded has just started.
                MainActivity.getFirestoreManager().onEarnedReward(true);
            }
        }
        else
        {
            MainActivity.getFirestoreManager().onEarnedReward(false);
        }
    }

    public void init()
    {
        MainActivity.logMessage("AdManager.init()");

        // Initialization is asynchronous; every ad load is started inside the callback after
        // m_initialized is set, because createAndLoadAppOpenAd returns early while that flag is
        // false.
        MobileAds.initialize(MainActivity.getInstance(), new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                m_initialized = true;
                MainActivity.logMessage("AdManager.init() OnInitializationCompleteListener.onInitializationComplete initializationStatus = " + initializationStatus);

                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                // Logs each mediation adapter's description and latency; entries with a null
                // status are skipped.
                for (String adapterClass : statusMap.keySet())
                {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (status != null)
                    {
                        MainActivity.logMessage("AdManager.init() OnInitializationCompleteListener.onInitializationComplete Adapter name: " + adapterClass + " Description: " + status.getDescription() + " Latency: " + status.getLatency());
                    }
                }

                if (AD_APP_OPEN_ENABLED)
                    createAndLoadAppOpenAd();

                if (AD_BANNER_ENABLED)
                {
                    // The banner view is looked up in MainActivity's current layout; if it is not
                    // there, no banner is loaded and BannerAdListener is never attached.
                    m_adBanner = MainActivity.getInstance().findViewById(R.id.adView);

                    if (m_adBanner != null)
                    {
                        m_adBanner.setAdListener(new BannerAdListener());

                        AdRequest adRequest = new AdRequest.Builder().build();
                        m_adBanner.loadAd(adRequest);
                    }
                }

                if (AD_REWARDED_ENABLED)
                    createAndLoadRewardedAd();
            }
        });
    }

    private void createAndLoadRewardedAd()
    {
        MainActivity.logMessage("AdManager.createAndLoadRewardedAd()");

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads asynchronously; m_rewardedAd is set only on success, and the RewardedAdListener
        // attached there keeps the show flag and the reloads in step.
        RewardedAd.load(MainActivity.getInstance(), rewardedAdID, adRequest, new RewardedAdLoadCallback()
        {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd)
            {
                m_rewardedAd = rewardedAd;
                m_rewardedAd.setFullScreenContentCallback(new RewardedAdListener());
                MainActivity.logMessage("AdManager RewardedAdLoadCallback.onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                MainActivity.logError("AdManager RewardedAdLoadCallback.onAdFailedToLoad with error: " + loadAdError.getMessage());
                // The field stays null after a failure, so the next rewardedAdLoaded call retries
                // the load.
                m_rewardedAd = null;
            }
        });
    }

    private void createAndLoadAppOpenAd()
    {
        MainActivity.logMessage("AdManager.createAndLoadAppOpenAd()");

        // Guards in order: SDK not ready, a still-fresh ad already held, or no activity to load
        // with; any of these returns without a request.
        if (!m_initialized)
        {
            MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() !m_initialized");
            return;
        }

        // An ad older than four hours fails isAdAvailable and is replaced by this load.
        if (isAdAvailable())
            return;

        if (MainActivity.getInstance() == null)
        {
            MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() MainActivity.getInstance() == null");
            return;
        }

        AppOpenAd.load(
            MainActivity.getInstance(),
            appOpenAdID,
            new AdRequest.Builder().build(),
            new AppOpenAd.AppOpenAdLoadCallback()
            {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd appOpenAd)
                {
                    MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() onAdLoaded()");

                    m_appOpenAd = appOpenAd;
                    // Stamped with the time the load finished, not the time it was requested.
                    m_appOpenAdLoadTime = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                {
                    MainActivity.logMessage("AdManager.createAndLoadAppOpenAd() onAdFailedToLoad() error = " + loadAdError);
                }
            }
        );
    }

    private boolean wasLoadTimeLessThan4HoursAgo()
    {
        // Example: loaded at time t, the result is true up to t + 14,399,999 ms and false from t +
        // 14,400,000 ms, since the limit is 4 × 3,600,000 ms.
        long dateDifference = (new Date()).getTime() - m_appOpenAdLoadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * 4));
    }

    public boolean isAdAvailable()
    {
        return ((m_appOpenAd != null) && (wasLoadTimeLessThan4HoursAgo()));
    }

    public void showAppOpenAd()
    {
        MainActivity.logMessage("AdManager.showAppOpenAd()");

        // Premium users get no app-open ad; this return also leaves the skip flag set and starts
        // no reload.
        if ((SettingsManager.getInstance() != null) && (SettingsManager.getInstance().m_isPremiumVersion))
            return;

        // Shows only when no app-open ad is already on screen and a fresh ad is held; otherwise
        // the else branch tries to load one.
        if ((m_appOpenAdIsShowing == false) && isAdAvailable())
        {
            if (m_skipAppOpenAd)
            {
                MainActivity.logMessage("AdManager.showAppOpenAd() Will skip ad.");

                m_skipAppOpenAd = false;
            }
            else
            {
                MainActivity.logMessage("AdManager.showAppOpenAd() Will show ad.");

                m_appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback()
                {
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        MainActivity.logMessage("AdManager.showAdIfAvailable() FullScreenContentCallback.onAdDismissedFullScreenContent()");

                        // The ad must be nulled before the reload call, because
                        // createAndLoadAppOpenAd returns early while isAdAvailable still sees a
                        // fresh ad.
                        m_appOpenAd = null;
                        m_appOpenAdIsShowing = false;

                        createAndLoadAppOpenAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
                    {
                        MainActivity.logMessage("AdManager.showAdIfAvailable() FullScreenContentCallback.onAdFailedToShowFullScreenContent()");

                        // The failed ad is dropped and a new one loaded, as after a dismissal.
                        m_appOpenAd = null;
                        createAndLoadAppOpenAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent()
                    {
                        MainActivity.logMessage("AdManager.showAdIfAvailable() FullScreenContentCallback.onAdShowedFullScreenContent()");
                        // The showing flag is raised only when the SDK confirms the ad is visible,
                        // not when show() is called.
                        m_appOpenAdIsShowing = true;
                    }
                });

                m_appOpenAd.show(MainActivity.getInstance());
            }
        }
        else
        {
            MainActivity.logMessage("AdManager.showAppOpenAd() Can not show ad.");
            // Clearing the skip flag here stops a skip request from carrying over to a later,
            // unrelated showing; the reload that follows goes through the usual guards.
            m_skipAppOpenAd = false;
            createAndLoadAppOpenAd();
        }
    }

    /**
     * Logs banner load results; on success it passes the event to MainActivity.onBannerAdLoaded.
     */
    private class BannerAdListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            MainActivity.logMessage("AdManager.BannerAdListener.onAdLoaded");

            if (m_adBanner != null)
            {
                ResponseInfo responseInfo = m_adBanner.getResponseInfo();

                if (responseInfo != null)
                    MainActivity.logMessage("AdManager.BannerAdListener.onAdLoaded getMediationAdapterClassName = " + responseInfo.getMediationAdapterClassName());

                // runOnUiThread makes onBannerAdLoaded run on the main thread whatever thread the
                // SDK calls back on.
                MainActivity.getInstance().runOnUiThread(() -> MainActivity.getInstance().onBannerAdLoaded());
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError)
        {
            // The failure is only logged, with its cause when there is one; no new banner request
            // is made here.
            AdError cause = adError.getCause();
            MainActivity.logError("AdManager.BannerAdListener.onAdFailedToLoad with error: \"" + adError.getMessage() + "\" errorCode = " + adError.getCode());

            if (cause != null)
                MainActivity.logError("AdManager.BannerAdListener.onAdFailedToLoad with cause: \"" + cause.getMessage() + "\" errorCode = " + cause.getCode());
            else
                MainActivity.logError("AdManager.BannerAdListener.onAdFailedToLoad with cause = null");
        }
    }

    /**
     * Full-screen callback attached to each loaded rewarded ad; it clears the held ad once it is
     * shown and loads the next one on dismissal or on a failure to show.
     */
    private class RewardedAdListener extends FullScreenContentCallback
    {
        @Override
        public void onAdShowedFullScreenContent()
        {
            MainActivity.logMessage("AdManager.RewardedAdListener.onAdShowedFullScreenContent");

            // Cleared on show, so rewardedAdLoaded returns false and starts a new load if it is
            // called while this ad is up.
            m_rewardedAd = null;
            m_rewardedAdIsShowing = true;
        }

        @Override
        public void onAdDismissedFullScreenContent()
        {
            MainActivity.logMessage("AdManager.RewardedAdListener.onAdDismissedFullScreenContent");

            // Starts the next load as soon as the user leaves the ad.
            AdManager.getInstance().createAndLoadRewardedAd();
            m_rewardedAdIsShowing = false;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError)
        {
            MainActivity.logError("AdManager.RewardedAdListener.onAdFailedToShowFullScreenContent with error: " + adError.getMessage());

            AdManager.getInstance().createAndLoadRewardedAd();
            // A failed show is reported with true, as when no ad was loaded.
            MainActivity.getFirestoreManager().onEarnedReward(true);
            m_rewardedAdIsShowing = false;
        }
    }
}
