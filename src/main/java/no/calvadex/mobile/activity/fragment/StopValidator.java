package no.calvadex.mobile.activity.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import no.calvadex.mobile.activity.DetectStopActivity;
import no.calvadex.mobile.model.stop.CurrentLocationStop;
import no.calvadex.mobile.model.stop.StopOrZone;

/**
 * The ticket machines' shared "current location" stop: the last location-detected zone, and
 * whether a stop shown is that detected location.
 */
public final class StopValidator {
    /** True while a detection is running. */
    public static boolean locating;
    private static CurrentLocationStop currentLocation;
    /** The screen the last detection was asked for: a screen asks once, even when nothing is found. */
    private static WeakReference<Fragment> asker = new WeakReference<>(null);

    private StopValidator() {
    }

    /** Sets the detected location (null when nothing was found) and ends the detection. */
    public static void setCurrentLocation(CurrentLocationStop stop) {
        currentLocation = stop;
        locating = false;
    }

    public static CurrentLocationStop getCurrentLocation() {
        return currentLocation;
    }

    public static CurrentLocationStop getCurrentLocationStop() {
        return currentLocation;
    }

    public static CurrentLocationStop getAutoDetectedZone() {
        return currentLocation;
    }

    /** Forgets the detected location and starts a new detection. */
    public static void startDetection() {
        currentLocation = null;
        locating = true;
    }

    /**
     * Starts a detection for the screen: DetectStopActivity asks the device's location and
     * answers the screen's request 4001 (extra "AutoDetectedZone").
     */
    public static void startDetection(Fragment fragment) {
        if (asker.get() != fragment) {
            asker = new WeakReference<>(fragment);
            startDetection();
            fragment.startActivityForResult(new Intent(fragment.getActivity(), DetectStopActivity.class), 4001);
        }
    }

    public static void reset() {
        startDetection();
    }

    public static void clearCurrentLocation() {
        startDetection();
    }

    /** Whether the stop is the detected location; resolved asks that its zone is known. */
    public static boolean isCurrentLocation(StopOrZone stop, boolean resolved) {
        return stop instanceof CurrentLocationStop
                && (!resolved || ((CurrentLocationStop) stop).zone != null);
    }

    public static boolean isDetectedLocation(StopOrZone stop, boolean resolved) {
        return isCurrentLocation(stop, resolved);
    }

    public static boolean isResolved(StopOrZone stop, boolean resolved) {
        return isCurrentLocation(stop, resolved);
    }
}
