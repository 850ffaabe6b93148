package no.calvadex.mobile.util;

import android.content.Context;
import android.util.Base64;

/**
 * Keeps the app's value-encryption key (raw AES key bytes) in a private preferences file.
 */
public final class KeyStorage {
    private static final String FILE = "key_storage";
    private static final String KEY = "k";

    private KeyStorage() {
    }

    public static void storeKey(Context context, byte[] key) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
    }

    /** The stored key, or null when none has been stored yet. */
    public static byte[] loadKey(Context context) {
        String s = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null);
        return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
    }
}
