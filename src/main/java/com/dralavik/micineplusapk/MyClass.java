package com.dralavik.micineplusapk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MyClass {

    // The get_app answer's cipher: AES/CBC/PKCS5Padding with this key and IV, shared with the server.
    private static final byte[] KEY = "Xq7pL2mN9vR4tY6w".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "Hd3Jk8Fs1Zc5Vb0n".getBytes(StandardCharsets.UTF_8);

    public static class DarKnight {

        /** Decrypts the Base64 ciphertext; an answer that does not decrypt gives "". */
        public static String getDecrypted(String encrypted) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
                byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
                return new String(plain, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
