package no.calvadex.mobile.model.validity;

import android.content.Context;

import no.calvadex.mobile.model.zone.ZoneInfo;

/** Builds the "Valid in zones ..." line of a ticket or pickup code. */
public final class TicketValidityFormatter {
    private TicketValidityFormatter() {
    }

    /**
     * The label for the number of zones followed by the zone names, joined by ", " (or by line
     * breaks when {@code multiLine}). The validity rules do not change the zone line.
     */
    public static CharSequence format(ValidityLabel label, Context context, String[] zones, boolean multiLine,
                                      Validity validity) {
        ZoneInfo zoneInfo = new ZoneInfo(zones == null ? new String[0] : zones);
        return context.getString(label.forCount(zoneInfo.names.length)) + " " + zoneInfo.describe(multiLine, 0);
    }
}
