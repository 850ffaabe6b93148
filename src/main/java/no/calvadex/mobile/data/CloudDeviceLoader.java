package no.calvadex.mobile.data;

import android.content.Context;

import no.calvadex.mobile.util.ValueCipherV2;

/**
 * The identifier under which this device is known to the ticket cloud (its phone identifier).
 */
public final class CloudDeviceLoader {
    private CloudDeviceLoader() {
    }

    public static String load(Context context) {
        return ValueCipherV2.phoneIdentifier(context);
    }
}
