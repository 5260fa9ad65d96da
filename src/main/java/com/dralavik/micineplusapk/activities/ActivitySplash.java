/*
 * Shows a splash screen, then downloads the app's remote configuration and decides where the user
 * goes next. onCreate builds Constant.SERVER_URL from the stored base URL, runs the
 * signing-certificate check and calls startApi, which posts a Base64-encoded "get_app" request.
 * The success handler passes the body through MyClass.DarKnight.getDecrypted and parses it as a
 * JSON array. It copies each object's fields into AdsPref, SharedPref and static Constant fields,
 * then calls startApp. startApp waits three seconds and reads those same Constant fields and the
 * saved status code to open ActivityCode or MainActivity, or to show an update dialog, so it only
 * makes sense after the response has filled them.
 */
package com.dralavik.micineplusapk.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralavik.micineplusapk.API;
import com.dralavik.micineplusapk.AdsPref;
import com.dralavik.micineplusapk.Constant;
import com.dralavik.micineplusapk.MyClass;
import com.dralavik.micineplusapk.R;
import com.dralavik.micineplusapk.SharedPref;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Both preference helpers are created in onCreate before startApi runs, because the response
     * callback writes through them and startApp reads the saved status code back through
     * sharedPref.
     */
    SharedPref sharedPref;
    AdsPref adsPref;

    /**
     * Hashes the given bytes with SHA-1 and returns the 20-byte digest as 40 upper-case hex
     * characters through bytesToHex.
     */
    private static String calcSHA1(byte[] publicKey) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(publicKey);
        return bytesToHex(md.digest());
    }

    /**
     * Writes each byte as two upper-case hex digits, high nibble first, so the output is always
     * twice the input length; an empty array gives a zero-length string.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns the signed byte into 0..255 so the unsigned shift indexes
            // the table correctly; byte -1 becomes 255, giving "F" then "F" instead of a negative
            // index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Compares the SHA-1 of the first signing certificate with Constant.CHANNEL
    public static boolean validateAppSignature(Context context) {
        // Any failure, such as an unknown package or an unavailable digest algorithm, is caught
        // and reported as false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first certificate is hashed; an empty signature array skips this block and
            // reaches the final false.
            if (signatures.length > 0) {
                String signatureSignature = calcSHA1(signatures[0].toByteArray());
                Log.i("ValidateSigningCertificate", "Signature is " + signatureSignature + " (" + Constant.CHANNEL + ")");
                // equalsIgnoreCase lets Constant.CHANNEL be stored in either letter case, since
                // bytesToHex always emits upper case.
                return Constant.CHANNEL.equalsIgnoreCase(signatureSignature);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        adsPref = new AdsPref(this);
        sharedPref = new SharedPref(this);
        // Constant.SERVER_URL is static and is read here by startApi and later by
        // ActivityWebPlayer.registerView, so it has to be set before either request is built;
        // "/api.php" is appended directly to the stored base, so the base must not already end in
        // a slash.
        Constant.SERVER_URL = sharedPref.getBaseUrl() + "/api.php";
        ActivitySplash.validateAppSignature(getApplicationContext());
        startApi();
    }

    private void startApi() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams apiParams = new RequestParams();
        API api = new API();

        // Gson turns the API object into a JSON tree so "method_name" can be added next to its
        // fields; the resulting JSON text is Base64-encoded by API.toBase64 and sent as the single
        // form field "data".
        JsonObject paramObject = (JsonObject) new Gson().toJsonTree(api);
        paramObject.addProperty("method_name", "get_app");

        apiParams.put("data", API.toBase64(paramObject.toString()));
        // The post is asynchronous, so onCreate returns at once and navigation only happens later
        // from onSuccess through startApp.
        client.post(Constant.SERVER_URL, apiParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);

                JSONArray dataArray = null;
                try {
                    // If the decrypted text is not a JSON array, the handler hands off to
                    // onFailure and returns, so startApp is never reached and the user only sees
                    // the error toast.
                    dataArray = new JSONArray(MyClass.DarKnight.getDecrypted(res));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }

                // Every element writes to the same preferences and Constant fields, so with
                // several elements the last one's values win; an empty array stores nothing but
                // still leads to startApp.
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        JSONObject objAbout = dataArray.getJSONObject(i);

                        // getString, getDouble, getBoolean and getInt throw JSONException when a
                        // key is missing or has the wrong type. That abandons the rest of this
                        // element, including the saveAds and saveCredentials calls, though any
                        // Constant fields already assigned above keep their new values.
                        String privacy_policy = objAbout.getString("privacy_policy");
                        String more_apps_url = objAbout.getString("more_apps_url");
                        Constant.dialog_message_main = objAbout.getString("dialog_message_main");
                        Constant.title_new_app = objAbout.getString("title_new_app");
                        Constant.text_description = objAbout.getString("text_new_app");
                        Constant.url_new_app = objAbout.getString("url_new_app");
                        Constant.version_new_app = (float) objAbout.getDouble("version_new_app");
                        Constant.force_new_app = objAbout.getBoolean("force_new_app");
                        String app_activate = objAbout.getString("app_activate");
                        String code_activate = objAbout.getString("code_activate");
                        String status_button = objAbout.getString("status_buttons");
                        String url_video_activate = objAbout.getString("url_video_activate");
                        String dialog_activator = objAbout.getString("dialog_activator");
                        String dialog_activator_tv = objAbout.getString("dialog_activator_tv");
                        String name_activator = objAbout.getString("name_activator");
                        String apk_activator = objAbout.getString("url_apk_activator");
                        Constant.status_app = objAbout.getString("status_app");
                        String ad_status = objAbout.getString("ad_status");
                        String ad_type = objAbout.getString("ad_type");
                        String backup_ads = objAbout.getString("backup_ads");
                        String admob_publisher_id = objAbout.getString("admob_publisher_id");
                        String admob_app_id = objAbout.getString("admob_app_id");
                        String admob_banner_unit_id = objAbout.getString("admob_banner_unit_id");
                        String admob_interstitial_unit_id = objAbout.getString("admob_interstitial_unit_id");
                        String admob_native_unit_id = objAbout.getString("admob_native_unit_id");
                        String admob_app_open_ad_unit_id = objAbout.getString("admob_app_open_ad_unit_id");
                        String ad_manager_banner_unit_id = objAbout.getString("ad_manager_banner_unit_id");
                        String ad_manager_interstitial_unit_id = objAbout.getString("ad_manager_interstitial_unit_id");
                        String ad_manager_native_unit_id = objAbout.getString("ad_manager_native_unit_id");
                        String ad_manager_app_open_ad_unit_id = objAbout.getString("ad_manager_app_open_ad_unit_id");
                        String fan_banner_unit_id = objAbout.getString("fan_banner_unit_id");
                        String fan_interstitial_unit_id = objAbout.getString("fan_interstitial_unit_id");
                        String fan_native_unit_id = objAbout.getString("fan_native_unit_id");
                        String startApp_app_id = objAbout.getString("startapp_app_id");
                        String unity_game_id = objAbout.getString("unity_game_id");
                        String unity_banner_placement_id = objAbout.getString("unity_banner_placement_id");
                        String unity_interstitial_placement_id = objAbout.getString("unity_interstitial_placement_id");
                        String applovin_banner_ad_unit_id = objAbout.getString("applovin_banner_ad_unit_id");
                        String applovin_interstitial_ad_unit_id = objAbout.getString("applovin_interstitial_ad_unit_id");
                        String applovin_native_ad_manual_ai = objAbout.getString("applovin_native_ad_manual_unit_id");
                        String applovin_native_ad_manual_unit_id = objAbout.getString("applovin_native_ad_manual_unit_id");
                        String applovin_banner_mrec_zone_id = objAbout.getString("applovin_banner_mrec_zone_id");
                        String applovin_banner_zone_id = objAbout.getString("applovin_banner_zone_id");
                        String applovin_interstitial_zone_id = objAbout.getString("applovin_interstitial_zone_id");
                        String ironsource_app_key = objAbout.getString("ironsource_app_key");
                        String ironsource_banner_placement_name = objAbout.getString("ironsource_banner_placement_name");
                        String ironsource_interstitial_placement_name = objAbout.getString("ironsource_interstitial_placement_name");
                        String wortise_app_id = objAbout.getString("wortise_app_id");
                        String wortise_banner_unit_id = objAbout.getString("wortise_banner_unit_id");
                        String wortise_interstitial_unit_id = objAbout.getString("wortise_interstitial_unit_id");
                        String wortise_native_unit_id = objAbout.getString("wortise_native_unit_id");
                        String wortise_app_open_unit_id = objAbout.getString("wortise_app_open_unit_id");
                        int interstitial_ad_interval = objAbout.getInt("interstitial_ad_interval");
                        int native_ad_interval = objAbout.getInt("native_ad_interval");
                        int native_ad_index = objAbout.getInt("native_ad_index");
                        String date_time = objAbout.getString("date_time");
                        int test_mode = objAbout.getInt("test_mode");

                        // With test_mode equal to 1, the server's network identifiers are replaced
                        // by fixed literals, while ad status, ad type, backup network, the three
                        // intervals and date_time still come from the server.
                        if (test_mode == 1) {
                            // replace turns every "on" substring into "1", so a status of "on" is
                            // stored as "1"; a value that contains no "on" is stored unchanged.
                            adsPref.saveAds(ad_status.replace("on", "1"),
                                    ad_type,
                                    backup_ads,
                                    "pub-3940256099942544",
                                    "ca-app-pub-3940256099942544~3347511713",
                                    "ca-app-pub-3940256099942544/6300978111",
                                    "ca-app-pub-3940256099942544/1033173712",
                                    "ca-app-pub-3940256099942544/2247696110",
                                    "ca-app-pub-3940256099942544/3419835294",
                                    "/6499/example/banner",
                                    "/6499/example/interstitial",
                                    "/6499/example/native",
                                    "/6499/example/app-open",
                                    "IMG_16_9_APP_INSTALL#1102290040176998_1102321626840506",
                                    "IMG_16_9_APP_INSTALL#1102290040176998_1103218190084183",
                                    "IMG_16_9_APP_INSTALL#1102290040176998_1142394442833224",
                                    "0",
                                    "4089993",
                                    "banner",
                                    "video", "0", "0", "0", "0", "0", "0", "0",
                                    "85460dcd", "DefaultBanner", "DefaultInterstitial",
                                    "test-app-id",
                                    "test-banner",
                                    "test-interstitial",
                                    "test-native",
                                    "test-app-open",
                                    interstitial_ad_interval, native_ad_interval, native_ad_index, date_time);
                            adsPref.setTestMode(true);
                        } else {
                            // saveAds takes its arguments by position, so this list has to line up
                            // slot for slot with the test-mode call above, which fills the same
                            // slots with literals.
                            adsPref.saveAds(ad_status.replace("on", "1"),
                                    ad_type,
                                    backup_ads,
                                    admob_publisher_id,
                                    admob_app_id,
                                    admob_banner_unit_id,
                                    admob_interstitial_unit_id,
                                    admob_native_unit_id,
                                    admob_app_open_ad_unit_id,
                                    ad_manager_banner_unit_id,
                                    ad_manager_interstitial_unit_id,
                                    ad_manager_native_unit_id,
                                    ad_manager_app_open_ad_unit_id,
                                    fan_banner_unit_id,
                                    fan_interstitial_unit_id,
                                    fan_native_unit_id,
                                    startApp_app_id,
                                    unity_game_id,
                                    unity_banner_placement_id,
                                    unity_interstitial_placement_id,
                                    applovin_banner_ad_unit_id,
                                    applovin_interstitial_ad_unit_id,
                                    applovin_native_ad_manual_ai,
                                    applovin_native_ad_manual_unit_id,
                                    applovin_banner_zone_id,
                                    applovin_banner_mrec_zone_id,
                                    applovin_interstitial_zone_id,
                                    ironsource_app_key,
                                    ironsource_banner_placement_name,
                                    ironsource_interstitial_placement_name,
                                    wortise_app_id,
                                    wortise_banner_unit_id,
                                    wortise_interstitial_unit_id,
                                    wortise_native_unit_id,
                                    wortise_app_open_unit_id,
                                    interstitial_ad_interval, native_ad_interval, native_ad_index, date_time);
                            adsPref.setTestMode(false);
                        }
                        // These activation and link settings are saved the same way whatever the
                        // test mode.
                        sharedPref.saveCredentials(privacy_policy, more_apps_url,
                                dialog_activator, name_activator,
                                url_video_activate, status_button,
                                apk_activator, dialog_activator_tv);
                        // The raw status is persisted because startApp reads it back through
                        // getStatusCode after its delay instead of using this local variable.
                        sharedPref.saveStatusCode(app_activate);
                        // Only "desactivada" and "activada_interno" store the activation code,
                        // Base64-encoded; for any other status saveCodeActivate is not called.
                        // ActivityWebPlayer later sends the stored code as its "Token" header.
                        if (app_activate.equals("desactivada")) {
                            byte[] data = new byte[0];
                            try {
                                // Java requires every platform to support UTF-8, so the catch is
                                // not reached in practice and data is replaced by the encoded
                                // bytes.
                                data = code_activate.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Base64.DEFAULT wraps long output and ends it with a line break, and
                            // that break becomes part of the saved value.
                            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                            sharedPref.saveCodeActivate(base64);
                        } else if (app_activate.equals("activada_interno")) {
                            byte[] data = new byte[0];
                            try {
                                data = code_activate.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                            sharedPref.saveCodeActivate(base64);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This runs after the loop even when every element failed to parse, so startApp
                // then works with whatever the Constant fields already hold.
                startApp();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Nothing is retried here, and no other screen is opened on this path.
                Toast.makeText(ActivitySplash.this, "Error comprueba tu conexion a internet, si el problema persiste puede ser un fallo en nuestro servidor, ya lo estamos solucionando!!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Makes the navigation decision 3000 ms later through a Runnable posted to a new Handler,
     * reading the Constant fields and saved status that the response handler filled.
     */
    private void startApp() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the saved status is "activada_interno", the app status is "DIRECT_APP" and
                // the version is exactly 4.0, ActivityCode opens and the method returns before the
                // update check.
                if (sharedPref.getStatusCode().equals("activada_interno")) {
                    if (Constant.status_app.equals("DIRECT_APP")) {
                        // The server's double is cast to float before this exact comparison, so
                        // 4.0 matches but 4.01 does not.
                        if (Constant.version_new_app == Float.parseFloat("4.0")) {
                            Intent intentSplash = new Intent().setClass(ActivitySplash.this, ActivityCode.class);
                            startActivity(intentSplash);
                            finish();
                            return;
                        }
                    }
                }
                // Example: force true and version 4.1 show this dialog and open nothing else. The
                // dialog cannot be cancelled, and its button opens url_new_app in a browser
                // without finishing this activity.
                if (Constant.force_new_app && Constant.version_new_app > Float.parseFloat("4.0")) {
                    MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(ActivitySplash.this, R.style.MaterialAlertDialog_rounded);
                    dialog.setTitle(Constant.title_new_app);
                    dialog.setMessage(Constant.text_description);
                    dialog.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.url_new_app));
                            startActivity(browserIntent);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // Otherwise MainActivity opens either for "DIRECT_APP" at exactly version 4.0
                    // or whenever force_new_app is false. For example, force true with version 3.0
                    // and another status matches neither branch, and the splash stays on screen.
                    if (Constant.status_app.equals("DIRECT_APP")
                            && Constant.version_new_app == Float.parseFloat("4.0")) {
                        Intent intentSplash = new Intent().setClass(ActivitySplash.this, MainActivity.class);
                        startActivity(intentSplash);
                        finish();
                    } else if (!Constant.force_new_app) {
                        Intent intentSplash = new Intent().setClass(ActivitySplash.this, MainActivity.class);
                        startActivity(intentSplash);
                        finish();
                    }
                }
            }
        }, 3000);
    }
}
