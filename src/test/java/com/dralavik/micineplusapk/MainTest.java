/*
 * Tests the main screen end to end. Each test starts the node API server through Harness, with its
 * settings merged over the shipped data, and walks from the splash into MainActivity. It then taps
 * grid rows, dialog buttons or back, and asserts on the intents started, the dialog texts, the
 * toasts and the AdsManager log lines. The server field is shared between a test and stopServer,
 * and every test here assigns it before @After runs. Started intents come from one queue that each
 * read empties by one entry, so the order of started() and follow() calls matters.
 */
package com.dralavik.micineplusapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavik.micineplusapk.activities.ActivityPlayer;
import com.dralavik.micineplusapk.activities.ActivityPrivacyPolicy;
import com.dralavik.micineplusapk.activities.ChannelActivity;
import com.dralavik.micineplusapk.activities.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Harness server;

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
    }

    /**
     * Harness.main returns only after the get_category answer has put a dialog up, so callers can
     * assert on the dialog and grid at once.
     */
    private MainActivity main(Map<String, Object> settings) throws Exception {
        server = Harness.start(settings);
        return Harness.main();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the next
     * intent, or null.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void tap(MainActivity main, int position) {
        Harness.tap(main.findViewById(R.id.recycler_categorias), position);
    }

    @Test
    public void categoriesFillTheGridUnderTheMessage() throws Exception {
        MainActivity main = main(Map.of());
        assertEquals(List.of("Bienvenido: elige una categoría", "Aceptar"), Harness.dialogTexts());
        List<String> screen = Harness.texts(main);
        assertTrue(screen.toString(), screen.containsAll(List.of("Canales", "Nacionales", "Deportes", "About")));
        assertEquals(View.GONE, main.findViewById(R.id.load).getVisibility());
    }

    @Test
    public void categoryOpensItsChannelsAndEveryThirdTapAsksForAnInterstitial() throws Exception {
        MainActivity main = main(Map.of());
        // Integer division gives the expected total: taps 1 and 2 expect 0, tap 3 expects 1,
        // matching the interstitial interval of 3 from the shipped data.
        for (int taps = 1; taps <= 3; taps++) {
            tap(main, 1);
            Intent channels = started();
            assertEquals(ChannelActivity.class.getName(), channels.getComponent().getClassName());
            assertEquals("Deportes", channels.getStringExtra("category"));
            assertEquals("2", channels.getStringExtra("id_category"));
            // ShadowLog keeps every line since the test began, so this count is cumulative over
            // the loop's taps.
            long shown = ShadowLog.getLogsForTag("AdsManager").stream().filter(l -> l.msg.equals("showInterstitialAd")).count();
            assertEquals(taps / 3, shown);
        }
    }

    @Test
    public void aboutOpensThePrivacyPolicyAndSupport() throws Exception {
        MainActivity main = main(Map.of());
        tap(main, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_politic).performClick();
        ActivityPrivacyPolicy policy = (ActivityPrivacyPolicy) Harness.follow();
        // The policy screen's WebView is the first child of the content view and gets its page
        // through loadDataWithBaseURL.
        WebView page = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("No guardamos datos personales"));

        // getLatestDialog now returns the dialog opened by this second tap.
        tap(main, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_support).performClick();
        assertEquals("https://support.example/ayuda", started().getDataString());
    }

    @Test
    public void refusedTokenAsksForAnActivationCode() throws Exception {
        // With "activada" the server answers get_category with 401, which the server log records,
        // and the app shows the activation dialog instead of the welcome one.
        main(Map.of("app_activate", "activada"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Escribe tu código de activación", ((TextView) dialog.findViewById(R.id.tvHeader)).getText().toString());

        EditText code = dialog.findViewById(R.id.et_code);
        // With the field empty, refresh only sets an error on the field.
        dialog.findViewById(R.id.btn_refresh).performClick();
        assertEquals("Ingresa un codigo", code.getError().toString());

        dialog.findViewById(R.id.btn_video).performClick();
        Intent video = started();
        assertEquals(ActivityPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("http://stream.example/como-activar.mp4", video.getDataString());
        assertEquals("Cómo activar", video.getStringExtra("channel_name"));
        dialog.findViewById(R.id.btn_activate).performClick();
        assertEquals("https://activator.example/activador.apk", started().getDataString());

        code.setText("111111");
        dialog.findViewById(R.id.btn_refresh).performClick();
        // The code is checked in the form SharedPref stores after the tap, trimmed.
        assertEquals("MTExMTEx", new SharedPref(dialog.getContext()).getCodeActivate().trim());
        // Waits for a new showing dialog, the answer to the refresh request. With the server still
        // refusing, the log holds two 401 lines: one from main() and one from this refresh.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, server.log.stream().filter(line -> line.equals("get_category 401")).count());
    }

    @Test
    public void televisionsSeeTheTvTextAndNoButtons() throws Exception {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The mode is set before main() so the activation dialog is built with the television
        // texts.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        main(Map.of("app_activate", "activada"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Escribe con el control remoto el código de activación",
                ((TextView) dialog.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_video).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_activate).getVisibility());
    }

    @Test
    public void errorDialogRetries() throws Exception {
        server = Harness.start(Map.of());
        // The splash gets its answer from the live server; stopping the server before following
        // makes MainActivity's own get_category request fail.
        Harness.splash();
        server.stop();
        MainActivity main = (MainActivity) Harness.follow();
        Harness.waitUntil(() -> !Harness.dialogTexts().isEmpty());
        assertTrue(Harness.dialogTexts().contains("Reintentar"));

        // Restarting on the old port keeps the stored api_url valid; the port field is still
        // readable after stop.
        server = Harness.start(server.port, Map.of());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refresh_api).performClick();
        Harness.waitUntil(() -> Harness.texts(main).contains("Nacionales"));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = main(Map.of());
        main.onBackPressed();
        // The first press only toasts, and the second press, with no looper time passed, finishes
        // the activity.
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationLinkIsOpened() throws Exception {
        main(Map.of());
        // A second MainActivity built with a link extra starts a view intent for it; main()'s own
        // intents were already taken by follow.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "https://news.example/estreno")).setup();
        assertEquals("https://news.example/estreno", started().getDataString());
    }
}
