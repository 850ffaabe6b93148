package no.calvadex.mobile.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date and time of a Calendar as the device formats them, in the zone dates and times are picked
 * in (TimeZones.DATE_TIME_ZONE), and moving a Calendar to another zone.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static String formatDate(Calendar calendar, Context context) {
        return format(android.text.format.DateFormat.getLongDateFormat(context), calendar);
    }

    public static String formatTime(Calendar calendar, Context context) {
        return format(android.text.format.DateFormat.getTimeFormat(context), calendar);
    }

    /** Keeps the instant and switches the zone, so later field reads and sets use that zone. */
    public static void setTimeZone(Calendar calendar, TimeZone zone) {
        long millis = calendar.getTimeInMillis();
        calendar.setTimeZone(zone);
        calendar.setTimeInMillis(millis);
    }

    private static String format(DateFormat format, Calendar calendar) {
        format.setTimeZone(TimeZones.DATE_TIME_ZONE);
        return format.format(calendar.getTime());
    }
}
