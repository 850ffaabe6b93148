package no.calvadex.mobile.util.analytics;

import org.json.JSONObject;

import no.calvadex.mobile.util.Logger;

/**
 * Product analytics events with JSON properties ("Ticket: viewed details"). Callers check the
 * analytics consent first. No product-analytics service is linked into this build, so the events
 * go to the app log.
 */
public final class AnalyticsLog {

    public static final String tag = "AnalyticsLog";

    private AnalyticsLog() {
    }

    public static void log(String name, JSONObject properties) {
        Logger.log(tag, name + " " + properties);
    }
}
