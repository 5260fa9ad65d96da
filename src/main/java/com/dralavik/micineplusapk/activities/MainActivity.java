/*
 * Main screen that fetches a list of categories from a server and shows them in a grid. onCreate
 * sets up preferences, ads and the toolbar, then calls startService, which posts a Base64-encoded
 * JSON request with the saved activation code as a "Token" header. A JSON-array reply is parsed
 * into mCategoryList and handed to startGrid. A 401 opens an activation dialog that saves a new
 * code and retries, and any other failure opens a retry dialog. Tapping a grid item opens an About
 * dialog or ChannelActivity, counting toward interstitial ads. Back must be pressed twice within
 * two seconds to leave.
 */
package com.dralavik.micineplusapk.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralavik.micineplusapk.API;
import com.dralavik.micineplusapk.AdsManager;
import com.dralavik.micineplusapk.AdsPref;
import com.dralavik.micineplusapk.Constant;
import com.dralavik.micineplusapk.DeviceUtils;
import com.dralavik.micineplusapk.R;
import com.dralavik.micineplusapk.SharedPref;
import com.dralavik.micineplusapk.Tools;
import com.dralavik.micineplusapk.adapters.CategoryAdapter;
import com.dralavik.micineplusapk.arrays.ArrayCategory;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int INTERVALO = 2000; //2 sec
    /**
     * Time of the last unconsumed back press. It starts at 0, so 0 + 2000 is always in the past
     * and the first press only shows the toast.
     */
    private long tiempoPrimerClick;
    /**
     * Filled by the response handler and read by startGrid and the item click listener. Grid
     * positions are indexes into this list.
     */
    private ArrayList<ArrayCategory> mCategoryList = new ArrayList<>();
    private Toolbar toolbar;
    ProgressBar progressBar;
    AdsManager adsManager;
    AdsPref adsPref;
    /**
     * Holds the most recently parsed category, overwritten for each array item.
     */
    ArrayCategory currentCategory;
    SharedPref sharedPref;
    private CategoryAdapter mCategoryAdapter;

    /**
     * Hashes the certificate bytes with SHA-1 and returns 40 upper-case hex characters (20 digest
     * bytes, two characters each).
     */
    private static String calcSHA1(byte[] cert) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(cert);
        return bytesToHex(digest.digest());
    }

    /**
     * Indexed by a 4-bit value 0–15 to get its hex digit.
     */
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();

    // Upper-case hex, two characters per byte
    public static String bytesToHex(byte[] data){
        // Masking with 0xFF keeps negative bytes from sign-extending into a negative index. For
        // example, byte -1 gives value 255, and 255 >>> 4 = 15 and 255 & 0x0F = 15 produce "FF",
        // while 0x0A produces "0A".
        char[] hexChars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++){
            int value = data[i] & 0xFF;
            hexChars[i * 2] = hexCode[value >>> 4];
            hexChars[i * 2 + 1] = hexCode[value & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads the package's signing certificates, hashes the first one and compares it, ignoring
     * case, with Constant.CHANNEL. It returns false when there are no signatures or when any
     * exception is thrown (unknown package, missing algorithm).
     */
    public  static boolean validateAppSignature(Context context) {
    try {
        @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = packageInfo.signatures;

        if (signatures.length > 0) {


            String signatureCode = calcSHA1(signatures[0].toByteArray());
            // Logs the computed hash next to the expected value.
            Log.i("ValidateSigningCertificate", "Signature is " + signatureCode + " (" + Constant.CHANNEL + ')');
            return Constant.CHANNEL.equalsIgnoreCase(signatureCode);
        }
    } catch (Exception e) {
    }
    return false;
}





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Lets a notification that launched the activity be handled before the rest of the setup.
        Tools.notificationOpenHandler(this, getIntent());

        sharedPref = new SharedPref(this);
        adsPref = new AdsPref(this);

        adsManager = new AdsManager(this);

        adsManager.loadBannerAd(true);
        adsManager.loadInterstitialAd(true, 1);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set after setSupportActionBar has attached the toolbar.
        toolbar.setTitle(R.string.app_name);

        // The progress bar stays visible until startGrid hides it after a successful response.
        progressBar = findViewById(R.id.load);

        // The request is asynchronous, so the grid is filled later in the callback, not during
        // onCreate.
        startService();

        // The response handler reads this field when the reply arrives, so it adds to this new
        // list.
        mCategoryList = new ArrayList<>();



        validateAppSignature(getApplicationContext());

    }

     /**
      * Builds and posts the category request. It is also called again from both failure dialogs,
      * each time with the current saved code.
      */
     public void startService(){

        AsyncHttpClient client = new AsyncHttpClient();

        // The header carries the saved activation code, which is the Base64 form of what the user
        // typed in the activation dialog.
        client.addHeader("Token",sharedPref.getCodeActivate());

        RequestParams params = new RequestParams();

        API api = new API();

        // The API object is turned into a Gson tree and cast to JsonObject so that a method_name
        // property can be added next to its fields.
        JsonObject json = (JsonObject) new Gson().toJsonTree(api);


        json.addProperty("method_name","get_category");

        // The whole JSON string is encoded by API.toBase64 and sent as the single form field
        // "data".
        params.put("data", API.toBase64(json.toString()));


        client.post(Constant.SERVER_URL,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override

                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Decodes the body with the platform default charset.
                        String res = new String(responseBody);
                        JSONArray objJson = null;

                        try {
                            // The reply must be a top-level JSON array. Anything else goes to
                            // onFailure with the real status code. For example, a 200 with an
                            // object body reaches the else branch, which shows the retry dialog,
                            // not the activation dialog.
                            objJson = new JSONArray(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, responseBody, e);
                            return;
                        }


                        for (int i = 0; i < objJson.length(); i++) {

                            // Each item is parsed on its own, so an item missing cid,
                            // category_image or category_name is skipped while the rest are still
                            // added.
                            try {
                                JSONObject jsonObject = objJson.getJSONObject(i);

                           String cid = jsonObject.getString("cid");
                           String category_image = jsonObject.getString("category_image");
                           String category_name = jsonObject.getString("category_name");

                                currentCategory = new ArrayCategory(cid, category_image, category_name);

                                mCategoryList.add(currentCategory);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs even when the array is empty, which gives an empty grid with the
                        // progress bar hidden.
                        startGrid();


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A 401 is handled as a request for an activation code, and every other
                        // failure status shows the generic retry dialog.
                        if (statusCode == 401){

                            // The dialog is not cancelable, so back and outside taps do not close
                            // it, and only a non-empty code dismisses it.
                            AlertDialog  dialog = new MaterialAlertDialogBuilder(MainActivity.this,R.style.MaterialAlertDialog_rounded)
                                    .setView(R.layout.dialog_activate)
                                    .setCancelable(false)
                                    .show();
                            Button btn_refresh = (Button) dialog.findViewById(R.id.btn_refresh);
                            btn_refresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    EditText et_code = (EditText) dialog.findViewById(R.id.et_code);

                                    String code = et_code.getText().toString();

                                    if (code.isEmpty()){
                                        et_code.setError("Ingresa un codigo");

                                    }else {

                                        // DEFAULT flags add a trailing newline, so "abc" is stored
                                        // as "YWJj\n". This stored string becomes the Token header
                                        // on the retry.
                                        code = Base64.encodeToString(code.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                                        sharedPref.saveCodeActivate(code);
                                        dialog.dismiss();
                                        // Retries with the new code. A further 401 opens a fresh
                                        // activation dialog.
                                        startService();
                                    }

                                }
                            });
                            Button btn_video = (Button) dialog.findViewById(R.id.btn_video);
                            Button btn_activate = (Button) dialog.findViewById(R.id.btn_activate);

                            TextView tvHeader = (TextView) dialog.findViewById(R.id.tvHeader);
                            // The three TV-style checks share the same outcome: TV header text
                            // with the video and activator buttons hidden. Only other devices see
                            // the buttons.
                            if (DeviceUtils.isAndroidTV(getApplicationContext())){
                                tvHeader.setText(sharedPref.getDialogActivatorTv());
                                btn_video.setVisibility(View.GONE);
                                btn_activate.setVisibility(View.GONE);
                            }else if (DeviceUtils.isTVBox(getApplicationContext())){
                                tvHeader.setText(sharedPref.getDialogActivatorTv());
                                btn_video.setVisibility(View.GONE);
                                btn_activate.setVisibility(View.GONE);
                            }else if (DeviceUtils.isFireTV(getApplicationContext())){
                                tvHeader.setText(sharedPref.getDialogActivatorTv());
                                btn_video.setVisibility(View.GONE);
                                btn_activate.setVisibility(View.GONE);
                            }else {
                                tvHeader.setText(sharedPref.getDialogActivator());
                                btn_video.setVisibility(View.VISIBLE);
                                btn_activate.setVisibility(View.VISIBLE);

                            }

                            // Runs after the device checks so that a stored "gone" hides both
                            // buttons even on devices where the else branch made them visible.
                            if (sharedPref.getStatusButtons().equals("gone")){
                                btn_video.setVisibility(View.GONE);
                                btn_activate.setVisibility(View.GONE);
                            }


                            btn_video.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Plays the activation video in ActivityPlayer, with fixed
                                    // extras that turn off headers and DRM and leave the user
                                    // agent and video type at default.
                                    Intent intent = new Intent(MainActivity.this,ActivityPlayer.class);
                                    intent.setDataAndType(Uri.parse(sharedPref.getUrlVideoActivate()),"video/*");
                                    intent.putExtra("headers_status", "off");
                                    intent.putExtra("drm_status", "off");
                                    intent.putExtra("user_agent", "default");
                                    intent.putExtra("user_agent_status", "default");
                                    intent.putExtra("video_type", "default");
                                    intent.putExtra("drm_content", "not_value");
                                    intent.putExtra("channel_name", sharedPref.getNameActivator());
                                    intent.putExtra("channel_epg", "not_found");
                                    startActivity(intent);
                                }
                            });

                            btn_activate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the activator URL with whichever app handles
                                    // ACTION_VIEW for it.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(sharedPref.getUrlApkActivator()));
                                    startActivity(intent);
                                }
                            });



                        } else{
                            AlertDialog  dialog = new MaterialAlertDialogBuilder(MainActivity.this,R.style.MaterialAlertDialog_rounded)
                                    .setView(R.layout.dialog_error)
                                    .setCancelable(false)
                                    .show();
                            // Retrying dismisses the dialog and repeats the whole request.
                            Button btn_refresh_api = dialog.findViewById(R.id.btn_refresh_api);
                            btn_refresh_api.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startService();

                                }
                            });

                        }
                    }
                });
    }

    /**
     * Binds mCategoryList to the grid, hides the progress bar, shows the optional main message and
     * installs the item click handling. It is called each time a response parses as an array.
     */
    public void startGrid() {
        // set adapter
        GridView gridView = findViewById(R.id.recycler_categorias);
        mCategoryAdapter = new CategoryAdapter(this, R.layout.item_category, mCategoryList);
        gridView.setAdapter(mCategoryAdapter);
        progressBar.setVisibility(View.GONE);

        dialog();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position can index mCategoryList directly because the adapter was built on
                // this same list.
                ArrayCategory category = mCategoryList.get(position);

                // A category named exactly "About" opens the about dialog instead of a channel
                // list.
                if (category.getCategoryName() != null && category.getCategoryName().equals("About")) {


                    final AlertDialog dialog = new MaterialAlertDialogBuilder(MainActivity.this,R.style.MaterialAlertDialog_rounded)
                            .setView(R.layout.custom_dialog_about)
                            .setCancelable(true)
                            .show();


                    Button btn_politic = dialog.findViewById(R.id.btn_politic);
                    btn_politic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent myintent = new Intent(MainActivity.this, ActivityPrivacyPolicy.class);
                            startActivity(myintent);
                            dialog.dismiss();
                        }

                    });

                    Button btn_support = dialog.findViewById(R.id.btn_support);
                    btn_support.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Tools.openExternalUrl(MainActivity.this, sharedPref.getUrlSupport());
                        }
                    });

                } else {

                    Intent intent = new Intent(MainActivity.this, ChannelActivity.class);
                    intent.putExtra("category", category.getCategoryName());
                    intent.putExtra("id_category", category.getCategoryId());
                    startActivity(intent);

                    // The ad check runs after ChannelActivity has been started, so only channel
                    // taps count toward interstitials.
                    showInterstitialAd();

                }

            }


        });

    }

    /**
     * Counts taps until the counter reaches the interval, then resets it to 1 and shows an ad.
     * With an interval of 3 and a counter of 1, the taps go to 2, then 3, and the third tap resets
     * and shows the ad.
     */
    private void showInterstitialAd() {
        if (adsPref.getInterstitialAdCounter() < adsPref.getInterstitialAdInterval()) {
            adsPref.updateInterstitialAdCounter(adsPref.getInterstitialAdCounter() + 1);
        } else {
            adsPref.updateInterstitialAdCounter(1);

            adsManager.showInterstitialAd();
        }
    }

    private void dialog() {

        // A message is shown only when Constant.dialog_message_main is non-empty, and its button
        // does nothing beyond dismissing the dialog.
        if (!Constant.dialog_message_main.isEmpty()){
            new MaterialAlertDialogBuilder(this,R.style.MaterialAlertDialog_rounded)
                    .setMessage(Constant.dialog_message_main)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // With a press stored at t=10000, a press at 11500 satisfies 12000 > 11500 and exits. A
        // press at 12500 instead shows the toast and becomes the new stored time.
        if (tiempoPrimerClick + INTERVALO > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
        }
        tiempoPrimerClick = System.currentTimeMillis();
    }

}
