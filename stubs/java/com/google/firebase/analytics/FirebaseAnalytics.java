package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (not available here): only the members the app calls. Nothing
 * is sent anywhere; logged events are kept in memory so it can be seen what the app reported.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Names of the events logged so far, oldest first. */
    public final List<String> events = new ArrayList<>();
    /** Parameters of the events logged so far, in the same order as {@link #events}. */
    public final List<Bundle> params = new ArrayList<>();
    /** The screen name last set. */
    public String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle parameters) {
        events.add(name);
        params.add(parameters);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }
}
