package com.dralavik.micineplusapk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Tools {

    public static void openExternalUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the "link" extra of a notification's intent, when it carries one. */
    public static void notificationOpenHandler(Activity activity, Intent intent) {
        String link = intent.getStringExtra("link");
        if (link != null && !link.isEmpty()) {
            openExternalUrl(activity, link);
        }
    }
}
