package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (not available here): only the member the app calls. Nothing
 * is sent anywhere; the user id is kept in memory.
 */
public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    /** The user id crash reports would carry; "" clears it. */
    public String userId = "";

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** Sets the user id crash reports carry. */
    public void setUserId(String id) {
        userId = id;
    }
}
