/*
 * Three independent checks for TV-like devices: the current UI mode is television, the package
 * manager reports the leanback feature, or it reports the named Fire TV feature. Callers combine
 * them as needed.
 */
package com.dralavik.micineplusapk;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class DeviceUtils {

    public static boolean isAndroidTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // The service lookup can yield null, so null counts as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // A box whose launcher is the leanback one, though it may not report television mode.
    public static boolean isTVBox(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static boolean isFireTV(Context context) {
        return context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }
}
