/*
 * Keeps server-supplied settings and an activation code as strings in a private preference file
 * named "setting", for the rest of the app to store and read. One editor is reused by every save
 * method, and each save calls apply, which updates memory at once and writes to disk in the
 * background. Getters fall back to fixed defaults for keys never written, and several of those
 * defaults are non-empty.
 */
package com.dralavik.micineplusapk;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Created once in the constructor, so puts from different save methods share this editor until
     * the next apply.
     */
    private SharedPreferences.Editor editor;

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public String getBaseUrl() {
        // No method here writes "api_url", so this returns the default unless other code stores
        // that key in the same file.
        return sharedPreferences.getString("api_url", "http://10.0.2.2/the_stream");
    }

    /**
     * All eight values go in with one apply, so they are saved together; a null argument removes
     * its key, and that getter then returns its default again.
     */
    public void saveCredentials(String privacyPolicy, String moreAppsUrl, String dialogActivator, String nameActivator,
                                String urlVideoActivate, String statusButtons, String urlApkActivator,
                                String dialogActivatorTv) {
        editor.putString("privacy_policy", privacyPolicy);
        editor.putString("more_apps_url", moreAppsUrl);
        editor.putString("dialog_activator", dialogActivator);
        editor.putString("name_activator", nameActivator);
        editor.putString("url_video_activate", urlVideoActivate);
        editor.putString("status_buttons", statusButtons);
        editor.putString("url_apk_activator", urlApkActivator);
        editor.putString("dialog_activator_tv", dialogActivatorTv);
        editor.apply();
    }

    public void saveCodeActivate(String codeActivate) {
        editor.putString("code_activate", codeActivate);
        editor.apply();
    }

    public void saveStatusCode(String statusCode) {
        editor.putString("status_code_activate", statusCode);
        editor.apply();
    }

    public String getStatusCode(){
        return sharedPreferences.getString("status_code_activate", "");
    }
    public String getPrivacyPolicy() {
        return sharedPreferences.getString("privacy_policy", "");
    }

    public String getUrlSupport() {
        // Reads the key filled from the moreAppsUrl argument, not a separate support value.
        return sharedPreferences.getString("more_apps_url", "");
    }

    public String getDialogActivator() {
        return sharedPreferences.getString("dialog_activator", "");
    }

    public String getNameActivator() {
        return sharedPreferences.getString("name_activator", "");
    }

    public String getCodeActivate() {
        // Returns the fixed default until saveCodeActivate has stored a value.
        return sharedPreferences.getString("code_activate", "10101");
    }

    public String getUrlVideoActivate() {
        return sharedPreferences.getString("url_video_activate", "https://google.com/");
    }

    public String getStatusButtons() {
        return sharedPreferences.getString("status_buttons", "visible");
    }

    public String getUrlApkActivator() {
        return sharedPreferences.getString("url_apk_activator", "market://details?id=com.dralavik.games");
    }

    public String getDialogActivatorTv() {
        return sharedPreferences.getString("dialog_activator_tv", "Hello World");
    }

}
