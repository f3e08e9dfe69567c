package com.belrera.magic8ball;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

/**
 * The free app's launcher activity: immersive full screen, any orientation, and ads (banner,
 * app-open ad on resume, rewarded ad for unlocking a skin). Its no-ads button offers the premium
 * version.
 */
public class MainActivity extends com.belrera.magic8ballshared.MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inititalizeAdManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().showAppOpenAd();
    }

    @Override
    public void inititalizeAdManager() {
        super.inititalizeAdManager();
        AdManager.getInstance().init();
    }

    @Override
    public boolean fullScreenAdIsShowing() {
        return AdManager.appOpenAdIsShowing() || AdManager.rewardedAdIsShowing();
    }

    @Override
    public void initNoAdButton() {
        findViewById(R.id.noAdButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsReportNoAdButtonPressed();
                showPremiumVersionView();
            }
        });
    }

    /**
     * The banner stays hidden until its first ad has loaded.
     */
    @Override
    public void onBannerAdLoaded() {
        findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }

    /**
     * Coming back from the image picker is no new app start, so no app-open ad then.
     */
    @Override
    protected void openImage() {
        AdManager.getInstance().setSkipAppOpenAd();
        super.openImage();
    }

    @Override
    protected void onShowApplicationPageSuccess() {
        AdManager.getInstance().setSkipAppOpenAd();
    }

    @Override
    protected int getFullScreenFlags() {
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    @Override
    protected int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }
}
