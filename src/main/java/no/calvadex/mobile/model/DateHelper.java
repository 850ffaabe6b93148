package no.calvadex.mobile.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds calendar dates (midnight, local time zone) for date checks such as the holiday list.
 */
public final class DateHelper {
    private DateHelper() {
    }

    /** Midnight of the given day; month is zero-based as in {@link Calendar}. */
    public static Calendar createCalendar(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    public static Date createDate(int day, int month, int year) {
        return createCalendar(day, month, year).getTime();
    }

    /** The date the given number of days after (or before) the calendar's; the calendar is kept. */
    public static Date addDays(Calendar calendar, int days) {
        Calendar copy = (Calendar) calendar.clone();
        copy.add(Calendar.DAY_OF_MONTH, days);
        return copy.getTime();
    }
}
