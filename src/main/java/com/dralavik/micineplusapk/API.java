package com.dralavik.micineplusapk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The request that Gson turns into JSON; each call adds its method_name and parameters and posts
 * the Base64 of it as the form field "data".
 */
public class API {

    public static String toBase64(String input) {
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
