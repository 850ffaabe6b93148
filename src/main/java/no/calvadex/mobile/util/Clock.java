package no.calvadex.mobile.util;

/**
 * The current time in epoch milliseconds, in one place.
 */
public final class Clock {

    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
