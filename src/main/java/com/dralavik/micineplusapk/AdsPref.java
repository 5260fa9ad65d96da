/*
 * Keeps ad settings and an interstitial counter in the private preferences file "ads_setting".
 * saveAds writes every ad network id, the three interval and index ints and a date string in a
 * single apply, and setTestMode writes a separate flag that saveAds leaves alone. The interval
 * getter and the counter get and update pair read and write the two ints used for pacing. Every
 * method works through the one preferences object and one editor made in the constructor, so no
 * call order is needed beyond constructing first.
 */
package com.dralavik.micineplusapk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad settings that ActivitySplash stores from the get_app answer, and the interstitial counter
 * that MainActivity paces its ads with, in the private "ads_setting" file.
 */
public class AdsPref {
    /**
     * Read side of the file: the getters read from here and see each apply at once, before it
     * reaches disk.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor, made once and shared by every write method; each method ends with its own apply.
     */
    private SharedPreferences.Editor editor;

    public AdsPref(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; each AdsPref instance opens the
        // same named file.
        sharedPreferences = context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Takes its values in the same order as the put calls below, so a swapped argument lands
     * silently under the wrong key, since most parameters are Strings.
     */
    public void saveAds(String adStatus, String adType, String backupAds, String admobPublisherId,
                        String admobAppId, String admobBannerUnitId, String admobInterstitialUnitId,
                        String admobNativeUnitId, String admobAppOpenAdUnitId, String adManagerBannerUnitId,
                        String adManagerInterstitialUnitId, String adManagerNativeUnitId,
                        String adManagerAppOpenAdUnitId, String fanBannerUnitId,
                        String fanInterstitialUnitId, String fanNativeUnitId, String startappAppId,
                        String unityGameId, String unityBannerPlacementId,
                        String unityInterstitialPlacementId, String applovinBannerAdUnitId,
                        String applovinInterstitialAdUnitId, String applovinNativeAdManualAi,
                        String applovinNativeAdManualUnitId, String applovinBannerZoneId,
                        String applovinBannerMrecZoneId, String applovinInterstitialZoneId,
                        String ironsourceAppKey, String ironsourceBannerPlacementName,
                        String ironsourceInterstitialPlacementName, String wortiseAppId,
                        String wortiseBannerUnitId, String wortiseInterstitialUnitId,
                        String wortiseNativeUnitId, String wortiseAppOpenUnitId, int interstitialAdInterval,
                        int nativeAdInterval, int nativeAdIndex, String dateTime) {
        // A null String is accepted here; reading it back with a default then returns null rather
        // than the default.
        editor.putString("ad_status", adStatus);
        editor.putString("ad_type", adType);
        editor.putString("backup_ads", backupAds);
        editor.putString("admob_publisher_id", admobPublisherId);
        editor.putString("admob_app_id", admobAppId);
        editor.putString("admob_banner_unit_id", admobBannerUnitId);
        editor.putString("admob_interstitial_unit_id", admobInterstitialUnitId);
        editor.putString("admob_native_unit_id", admobNativeUnitId);
        editor.putString("admob_app_open_ad_unit_id", admobAppOpenAdUnitId);
        editor.putString("ad_manager_banner_unit_id", adManagerBannerUnitId);
        editor.putString("ad_manager_interstitial_unit_id", adManagerInterstitialUnitId);
        editor.putString("ad_manager_native_unit_id", adManagerNativeUnitId);
        editor.putString("ad_manager_app_open_ad_unit_id", adManagerAppOpenAdUnitId);
        editor.putString("fan_banner_unit_id", fanBannerUnitId);
        editor.putString("fan_interstitial_unit_id", fanInterstitialUnitId);
        editor.putString("fan_native_unit_id", fanNativeUnitId);
        editor.putString("startapp_app_id", startappAppId);
        editor.putString("unity_game_id", unityGameId);
        editor.putString("unity_banner_placement_id", unityBannerPlacementId);
        editor.putString("unity_interstitial_placement_id", unityInterstitialPlacementId);
        editor.putString("applovin_banner_ad_unit_id", applovinBannerAdUnitId);
        editor.putString("applovin_interstitial_ad_unit_id", applovinInterstitialAdUnitId);
        editor.putString("applovin_native_ad_manual_ai", applovinNativeAdManualAi);
        editor.putString("applovin_native_ad_manual_unit_id", applovinNativeAdManualUnitId);
        editor.putString("applovin_banner_zone_id", applovinBannerZoneId);
        editor.putString("applovin_banner_mrec_zone_id", applovinBannerMrecZoneId);
        editor.putString("applovin_interstitial_zone_id", applovinInterstitialZoneId);
        editor.putString("ironsource_app_key", ironsourceAppKey);
        editor.putString("ironsource_banner_placement_name", ironsourceBannerPlacementName);
        editor.putString("ironsource_interstitial_placement_name", ironsourceInterstitialPlacementName);
        editor.putString("wortise_app_id", wortiseAppId);
        editor.putString("wortise_banner_unit_id", wortiseBannerUnitId);
        editor.putString("wortise_interstitial_unit_id", wortiseInterstitialUnitId);
        editor.putString("wortise_native_unit_id", wortiseNativeUnitId);
        editor.putString("wortise_app_open_unit_id", wortiseAppOpenUnitId);
        // The three counts are stored with putInt, so they must be read back with getInt; reading
        // an int key as another type throws ClassCastException.
        editor.putInt("interstitial_ad_interval", interstitialAdInterval);
        editor.putInt("native_ad_interval", nativeAdInterval);
        editor.putInt("native_ad_index", nativeAdIndex);
        // Stored as text only; nothing in this class reads date_time back.
        editor.putString("date_time", dateTime);
        // One apply makes all these keys visible together in memory; the disk write happens in the
        // background and reports no result.
        editor.apply();
    }

    /**
     * Kept under its own key and applied at once, so it survives later saveAds calls.
     */
    public void setTestMode(boolean testMode) {
        editor.putBoolean("test_mode", testMode);
        editor.apply();
    }

    public int getInterstitialAdInterval() {
        // Gives 0 when saveAds has never run, for example on a first launch before any settings
        // arrive.
        return sharedPreferences.getInt("interstitial_ad_interval", 0);
    }

    /**
     * Starts at 1: MainActivity shows an interstitial when the counter has reached the interval,
     * that is once every interval taps.
     */
    public int getInterstitialAdCounter() {
        return sharedPreferences.getInt("interstitial_ad_counter", 1);
    }

    /**
     * Stores whatever value is passed, with no check of range or wrap-around; resetting the
     * counter is left to the caller.
     */
    public void updateInterstitialAdCounter(int counter) {
        editor.putInt("interstitial_ad_counter", counter);
        editor.apply();
    }
}
