/*
 * Encrypts and decrypts stored strings in the second format. Both directions go through run, which
 * hashes the device's Android ID with SHA-256 into the AES key. The key depends only on that
 * identifier, so a value written under one identifier fails or decodes wrongly under another.
 */
package no.calvadex.mobile.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Second stored-value format: AES (ECB, PKCS5 padding) with a key derived (SHA-256) from the
 * phone identifier, then Base64. Null passes through as null.
 */
public final class ValueCipherV2 {
    private ValueCipherV2() {
    }

    /** The device's identifier (Android ID); empty when the platform gives none. */
    public static String phoneIdentifier(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String encrypt(String value, Context context) {
        if (value == null) {
            return null;
        }
        byte[] out = run(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8), context);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String value, Context context) {
        if (value == null) {
            return null;
        }
        byte[] out = run(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP), context);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data, Context context) {
        try {
            // The key is derived again on every call; SHA-256 gives 32 bytes, so AES runs with a
            // 256-bit key.
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(phoneIdentifier(context).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every checked crypto failure, such as an unknown algorithm or bad padding from
            // corrupt input, surfaces as an unchecked IllegalStateException, so callers need no
            // try block.
            throw new IllegalStateException(e);
        }
    }
}
