package no.calvadex.mobile.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;

/**
 * Whether the device has a network connection, asked for a fragment's context.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isConnected(Fragment fragment) {
        Context context = fragment.getContext();
        return context != null && isConnected(context);
    }

    public static boolean isAvailable(Fragment fragment) {
        return isConnected(fragment);
    }

    /** Also used by the request layer before it sends a request. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
