/*
 * Opens the app database through SQLiteOpenHelper, whose version check on the first
 * getReadableDatabase or getWritableDatabase call chooses onCreate or onUpgrade. onCreate builds
 * every table directly at the current version, so a fresh install runs no migration step.
 * onUpgrade does no schema work itself: it raises a flag and hands the old and new versions to
 * UpgradeDbService. isUpgrading clears that flag, opens the database and reads the flag back. The
 * static query and insert helpers pass straight through to rawQuery and insert.
 */
package no.calvadex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import no.calvadex.mobile.service.UpgradeDbService;

/**
 * The app's SQLite database ("tickets.db"). A fresh install gets the current schema at once; an
 * older database is migrated by UpgradeDbService, which onUpgrade starts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String NAME = "tickets.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases at their next open,
     * while onCreate alone must produce the new schema for fresh installs.
     */
    public static final int VERSION = 11;

    /**
     * Every cursor from this helper's databases is a DbCursor, built from the same driver, table
     * and query a plain SQLiteCursor would get.
     */
    private static final SQLiteDatabase.CursorFactory FACTORY =
            (db, driver, editTable, query) -> new DbCursor(driver, editTable, query);

    private final Context appContext;
    /**
     * Set only by onUpgrade; it tells something only when isUpgrading reads it right after its own
     * open.
     */
    private boolean upgradeStarted;

    public DatabaseHelper(Context context) {
        super(context.getApplicationContext(), NAME, FACTORY, VERSION);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is UNIQUE, so inserting a second row with the same key fails.
        db.execSQL("CREATE TABLE stbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE log_action (_id INTEGER PRIMARY KEY AUTOINCREMENT, code INTEGER KEY, data TEXT)");
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, type_key TEXT, expiration TEXT, "
                + "version INTEGER, string TEXT, language TEXT)");
        // selected_default puts the default reference first in
        // PaymentRepository.loadPaymentReferences; ref_enc holds ValueCipherV3 text.
        db.execSQL("CREATE TABLE payment_ref (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ref_enc TEXT, "
                + "custom_name TEXT, selected_default INTEGER DEFAULT 0)");
        // No AUTOINCREMENT here; migrateSeasonTickets copies these _id values into ticket_season,
        // so both tables share ids per ticket.
        db.execSQL("CREATE TABLE ticket_main (_id INTEGER PRIMARY KEY, ticket_type INTEGER, url TEXT, data TEXT, "
                + "updated TIMESTAMP DEFAULT 0, exclude_suggestion INTEGER KEY NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE ticket_receipt (_id INTEGER PRIMARY KEY, purchased TIMESTAMP, displayName TEXT, "
                + "price REAL, vat REAL, payment_ref_name TEXT, cancelled TIMESTAMP DEFAULT 0, order_id INTEGER, "
                + "reconstructed TIMESTAMP DEFAULT 0, order_type INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE ticket_season (_id INTEGER PRIMARY KEY, departure_zone TEXT, via_zone TEXT, "
                + "destination_zone TEXT, number_of_zones_multiple INTEGER, product_template_id INTEGER, product_id INTEGER, "
                + "profile_id INTEGER, adjacent_zones INTEGER, valid_all_zones INTEGER)");
        db.execSQL("CREATE TABLE ticket_additional (_id INTEGER PRIMARY KEY, additional_departure_zone TEXT, "
                + "additional_via_zone TEXT, additional_destination_zone TEXT, zones TEXT, associated_order_id INTEGER, "
                + "associated_zones TEXT, additional_number_of_zones INTEGER, additional_valid_all_zones INTEGER)");
        db.execSQL("CREATE TABLE ruter_zones (_id INTEGER PRIMARY KEY AUTOINCREMENT, sort_key INTEGER, zone_name TEXT)");
        db.execSQL("CREATE TABLE ruter_zones_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "zone_name TEXT KEY NOT NULL UNIQUE, last_used TIMESTAMP KEY)");
        db.execSQL("CREATE TABLE pickup_code_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "number_e164 TEXT KEY NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE pickup_code_receipt (_id INTEGER PRIMARY KEY, pc_order_id INTEGER NOT NULL, "
                + "pc_order_type INTEGER NOT NULL DEFAULT 0, pc_purchased TIMESTAMP, pc_displayName TEXT, "
                + "pc_cancelled TIMESTAMP DEFAULT 0, pc_reconstructed TIMESTAMP DEFAULT 0, picked_up TIMESTAMP DEFAULT 0, "
                + "pickup_code TEXT NOT NULL, pickup_url TEXT, recipient_e164 TEXT, pc_price REAL, pc_vat REAL, "
                + "pc_payment_ref_name TEXT)");
    }

    /** The data migration runs in UpgradeDbService, off this thread. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeStarted = true;
        // SQLiteOpenHelper stores newVersion once onUpgrade returns, so the service has to rely on
        // the oldVersion passed here, not on the database's version.
        UpgradeDbService.start(appContext, oldVersion, newVersion);
    }

    /**
     * Opens the database (creating it, or starting its upgrade) and tells whether this opening
     * started an upgrade.
     */
    public boolean isUpgrading() {
        // Cleared first so a flag left by an earlier open can't leak in; if the database is
        // already open, getWritableDatabase returns it without calling onUpgrade and the result is
        // false.
        upgradeStarted = false;
        getWritableDatabase();
        return upgradeStarted;
    }

    public static Cursor query(SQLiteDatabase db, String sql, String... args) {
        return db.rawQuery(sql, args);
    }

    /**
     * With a null nullColumnHack, an empty ContentValues makes the insert fail and return -1.
     */
    public static long insert(SQLiteDatabase db, String table, ContentValues values) {
        return db.insert(table, null, values);
    }
}
