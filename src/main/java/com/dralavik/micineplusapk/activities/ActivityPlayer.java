/*
 * Plays one channel stream in a VideoView, with the name and EPG line taken from the launching
 * intent. Extra request headers and a User-Agent are gathered into one map sent with the stream
 * URI. When drm_status is "on", a prepared listener feeds ClearKey keys built from drm_content to
 * the MediaPlayer. base64Url turns each hex half of that content into the unpadded URL-safe Base64
 * that the JSON key set needs.
 */
package com.dralavik.micineplusapk.activities;

import android.content.Intent;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dralavik.micineplusapk.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ActivityPlayer extends AppCompatActivity {
    /**
     * The DRM scheme id passed to prepareDrm.
     */
    private static final UUID CLEARKEY_UUID = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();

        TextView channelName = findViewById(R.id.text_channel_name);
        channelName.setText(intent.getStringExtra("channel_name"));
        TextView channelEpg = findViewById(R.id.text_channel_epg);
        String epg = intent.getStringExtra("channel_epg");
        // The "not_found" marker hides the EPG line instead of showing that text.
        if ("not_found".equals(epg)) {
            channelEpg.setVisibility(View.GONE);
        } else {
            channelEpg.setText(epg);
        }

        Map<String, String> headers = new HashMap<>();
        // The map is read only when headers_status is "on", which ChannelActivity sets only for a
        // non-empty map.
        if ("on".equals(intent.getStringExtra("headers_status"))) {
            headers.putAll((Map<String, String>) intent.getSerializableExtra("headers"));
        }
        // Any status other than "default", including a missing one, adds the user_agent extra as
        // the User-Agent header.
        if (!"default".equals(intent.getStringExtra("user_agent_status"))) {
            headers.put("User-Agent", intent.getStringExtra("user_agent"));
        }

        VideoView videoView = findViewById(R.id.video_view);
        if ("on".equals(intent.getStringExtra("drm_status"))) {
            // Registered before setVideoURI so that it is in place when preparation finishes.
            videoView.setOnPreparedListener(mediaPlayer -> applyClearKey(mediaPlayer, intent.getStringExtra("drm_content")));
        }
        // The headers go with the URI, so they apply to the stream request itself.
        videoView.setVideoURI(intent.getData(), headers);
        videoView.start();
    }

    /** drm_content is "kid:key", both in hex, as ChannelActivity packs them. */
    private void applyClearKey(MediaPlayer mediaPlayer, String drmContent) {
        try {
            // Without a ':' the second index throws. This, bad hex and a null value all land in
            // the catch below, which only shows a toast.
            String[] kidAndKey = drmContent.split(":");
            String keys = "{\"keys\":[{\"kty\":\"oct\",\"kid\":\"" + base64Url(kidAndKey[0]) + "\",\"k\":\""
                    + base64Url(kidAndKey[1]) + "\"}],\"type\":\"temporary\"}";
            // Keys can only be given after prepareDrm; the key request is made for streaming keys,
            // and the answer is the locally built JSON rather than a server reply.
            mediaPlayer.prepareDrm(CLEARKEY_UUID);
            mediaPlayer.getKeyRequest(null, null, null, MediaDrm.KEY_TYPE_STREAMING, null);
            mediaPlayer.provideKeyResponse(null, keys.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Toast.makeText(this, "No se pudo aplicar el DRM", Toast.LENGTH_LONG).show();
        }
    }

    private static String base64Url(String hex) {
        // Two hex digits make one byte, and an odd trailing digit is dropped. For example, "0aff"
        // gives 0x0A and 0xFF, which encode as "Cv8" with no padding.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
