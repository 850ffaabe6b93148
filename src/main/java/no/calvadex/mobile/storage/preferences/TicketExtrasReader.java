package no.calvadex.mobile.storage.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import no.calvadex.mobile.model.SeasonTicket;

/**
 * The last used traveller profile, kept so a new season ticket starts with it.
 */
public final class TicketExtrasReader {

    private static final String KEY = "ticketExtras.lastUsedProfileId";

    private TicketExtrasReader() {
    }

    /** A new season ticket (as a Bundle) of one zone for the last used traveller profile (1 by default). */
    public static Bundle read(Context context) {
        SeasonTicket ticket = new SeasonTicket();
        ticket.zones = 1;
        ticket.setTravelerTypeId(PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, 1));
        return ticket.toBundle();
    }

    public static void setLastUsedProfileId(Context context, int profileId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY, profileId).apply();
    }
}
