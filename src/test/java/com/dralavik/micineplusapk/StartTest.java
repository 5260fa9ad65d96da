package com.dralavik.micineplusapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralavik.micineplusapk.activities.MainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        SharedPref sharedPref = new SharedPref(Harness.splash());
        assertTrue(Harness.follow() instanceof MainActivity);
        assertTrue(sharedPref.getPrivacyPolicy().contains("Política de privacidad"));
        assertEquals("https://support.example/ayuda", sharedPref.getUrlSupport());
        assertEquals("NDgyOTEz", sharedPref.getCodeActivate().trim());
        assertEquals(3, new AdsPref(sharedPref.context).getInterstitialAdInterval());
    }
}
