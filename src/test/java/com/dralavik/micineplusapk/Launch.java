package com.dralavik.micineplusapk;

import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this machine (README: mvn -q test -Dtest=Launch): runs stubs/api-server.js,
 * launches ActivitySplash under Robolectric, follows each activity the app starts and prints what
 * each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Harness server = Harness.start(Map.of());
        System.out.println("api-server on port " + server.port);
        Activity screen = Harness.splash();
        while (screen != null) {
            print(screen);
            screen = Harness.follow();
            // Lets the screen's own requests come back before it is printed.
            long end = System.nanoTime() + 1_000_000_000L;
            Harness.waitUntil(() -> System.nanoTime() > end);
        }
        server.stop();
        System.out.println("server log: " + server.log);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        System.out.println("   screen: " + Harness.texts(screen));
        System.out.println("   dialog: " + Harness.dialogTexts());
        System.out.println("   toast:  " + ShadowToast.getTextOfLatestToast());
    }
}
