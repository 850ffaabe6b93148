package no.calvadex.mobile.util;

import java.util.TimeZone;

/**
 * Time zones the app works in.
 */
public final class TimeZones {

    /** The zone ticket dates and times are picked in (the operator's local time). */
    public static final TimeZone DATE_TIME_ZONE = TimeZone.getTimeZone("Europe/Oslo");

    private TimeZones() {
    }
}
