package no.calvadex.mobile.model;

import android.os.Bundle;

import java.util.Calendar;

/**
 * What the date/time picker screen shows: the initial time, the row labels, an info text, the
 * confirm button text and the earliest allowed time. Its Bundle holds "time" (millis),
 * "dateLabel", "timeLabel", "infoText", "confirmText" and "offsetMinutes".
 */
public class PickDateSetup {
    public final Calendar time;
    public final String dateLabel;
    public final String timeLabel;
    public final CharSequence infoText;
    public final String confirmText;
    public final TimeOffset timeOffset;

    public PickDateSetup(Calendar time, String dateLabel, String timeLabel, CharSequence infoText,
            String confirmText, TimeOffset timeOffset) {
        this.time = time;
        this.dateLabel = dateLabel;
        this.timeLabel = timeLabel;
        this.infoText = infoText;
        this.confirmText = confirmText;
        this.timeOffset = timeOffset;
    }

    /** Reads a {@link #toBundle()} Bundle. */
    public PickDateSetup(Bundle bundle) {
        time = Calendar.getInstance();
        time.setTimeInMillis(bundle.getLong("time"));
        dateLabel = bundle.getString("dateLabel");
        timeLabel = bundle.getString("timeLabel");
        infoText = bundle.getCharSequence("infoText");
        confirmText = bundle.getString("confirmText");
        timeOffset = new TimeOffset(bundle.getInt("offsetMinutes"));
    }

    /** The intent extra the setup travels under. */
    public static String getExtraKey() {
        return "PickDateSetup";
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("time", time.getTimeInMillis());
        bundle.putString("dateLabel", dateLabel);
        bundle.putString("timeLabel", timeLabel);
        bundle.putCharSequence("infoText", infoText);
        bundle.putString("confirmText", confirmText);
        bundle.putInt("offsetMinutes", timeOffset.minutes);
        return bundle;
    }
}
