/*
 * Lists one category's channels and plays the one the user picks. onCreate posts get_channels and
 * fills the grid, then a search box filters through the adapter. A tap posts get_channel_options
 * for that channel: a single option plays at once, several open a chooser, and none does nothing.
 * play() merges the option's header maps and starts ActivityWebPlayer for "web" options and
 * ActivityPlayer otherwise. Every request goes through post(), and every answer goes through
 * Answer, which parses a JSON array and turns any failure into a toast.
 */
package com.dralavik.micineplusapk.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dralavik.micineplusapk.API;
import com.dralavik.micineplusapk.Constant;
import com.dralavik.micineplusapk.R;
import com.dralavik.micineplusapk.SharedPref;
import com.dralavik.micineplusapk.adapters.ChannelsAdapter;
import com.dralavik.micineplusapk.arrays.ArrayChannelDetails;
import com.dralavik.micineplusapk.arrays.ArrayChannels;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends AppCompatActivity {
    /**
     * Supplies the activation code that post() sends as the Token header.
     */
    SharedPref sharedPref;
    GridView gridView;
    /**
     * Filled once by the get_channels answer; the adapter is built from it afterwards.
     */
    private final ArrayList<ArrayChannels> mChannelList = new ArrayList<>();
    /**
     * Stays null until the first answer arrives, which the search listener checks for.
     */
    private ChannelsAdapter mChannelsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        sharedPref = new SharedPref(this);

        TextView title = findViewById(R.id.category_title);
        title.setText(getIntent().getStringExtra("category"));
        gridView = findViewById(R.id.grid_channels);
        // Reads the item from the adapter and not from mChannelList, so positions match the
        // filtered grid.
        gridView.setOnItemClickListener((parent, view, position, id) ->
                loadOptions((ArrayChannels) mChannelsAdapter.getItem(position)));

        EditText search = findViewById(R.id.search_channel);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the list arrives is not reapplied once the adapter is created;
                // filtering starts with the next change.
                if (mChannelsAdapter != null) {
                    mChannelsAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each row needs all four keys; a missing key throws JSONException, which shows the toast,
        // and then no adapter is set.
        post("get_channels", "category_id", getIntent().getStringExtra("id_category"), new Answer() {
            @Override
            void onAnswer(JSONArray array) throws JSONException {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject channel = array.getJSONObject(i);
                    mChannelList.add(new ArrayChannels(channel.getString("channel_id"), channel.getString("channel_name"),
                            channel.getString("channel_image"), channel.getString("channel_category")));
                }
                // The adapter keeps a copy of the full list for its filter, so it is made once the list is filled.
                mChannelsAdapter = new ChannelsAdapter(ChannelActivity.this, R.layout.item_channel, mChannelList);
                gridView.setAdapter(mChannelsAdapter);
            }
        });
    }

    private void loadOptions(ArrayChannels channel) {
        // Each tap sends a new request, so two quick taps can open two players or dialogs.
        post("get_channel_options", "channel_id", channel.getChannelId(), new Answer() {
            @Override
            void onAnswer(JSONArray array) throws JSONException {
                List<ArrayChannelDetails> options = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject option = array.getJSONObject(i);
                    // One map per JSON object in the option's "headers" array; every key of that
                    // object is copied as a string.
                    List<HashMap<String, String>> headers = new ArrayList<>();
                    JSONArray headersArray = option.getJSONArray("headers");
                    for (int j = 0; j < headersArray.length(); j++) {
                        JSONObject header = headersArray.getJSONObject(j);
                        HashMap<String, String> map = new HashMap<>();
                        for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            map.put(key, header.getString(key));
                        }
                        headers.add(map);
                    }
                    // All eleven string fields are required, so one missing key fails the whole
                    // answer.
                    options.add(new ArrayChannelDetails(option.getString("option_name"), option.getString("channel_name"),
                            option.getString("url"), option.getString("user_agent_type"), option.getString("drm_status"),
                            option.getString("drm_licence"), option.getString("drm_kid"), option.getString("user_agent"),
                            option.getString("type"), option.getString("streaming_type"), option.getString("epg"), headers));
                }
                // An empty array falls through both branches with no message.
                if (options.size() == 1) {
                    play(channel, options.get(0));
                } else if (options.size() > 1) {
                    CharSequence[] names = new CharSequence[options.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = options.get(i).getChannelOptionName();
                    }
                    new MaterialAlertDialogBuilder(ChannelActivity.this, R.style.MaterialAlertDialog_rounded)
                            .setTitle(channel.getChannelName())
                            .setItems(names, (dialog, which) -> play(channel, options.get(which)))
                            .show();
                }
            }
        });
    }

    private void play(ArrayChannels channel, ArrayChannelDetails option) {
        HashMap<String, String> headers = new HashMap<>();
        // Later maps overwrite earlier ones with the same key; for example, [{Referer: a},
        // {Referer: b}] gives Referer b.
        for (HashMap<String, String> map : option.getHeadersChannel()) {
            headers.putAll(map);
        }
        Intent intent;
        // The comparison is exact and case-sensitive; any other type goes to the native player.
        if (option.getChannelType().equals("web")) {
            intent = new Intent(this, ActivityWebPlayer.class);
            intent.setData(Uri.parse(option.getChannelUrl()));
            // The web player receives no DRM or EPG extras, only the URL, the id, the headers and
            // the user agent below.
            intent.putExtra("id_channel", channel.getChannelId());
        } else {
            intent = new Intent(this, ActivityPlayer.class);
            intent.setDataAndType(Uri.parse(option.getChannelUrl()), "video/*");
            // "off" for an empty merged map, so ActivityPlayer never casts a missing extra.
            intent.putExtra("headers_status", headers.isEmpty() ? "off" : "on");
            intent.putExtra("drm_status", option.getChannelDrmStatus());
            intent.putExtra("user_agent_status", option.getChannelUserAgentType());
            intent.putExtra("video_type", option.getChannelStreamingType());
            // ActivityPlayer splits this back into the ClearKey key id and key.
            intent.putExtra("drm_content", option.getChannelDrmKid() + ":" + option.getChannelDrmLicence());
            intent.putExtra("channel_name", option.getChannelName());
            intent.putExtra("channel_epg", option.getChannelEpg());
        }
        // Sent as a Serializable HashMap, which ActivityPlayer casts back to a Map.
        intent.putExtra("headers", headers);
        intent.putExtra("user_agent", option.getChannelUserAgent());
        startActivity(intent);
    }

    private void post(String method, String key, String value, Answer answer) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Token", sharedPref.getCodeActivate());
        // API declares no instance fields, so the tree starts empty. For example, get_channels
        // with category 7 becomes {"method_name":"get_channels","category_id":"7"} before Base64.
        JsonObject json = (JsonObject) new Gson().toJsonTree(new API());
        json.addProperty("method_name", method);
        json.addProperty(key, value);
        RequestParams params = new RequestParams();
        params.put("data", API.toBase64(json.toString()));
        // Constant.SERVER_URL must already be set, or the post has no target.
        client.post(Constant.SERVER_URL, params, answer);
    }

    /** Hands on the JSON array that the server answers; a failed request or a bad answer shows a toast. */
    private abstract class Answer extends AsyncHttpResponseHandler {
        abstract void onAnswer(JSONArray array) throws JSONException;

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body must be a JSON array; an object or HTML answer throws JSONException
                // here.
                onAnswer(new JSONArray(new String(responseBody)));
            } catch (JSONException e) {
                // Parse errors and errors from onAnswer both end in the same toast as a network
                // failure.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Toast.makeText(ChannelActivity.this, "Error al cargar los canales", Toast.LENGTH_LONG).show();
        }
    }
}
