/*
 * Shows the privacy-policy HTML held by SharedPref in a WebView built in code, with no base URL,
 * so relative links in the HTML have nothing to resolve against.
 */
package com.dralavik.micineplusapk.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dralavik.micineplusapk.SharedPref;

public class ActivityPrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadDataWithBaseURL(null, new SharedPref(this).getPrivacyPolicy(), "text/html", "UTF-8", null);
    }
}
