/*
 * Tests the splash flow against the node API server. The cases are the settings stored after a
 * normal start, the internal activation code screen, a forced update dialog, and the error toast
 * when the server is down or the base URL reaches a page that is not the API. Every test assigns
 * the server field, and stopServer stops it after the test. Harness.splash returns once the splash
 * has opened an activity, shown a dialog or toasted. follow() then opens the started activity or
 * returns null when none was started.
 */
package com.dralavik.micineplusapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavik.micineplusapk.activities.ActivityCode;
import com.dralavik.micineplusapk.activities.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Harness server;

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
    }

    @Test
    public void shippedDataReachesMainWithSettingsStored() throws Exception {
        server = Harness.start(Map.of());
        // SharedPref is built on the splash activity; its getters are read after follow, once the
        // get_app answer has been stored.
        SharedPref sharedPref = new SharedPref(Harness.splash());
        assertTrue(Harness.follow() instanceof MainActivity);
        assertTrue(sharedPref.getPrivacyPolicy().contains("Política de privacidad"));
        assertEquals("https://support.example/ayuda", sharedPref.getUrlSupport());
        // Compared in the form SharedPref stores, trimmed.
        assertEquals("NDgyOTEz", sharedPref.getCodeActivate().trim());
        // The same interval of 3 drives MainTest's every-third-tap interstitial.
        assertEquals(3, new AdsPref(sharedPref.context).getInterstitialAdInterval());
    }

    @Test
    public void internalActivationAsksForTheShownCodeOnce() throws Exception {
        // "activada_interno" sends the splash to ActivityCode instead of MainActivity.
        server = Harness.start(Map.of("app_activate", "activada_interno"));
        Harness.splash();
        ActivityCode code = (ActivityCode) Harness.follow();
        // The code screen must start nothing by itself.
        assertNull("nothing opens over the code screen", Harness.follow());

        TextView shown = code.findViewById(R.id.textCodigo);
        assertEquals(View.INVISIBLE, shown.getVisibility());
        // The shown code stays invisible until 3 s of main looper time have passed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, shown.getVisibility());

        EditText codeview = code.findViewById(R.id.codeview);
        // A full wrong code toasts "incorrecto" and opens nothing.
        type(codeview, "000000");
        assertEquals(code.getString(R.string.incorrecto), ShadowToast.getTextOfLatestToast());
        assertNull(Harness.follow());

        // Cleared first so the field holds only the shown code.
        codeview.setText("");
        type(codeview, shown.getText().toString());
        assertTrue(Harness.follow() instanceof MainActivity);

        // A second start goes through ActivityCode again, which at once opens MainActivity because
        // the login is remembered.
        Harness.splash();
        assertTrue(Harness.follow() instanceof ActivityCode);
        assertTrue("a remembered login skips the code", Harness.follow() instanceof MainActivity);
    }

    @Test
    public void forcedUpdateShowsItsDialogOnly() throws Exception {
        // The forced flag with a version number makes the splash show only the update dialog.
        server = Harness.start(Map.of("force_new_app", true, "version_new_app", 4.5));
        Harness.splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nueva versión disponible", shadowOf(dialog).getTitle().toString());
        assertNull(Harness.follow());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so any work the button posts runs before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://update.example/app.apk", update.getDataString());
    }

    @Test
    public void serverDownShowsTheErrorToast() throws Exception {
        server = Harness.start(Map.of());
        // Stopped before the splash, so its request gets no connection.
        server.stop();
        Harness.splash();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error comprueba tu conexion"));
        assertNull(Harness.follow());
    }

    @Test
    public void unreadableAnswerShowsTheErrorToast() throws Exception {
        server = Harness.start(Map.of());
        // A base URL that reaches a web page instead of the API: its answer decrypts to no JSON array.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with an HTML page.
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>Portal</html>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        page.start();
        try {
            // Overwrites the api_url that Harness.start wrote, so the splash reaches this page
            // server.
            RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                    .putString("api_url", "http://127.0.0.1:" + page.getAddress().getPort()).commit();
            Harness.splash();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error comprueba tu conexion"));
            assertNull(Harness.follow());
        } finally {
            // Stopped in finally so the page server closes even when an assertion fails.
            page.stop(0);
        }
    }

    private static void type(EditText field, String text) {
        // One character at a time, through append, so the field's text listeners see each digit as
        // if typed.
        for (char digit : text.toCharArray()) {
            field.append(String.valueOf(digit));
        }
    }
}
