package no.calvadex.mobile.storage.cloud;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import no.calvadex.mobile.model.CloudDeviceList;

/**
 * The stored list of other installs' cloud backups (JSON under "cloudDevices"). Called
 * Kotlin-style through {@link #Companion}.
 */
public final class CloudDeviceStoreHolder {

    static final String KEY = "cloudDevices";

    public static final Companion Companion = new Companion();

    private CloudDeviceStoreHolder() {
    }

    /** The members, reached as CloudDeviceStoreHolder.Companion.x(). */
    public static final class Companion {
        private Companion() {
        }

        /** The stored list; an empty one (not valid) when none is stored. */
        public CloudDeviceList readDeviceList(Context context) {
            String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
            if (json != null) {
                try {
                    return CloudDeviceList.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    // Unreadable: treated as no list.
                }
            }
            return new CloudDeviceList();
        }

        public void writeDeviceList(Context context, CloudDeviceList list) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, list.toJson().toString()).apply();
        }
    }
}
