package no.calvadex.mobile.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

/**
 * Loads this install's cloud device id from the ticket server (loader id 5) with
 * {@link CloudDeviceLoadCallbacks}.
 */
public class CloudDeviceLoader {

    public final LoaderManager loaderManager;
    public final Context context;

    public CloudDeviceLoader(LoaderManager loaderManager, Context context) {
        this.loaderManager = loaderManager;
        this.context = context;
    }

    public void load(LoadListener<String> listener) {
        loaderManager.restartLoader(5, null, new CloudDeviceLoadCallbacks(this, context, loaderManager, listener));
    }
}
