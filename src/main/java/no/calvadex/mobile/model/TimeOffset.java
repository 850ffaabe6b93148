package no.calvadex.mobile.model;

import java.util.Calendar;

/**
 * The earliest time a date picker may give, as an offset in minutes from the current time (0 =
 * now).
 */
public class TimeOffset {
    /** Which side of the offset point a picked time is kept on. */
    public enum Anchor {
        /** At or after the offset point. */
        AFTER
    }

    public final int minutes;

    public TimeOffset(int minutes) {
        this.minutes = minutes;
    }

    /**
     * The given time kept on the anchor's side of the offset point: with AFTER, a time before
     * now + offset becomes now + offset. Returns a new Calendar; the given one is unchanged.
     */
    public Calendar apply(Anchor anchor, Calendar time) {
        Calendar earliest = Calendar.getInstance(time.getTimeZone());
        earliest.add(Calendar.MINUTE, minutes);
        Calendar result = (Calendar) time.clone();
        if (result.before(earliest)) {
            result.setTimeInMillis(earliest.getTimeInMillis());
        }
        return result;
    }
}
