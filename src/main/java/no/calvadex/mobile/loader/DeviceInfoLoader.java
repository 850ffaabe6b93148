package no.calvadex.mobile.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

/**
 * Holds the loader manager and context for {@link DeviceInfoLoaderCallbacks}.
 */
public class DeviceInfoLoader {

    public final LoaderManager loaderManager;
    public final Context context;

    public DeviceInfoLoader(LoaderManager loaderManager, Context context) {
        this.loaderManager = loaderManager;
        this.context = context;
    }
}
