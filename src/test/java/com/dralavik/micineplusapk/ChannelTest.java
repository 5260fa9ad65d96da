/*
 * Robolectric tests for the channel flow, run against a Harness server started with an empty map.
 * nacionales() opens the first category from the main screen and waits for its grid. The tests
 * then cover search filtering, the one-option path into ActivityPlayer with merged headers, the
 * multi-option chooser with the ClearKey JSON sent to a recording MediaPlayer, the web player with
 * its view report and D-pad tap, and a Parcel round trip of a channel option.
 */
package com.dralavik.micineplusapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralavik.micineplusapk.activities.ActivityPlayer;
import com.dralavik.micineplusapk.activities.ActivityWebPlayer;
import com.dralavik.micineplusapk.activities.ChannelActivity;
import com.dralavik.micineplusapk.arrays.ArrayChannelDetails;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Harness server;

    @After
    public void stopServer() throws InterruptedException {
        // The Parcel test never starts a server, so the field can be null.
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the "Nacionales" category from the main screen and waits for its channels. */
    private ChannelActivity nacionales() throws Exception {
        server = Harness.start(Map.of());
        Harness.tap(Harness.main().findViewById(R.id.recycler_categorias), 0);
        ChannelActivity channels = (ChannelActivity) Harness.follow();
        // The channels come from an asynchronous request, so the test waits for the adapter rather
        // than for a row count.
        Harness.waitUntil(() -> grid(channels).getAdapter() != null);
        return channels;
    }

    private static Activity waitForActivity() {
        // Option loading is asynchronous, so the test polls until a start is recorded before
        // following it.
        Harness.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Harness.follow();
    }

    private static GridView grid(ChannelActivity channels) {
        return channels.findViewById(R.id.grid_channels);
    }

    @Test
    public void categoryListsItsChannelsAndTheSearchFiltersThem() throws Exception {
        ChannelActivity channels = nacionales();
        // The category title comes first, then each channel's name followed by its category text,
        // in server order.
        assertEquals(List.of("Nacionales", "Canal Uno", "Noticias", "Canal Dos", "Cine", "Canal Web", "Noticias web"),
                Harness.texts(channels));

        TextView search = channels.findViewById(R.id.search_channel);
        // The leading space is part of the test: the expected two rows are the channels whose
        // category text contains "Notic".
        search.setText(" Notic");
        Harness.waitUntil(() -> grid(channels).getCount() == 2);
        assertTrue(Harness.texts(grid(channels)).containsAll(List.of("Canal Uno", "Canal Web")));
        search.setText("");
        // Clearing the box brings back all three channels.
        Harness.waitUntil(() -> grid(channels).getCount() == 3);
    }

    @Test
    public void oneOptionPlaysAtOnceWithItsHeadersAndUserAgent() throws Exception {
        // The first channel has a single option, so no dialog appears and the player starts
        // directly.
        Harness.tap(grid(nacionales()), 0);
        ActivityPlayer player = (ActivityPlayer) waitForActivity();
        assertEquals(List.of("Canal Uno", "Noticiero 20:00"), Harness.texts(player));
        VideoView video = player.findViewById(R.id.video_view);
        // Reads VideoView's private fields by reflection, so the test depends on those framework
        // field names.
        assertEquals("http://stream.example/canal-uno.m3u8", ReflectionHelpers.getField(video, "mUri").toString());
        // Referer and Origin come from the option's header objects; User-Agent is added because
        // the user-agent status is not "default".
        assertEquals(Map.of("Referer", "http://stream.example/", "Origin", "http://stream.example", "User-Agent", "CanalesPlayer/1.0"),
                ReflectionHelpers.getField(video, "mHeaders"));
    }

    @Test
    public void severalOptionsAskWhichAndClearKeyIsApplied() throws Exception {
        Harness.tap(grid(nacionales()), 1);
        Harness.waitUntil(() -> Harness.dialogTexts().containsAll(List.of("Canal Dos", "HD", "SD")));
        // Finds the chooser's list as the first child of the dialog's custom frame, which depends
        // on the dialog layout.
        ListView options = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        options.performItemClick(null, 0, 0);
        // The click runs play() at once, so the started activity can be followed without waiting.
        ActivityPlayer player = (ActivityPlayer) Harness.follow();

        StringBuilder drm = new StringBuilder();
        // Stands in for real DRM: it records the scheme id and the key response, and returns null
        // from getKeyRequest because applyClearKey ignores that result.
        MediaPlayer mediaPlayer = new MediaPlayer() {
            @Override
            public void prepareDrm(UUID uuid) {
                drm.append(uuid).append(' ');
            }

            @Override
            public MediaDrm.KeyRequest getKeyRequest(byte[] keySetId, byte[] initData, String mimeType, int keyType,
                                                     Map<String, String> optionalParameters) {
                return null;
            }

            @Override
            public byte[] provideKeyResponse(byte[] keySetId, byte[] response) {
                drm.append(new String(response, StandardCharsets.UTF_8));
                return null;
            }
        };
        // Robolectric never prepares the video, so the listener is fired by hand.
        shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(mediaPlayer);
        // Each 32-digit hex id is 16 bytes, which gives 22 Base64 characters once the "==" padding
        // is dropped.
        assertEquals("e2719d58-a985-b3c9-781a-b030af78d30e {\"keys\":[{\"kty\":\"oct\",\"kid\":\"nrQFDeRLSAKTLifXUIPiZg\","
                + "\"k\":\"FmY0xnWCPCNaSpRG-tUuTQ\"}],\"type\":\"temporary\"}", drm.toString());
    }

    @Test
    public void webOptionOpensTheWebPlayerAndCountsTheView() throws Exception {
        // The third channel's single option has type "web".
        Harness.tap(grid(nacionales()), 2);
        ActivityWebPlayer web = (ActivityWebPlayer) waitForActivity();
        WebView page = web.findViewById(R.id.webView);
        assertEquals("http://stream.example/canal-web.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(Map.of("Referer", "http://stream.example/"), shadowOf(page).getLastAdditionalHttpHeaders());
        assertEquals("CanalesWeb/1.0", page.getSettings().getUserAgentString());

        // The page-finished callback is fired by hand; the test then waits for the server to log
        // the view report.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://stream.example/canal-web.html");
        Harness.waitUntil(() -> server.log.contains("views 103 1"));

        // The D-pad moves the pointer from the centre, and centre taps what lies under it: under
        // Robolectric the WebView has no size, so the layout itself.
        View cursor = web.findViewById(R.id.cursorLayout);
        List<String> touches = new ArrayList<>();
        cursor.setOnTouchListener((view, event) -> touches.add(event.getAction() + "@" + event.getX() + "," + event.getY()));
        // Each key is sent as a down and an up, and only the downs act: one step right, one step
        // down, then a tap.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // One STEP of 20 right and down from the centre.
        float x = cursor.getWidth() / 2f + 20, y = cursor.getHeight() / 2f + 20;
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP, both at the cursor point.
        assertEquals(List.of("0@" + x + "," + y, "1@" + x + "," + y), touches);

        // A plain view intent carries no user agent: the page still loads.
        ActivityWebPlayer plain = Robolectric.buildActivity(ActivityWebPlayer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://stream.example/otra.html"))).setup().get();
        assertEquals("http://stream.example/otra.html", shadowOf((WebView) plain.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void channelOptionCrossesAParcelWithItsHeaders() {
        // A mutable HashMap, since the option holds a list of HashMaps.
        HashMap<String, String> referer = new HashMap<>(Map.of("Referer", "http://stream.example/"));
        // The empty map checks that an empty header set survives the round trip too.
        ArrayChannelDetails option = new ArrayChannelDetails("HD", "Canal Dos", "http://stream.example/hd.mpd", "custom",
                "on", "licence", "kid", "Agent/1.0", "video", "dash", "not_found", List.of(referer, new HashMap<>()));
        Parcel parcel = Parcel.obtain();
        option.writeToParcel(parcel, 0);
        // The read must start from position 0, where writing began.
        parcel.setDataPosition(0);
        ArrayChannelDetails back = ArrayChannelDetails.CREATOR.createFromParcel(parcel);
        assertEquals(List.of(referer, new HashMap<>()), back.getHeadersChannel());
        assertEquals("not_found", back.getChannelEpg());
        assertEquals("Agent/1.0", back.getChannelUserAgent());
    }
}
