package no.calvadex.mobile.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

/**
 * The cloud device load run again after the start screen's upgrade step (its own loader id).
 */
public class CloudDeviceReloadCallbacks extends CloudDeviceLoadCallbacks {

    public CloudDeviceReloadCallbacks(CloudDeviceLoader loader, Context context, LoaderManager loaderManager,
                                      LoadListener<String> listener) {
        super(loader, context, loaderManager, listener);
    }
}
