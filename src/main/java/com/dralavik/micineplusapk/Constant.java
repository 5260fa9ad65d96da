package com.dralavik.micineplusapk;

public class Constant {

    // Set by ActivitySplash from SharedPref.getBaseUrl() before its first call.
    public static String SERVER_URL = "";

    // SHA-1 of the release signing certificate, upper-case hex; no release certificate is held here.
    public static String CHANNEL = "";

    // Stored by ActivitySplash from the get_app answer.
    public static String dialog_message_main = "";
    public static String title_new_app = "";
    public static String text_description = "";
    public static String url_new_app = "";
    public static float version_new_app = 0;
    public static boolean force_new_app = false;
    public static String status_app = "";
}
