package no.calvadex.mobile.app.prefs;

import android.content.Context;

import no.calvadex.mobile.data.prefs.JourneyModeStore;

/**
 * The single-journey machine's last used from/to mode, as the database upgrade sets it (stored by
 * {@link JourneyModeStore}).
 */
public final class PanelPreferences {

    private PanelPreferences() {
    }

    public static void setLastUsedFromTo(Context context, boolean fromTo) {
        JourneyModeStore.setFromToSelected(context, fromTo);
    }
}
