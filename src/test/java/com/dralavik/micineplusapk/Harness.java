package com.dralavik.micineplusapk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;


import com.dralavik.micineplusapk.activities.ActivitySplash;
import com.dralavik.micineplusapk.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Runs stubs/api-server.js on a loopback port and drives the app's activities against it. */
public class Harness {
    public final int port;
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Process process;

    private Harness(int port, Map<String, Object> settings) throws Exception {
        File data = File.createTempFile("api-data", ".json");
        data.deleteOnExit();
        JSONObject json = new JSONObject(Files.readString(new File("stubs/api-data.json").toPath()));
        for (Map.Entry<String, Object> setting : settings.entrySet()) {
            json.getJSONObject("settings").put(setting.getKey(), setting.getValue());
        }
        Files.writeString(data.toPath(), json.toString());
        process = new ProcessBuilder("node", "stubs/api-server.js", String.valueOf(port), data.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.startsWith("listening on")) {
            throw new IllegalStateException("api-server did not start: " + first);
        }
        this.port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1));
        Thread reader = new Thread(() -> out.lines().forEach(log::add));
        reader.setDaemon(true);
        reader.start();
        // Robolectric, the host here, creates none of the manifest's providers: the system would create Picasso's.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dralavik.micineplusapk.com.squareup.picasso");
        // The one place that names the server: ActivitySplash reads it through SharedPref.getBaseUrl().
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("api_url", "http://127.0.0.1:" + this.port + "/the_stream").commit();
    }

    /** Starts the server on a free port (or the given one) with these settings over the shipped data. */
    public static Harness start(int port, Map<String, Object> settings) throws Exception {
        return new Harness(port, settings);
    }

    public static Harness start(Map<String, Object> settings) throws Exception {
        return new Harness(0, settings);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds, while the HTTP answers come in. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the splash and lets 3 s pass after its get_app answer, until it opens, shows or toasts something. */
    public static ActivitySplash splash() {
        int toasts = ShadowToast.shownToastCount();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    || ShadowDialog.getLatestDialog() != dialog || ShadowToast.shownToastCount() > toasts;
        });
        return splash;
    }

    /** From the app's start to the main screen, once its get_category answer shows a dialog. */
    public static MainActivity main() {
        splash();
        MainActivity main = (MainActivity) follow();
        waitUntil(() -> !dialogTexts().isEmpty());
        return main;
    }

    /** Taps a row of a grid as a user would. */
    public static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** The next activity the app started, or null; opens it as the system would. */
    public static Activity follow() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of an activity, of its showing dialog, or of any view, rows of lists included. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : List.of();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
