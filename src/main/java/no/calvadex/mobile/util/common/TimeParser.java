package no.calvadex.mobile.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads a Retry-After header value (seconds, or an HTTP date) as the epoch millis when a retry is
 * allowed; 0 when there is none or it cannot be read.
 */
public final class TimeParser {

    private TimeParser() {
    }

    public static long parseRetryAfter(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        String text = value.trim();
        try {
            return System.currentTimeMillis() + Long.parseLong(text) * 1000;
        } catch (NumberFormatException notSeconds) {
            try {
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(text).getTime();
            } catch (ParseException notDate) {
                return 0;
            }
        }
    }
}
