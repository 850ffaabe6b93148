/*
 * Stateless static access that reads the whole device list through the Kotlin companion of
 * CloudDeviceStoreHolder on each call and returns only its map.
 */
package no.calvadex.mobile.data.prefs;

import android.content.Context;

import java.util.Map;

import no.calvadex.mobile.model.CloudDevice;
import no.calvadex.mobile.storage.cloud.CloudDeviceStoreHolder;

/**
 * The stored cloud backups by id (from {@link CloudDeviceStoreHolder}).
 */
public final class CloudDeviceStore {

    private CloudDeviceStore() {
    }

    public static Map<String, CloudDevice> getDevices(Context context) {
        return CloudDeviceStoreHolder.Companion.readDeviceList(context).devices;
    }
}
