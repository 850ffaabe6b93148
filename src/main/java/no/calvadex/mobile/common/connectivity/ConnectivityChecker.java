package no.calvadex.mobile.common.connectivity;

import android.content.Context;
import android.util.Log;

import no.calvadex.mobile.util.network.NetworkChecker;

/**
 * Online checks for services and the start screen, and the report of a failed database upgrade.
 */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    public static boolean isOnline(Context context) {
        return NetworkChecker.isConnected(context);
    }

    public static void reportUpgradeFailure(int oldVersion, int newVersion, Context context) {
        Log.w("ConnectivityChecker", "Database upgrade " + oldVersion + " -> " + newVersion
                + " failed, online: " + isOnline(context));
    }
}
