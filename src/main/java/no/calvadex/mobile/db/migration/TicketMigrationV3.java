package no.calvadex.mobile.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Data steps of the older schema upgrades: season tickets (3), zone history (4) and the
 * notification-alternatives reset (10).
 */
public final class TicketMigrationV3 {
    /** ticket_main.ticket_type of a season ticket. */
    public static final int SEASON_TICKET_TYPE = 2;

    private TicketMigrationV3() {
    }

    /** Gives every stored season ticket a row in the re-created ticket_season table. */
    public static void migrateSeasonTickets(SQLiteDatabase db, Context context) {
        db.execSQL("INSERT OR IGNORE INTO ticket_season (_id) SELECT _id FROM ticket_main WHERE ticket_type = ?",
                new Object[]{SEASON_TICKET_TYPE});
    }

    /** Fills the zone history from the zones of the stored season tickets. */
    public static void migrateZones(SQLiteDatabase db, Context context) {
        db.execSQL("INSERT OR IGNORE INTO ruter_zones_history (zone_name, last_used) "
                + "SELECT departure_zone, 0 FROM ticket_season WHERE departure_zone IS NOT NULL");
        db.execSQL("INSERT OR IGNORE INTO ruter_zones_history (zone_name, last_used) "
                + "SELECT destination_zone, 0 FROM ticket_season WHERE destination_zone IS NOT NULL");
    }

    /** Drops any cached notification alternatives; step 11 stores the new default set. */
    public static void upgradeToV10(SQLiteDatabase db) {
        db.delete("cache", "type_key = ?", new String[]{"tna"});
    }
}
