package com.dralavik.micineplusapk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad networks that AdsPref configures (their SDKs are not served here): it
 * loads and shows no ad and only logs each call.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";

    public AdsManager(Activity activity) {
        Log.d(TAG, "created for " + activity.getClass().getSimpleName());
    }

    public void loadBannerAd(boolean enable) {
        Log.d(TAG, "loadBannerAd " + enable);
    }

    public void loadInterstitialAd(boolean enable, int interval) {
        Log.d(TAG, "loadInterstitialAd " + enable + " " + interval);
    }

    public void showInterstitialAd() {
        Log.d(TAG, "showInterstitialAd");
    }
}
