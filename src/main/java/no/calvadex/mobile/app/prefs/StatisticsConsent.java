package no.calvadex.mobile.app.prefs;

import android.content.Context;

import no.calvadex.mobile.storage.user.AnalyticsConsent;

/**
 * The statistics consent as the database upgrade sets it: the same stored flag as
 * {@link AnalyticsConsent}.
 */
public final class StatisticsConsent {

    private StatisticsConsent() {
    }

    public static void setAccepted(Context context, boolean accepted) {
        AnalyticsConsent.setEnabled(context, accepted);
    }
}
