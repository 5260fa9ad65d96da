/*
 * Plays a stream by loading the intent's data URI in a WebView, with optional extra request
 * headers and a custom user agent, and reports one view of the channel to the server. onCreate
 * reads the intent extras and looks up the views, then runWebview configures and loads the page.
 * The first onPageFinished calls registerView, which posts a Base64-encoded "views_channel"
 * request carrying the channel id, with the stored activation code as a "Token" header. The back
 * key closes the activity.
 */
package com.dralavik.micineplusapk.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralavik.micineplusapk.API;
import com.dralavik.micineplusapk.Constant;
import com.dralavik.micineplusapk.CursorLayout;
import com.dralavik.micineplusapk.R;
import com.dralavik.micineplusapk.SharedPref;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class ActivityWebPlayer extends AppCompatActivity {
    SharedPref sharedPref;

    /**
     * Filled once in onCreate: video_url from the intent data, user_agent and channel_id from
     * string extras, and headers from the "headers" serializable extra.
     */
    String video_url, user_agent, channel_id;
    Map<String, String> headers;

    CursorLayout cursorLayout;

    ProgressBar progressBar;
    WebView webView;
    /**
     * Makes registerView run only once per activity, even though onPageFinished can fire again for
     * redirects or later loads.
     */
    boolean viewRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);

        sharedPref = new SharedPref(this);

        Intent intent = getIntent();
        // String.valueOf turns a missing Uri into the text "null", which has no http scheme, so
        // runWebview then loads nothing.
        video_url = String.valueOf(intent.getData());
        headers = (Map<String, String>) getIntent().getSerializableExtra("headers");
        user_agent = getIntent().getStringExtra("user_agent");
        channel_id = getIntent().getStringExtra("id_channel");

        cursorLayout = findViewById(R.id.cursorLayout);

        progressBar = findViewById(R.id.loader);
        webView = findViewById(R.id.webView);
        runWebview();
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void runWebview() {
        // Only http and https URIs are loaded; any other scheme leaves the WebView empty and never
        // registers a view.
        if (video_url != null && isWebUrl(video_url)) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setBackgroundColor(Color.parseColor("#000000"));
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            // A missing or empty extra keeps the WebView's default user agent.
            if (user_agent != null && !user_agent.isEmpty()) {
                webSettings.setUserAgentString(user_agent);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            // Media may start without a tap, so the stream can autoplay once the page loads.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            webView.loadUrl(video_url, headers);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.requestFocus();
                    cursorLayout.requestFocus();
                    // The flag is set before the request is posted, so a later page finish cannot
                    // send a second view even if the first request is still in flight.
                    if (!viewRegistered) {
                        viewRegistered = true;
                        registerView();
                    }
                }
            });
        }
    }

    private void registerView() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The token is the value ActivitySplash saved from code_activate.
        client.addHeader("Token", sharedPref.getCodeActivate());
        RequestParams apiParams = new RequestParams();
        API api = new API();

        JsonObject paramObject = (JsonObject) new Gson().toJsonTree(api);
        paramObject.addProperty("method_name", "views_channel");
        paramObject.addProperty("channel_id", channel_id);

        apiParams.put("data", API.toBase64(paramObject.toString()));
        // Both callbacks are empty, so a failed view count is neither retried nor shown to the
        // user.
        client.post(Constant.SERVER_URL, apiParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly instead of stepping back through the WebView's page
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
