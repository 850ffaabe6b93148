package no.calvadex.mobile.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * First stored-value format: the UTF-8 bytes XOR-ed with the package name, then Base64.
 * Only read during database upgrades; null passes through as null.
 */
public final class ValueCipherV1 {
    private ValueCipherV1() {
    }

    public static String encrypt(String value, Context context) {
        if (value == null) {
            return null;
        }
        byte[] data = xor(value.getBytes(StandardCharsets.UTF_8), context);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String value, Context context) {
        if (value == null) {
            return null;
        }
        byte[] data = xor(Base64.decode(value, Base64.NO_WRAP), context);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, Context context) {
        byte[] key = context.getPackageName().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return data;
    }
}
