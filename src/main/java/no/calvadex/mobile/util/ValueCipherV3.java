/*
 * Encrypts and decrypts stored strings in the current format. Each encrypt draws a fresh IV,
 * encrypts with AES/CBC under the key from key(), and Base64-encodes the IV followed by the cipher
 * text; decrypt splits that same layout apart again. key() creates and stores a 256-bit key the
 * first time KeyStorage has none, and it is synchronized so two concurrent first calls cannot each
 * store a different key.
 */
package no.calvadex.mobile.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Current stored-value format: AES/CBC/PKCS5 with the key from KeyStorage and a random IV;
 * the result is Base64 of IV followed by cipher text. A key is created on first use.
 * Null passes through as null.
 */
public final class ValueCipherV3 {
    /**
     * AES block size, and also the length of the prefix that decrypt reads as the IV.
     */
    private static final int IV_LENGTH = 16;

    private ValueCipherV3() {
    }

    public static SecretKey generateKey() {
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(256, new SecureRandom());
            return kg.generateKey();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String value, Context context) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call means the same value encrypts to different text each time; the
            // IV is not secret and travels in front of the cipher text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
            byte[] ct = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // For a 5-byte value, PKCS5 padding gives 16 bytes of cipher text, so out is 32 bytes
            // and the Base64 text is 44 characters.
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String value, Context context) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV; the rest, from offset 16 for in.length - 16
            // bytes, is the cipher text.
            cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored key is read on every call; a key is generated and saved only when none exists, so
     * every later call reuses it.
     */
    private static synchronized SecretKeySpec key(Context context) {
        byte[] key = KeyStorage.loadKey(context);
        if (key == null) {
            key = generateKey().getEncoded();
            KeyStorage.storeKey(context, key);
        }
        return new SecretKeySpec(key, "AES");
    }
}
