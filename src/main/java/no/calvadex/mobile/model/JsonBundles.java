package no.calvadex.mobile.model;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared plumbing of the models that travel as JSON: their Bundle form is the JSON text under the
 * key "json", so a Bundle round-trips exactly what the ticket server sends.
 */
final class JsonBundles {
    static final String KEY = "json";

    private JsonBundles() {
    }

    /** Wraps a model's JSON in a Bundle. */
    static Bundle wrap(JSONObject json) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY, json.toString());
        return bundle;
    }

    /** Reads the JSON back; a null Bundle or one without JSON reads as an empty object. */
    static JSONObject read(Bundle bundle) throws JSONException {
        String text = bundle == null ? null : bundle.getString(KEY);
        return text == null ? new JSONObject() : new JSONObject(text);
    }

    /** As {@link #read}, for constructors whose callers expect no checked exception. */
    static JSONObject parse(Bundle bundle) {
        try {
            return read(bundle);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unreadable model bundle", e);
        }
    }

    static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    static JSONArray array(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }

    static int[] ints(JSONArray array) {
        int[] result = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optInt(i);
        }
        return result;
    }

    static JSONArray array(int[] values) {
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        return array;
    }

    /** Builds a JSON object from name/value pairs; a null value leaves its name out. */
    static JSONObject object(Object... pairs) {
        return putAll(new JSONObject(), pairs);
    }

    /** Adds name/value pairs to a JSON object and returns it; a null value leaves its name out. */
    static JSONObject putAll(JSONObject json, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** A string field that may be absent or JSON null. */
    static String string(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }
}
