/*
 * Turns JSON text saved in preferences back into Bundles: readBundle, and its alias getBundle,
 * fetch the string and pass the parsed object to toBundle, which walks it recursively. Both a
 * missing key and unreadable JSON give an empty bundle instead of an exception. put is a plain map
 * insert kept alongside.
 */
package no.calvadex.mobile.common.storage;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads bundles kept in SharedPreferences (each stored as a JSON object string), and collects
 * restored values in a map.
 */
public final class PreferencesHelper {

    private PreferencesHelper() {
    }

    public static void put(HashMap<String, Object> values, String key, Object value) {
        values.put(key, value);
    }

    /** The bundle stored under key; an empty bundle when there is none or it cannot be read. */
    public static Bundle readBundle(SharedPreferences preferences, String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new Bundle();
        }
        try {
            return toBundle(new JSONObject(json));
        } catch (JSONException e) {
            return new Bundle();
        }
    }

    /** Same as {@link #readBundle}. */
    public static Bundle getBundle(SharedPreferences preferences, String key) {
        return readBundle(preferences, key);
    }

    /**
     * Types follow how JSONObject parsed the text: nested objects become nested bundles, arrays
     * become string arrays, whole numbers in int range become ints, larger ones longs, and other
     * numbers doubles.
     */
    private static Bundle toBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                String[] strings = new String[array.length()];
                for (int i = 0; i < strings.length; i++) {
                    // Each element is turned into text, so [1, true] reads back as {"1", "true"}.
                    strings[i] = array.getString(i);
                }
                bundle.putStringArray(key, strings);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
