package no.calvadex.mobile.app.sync;

import android.content.Context;

/**
 * Sets up push messages for an upgraded install (registers for a push token).
 */
public final class PushSetup {
    private PushSetup() {
    }

    public static void register(Context context) {
        GcmRegistrar.register(context);
    }
}
