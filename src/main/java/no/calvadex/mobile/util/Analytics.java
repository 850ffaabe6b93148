package no.calvadex.mobile.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import no.calvadex.mobile.storage.user.AnalyticsConsent;

/**
 * Screen views and events for analytics. Every call does nothing unless the user has given
 * analytics consent.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(Context context, String name) {
        send(context, name, new Bundle());
    }

    /** An event about one ticket. */
    public static void trackEvent(Context context, String name, long ticketId) {
        Bundle params = new Bundle();
        params.putLong("ticket_id", ticketId);
        send(context, name, params);
    }

    public static void trackScreen(Context context, String screenName) {
        Bundle params = new Bundle();
        params.putString("name", screenName);
        send(context, "page_view", params);
    }

    /** Same as {@link #trackScreen}. */
    public static void trackView(Context context, String screenName) {
        trackScreen(context, screenName);
    }

    /** Writes the message to the log, and reports it as a "log" event when consent is given. */
    public static void log(Context context, LogLevel level, String message) {
        Logger.error("Analytics", level + ": " + message);
        Bundle params = new Bundle();
        params.putString("level", level.name());
        params.putString("message", message);
        send(context, "log", params);
    }

    private static void send(Context context, String name, Bundle params) {
        if (context == null || !AnalyticsConsent.isEnabled(context)) {
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
