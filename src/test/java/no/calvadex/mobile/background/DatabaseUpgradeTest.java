/*
 * Tests that write an old app database by hand, as version 1 or version 8 with values under
 * ValueCipherV1 or ValueCipherV2. Opening it with DatabaseHelper reports an upgrade and starts
 * UpgradeDbService. openAndUpgrade binds to that service, registers a reply Messenger with message
 * 33 and runs the start. It then waits for 81 (success) or 82 (failure). The tests check the
 * schema at version 11, values re-encrypted under ValueCipherV3, moved preferences and the kept
 * reminder choice. They also check the rollback when the stored phone identifier does not match,
 * and that the splash screen retries a failed upgrade on the next start.
 */
package no.calvadex.mobile.background;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.SplashActivity;
import no.calvadex.mobile.activity.TicketNotificationSettingsActivity;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.db.migration.TicketMigrationV3;
import no.calvadex.mobile.service.UpgradeDbService;
import no.calvadex.mobile.util.ValueCipherV1;
import no.calvadex.mobile.util.ValueCipherV2;
import no.calvadex.mobile.util.ValueCipherV3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A version-1 or version-8 database opened by the app is upgraded step by step by UpgradeDbService. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private Application app;
    /**
     * A season ticket with id 7; the row written by closeWithTicket also uses _id 7, and the tests
     * read the id back after decryption.
     */
    private static final String TICKET = "{\"kind\":\"season\",\"id\":7,\"travelers\":{}}";
    /**
     * The what codes of every reply from the service, in order of arrival; openAndUpgrade fills
     * it.
     */
    private final List<Integer> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Writes a database with the version-1 schema the upgrade steps expect. */
    private void makeVersion1(String phoneId) {
        // Creates the file at the path DatabaseHelper opens, so the helper finds it instead of
        // making a new database.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.NAME), null);
        db.execSQL("CREATE TABLE stbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, type_key TEXT, expiration TEXT, "
                + "version INTEGER, string TEXT)");
        db.execSQL("CREATE TABLE payment_ref (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ref_enc TEXT)");
        db.execSQL("CREATE TABLE ticket_main (_id INTEGER PRIMARY KEY, ticket_type INTEGER, url TEXT, data TEXT, "
                + "updated TIMESTAMP DEFAULT 0)");
        db.execSQL("CREATE TABLE ticket_receipt (_id INTEGER PRIMARY KEY, purchased TIMESTAMP, displayName TEXT, "
                + "price REAL, vat REAL, payment_ref_name TEXT)");
        db.execSQL("CREATE TABLE ticket_season (_id INTEGER PRIMARY KEY, zones TEXT)");
        put(db, "stbl", "key", "instanceId", "value", ValueCipherV1.encrypt("inst-1", app));
        // The stored phone identifier either matches ValueCipherV2.phoneIdentifier (the upgrade
        // succeeds) or is "another-phone" (the upgrade fails with 82).
        put(db, "stbl", "key", "phoneIdentifier", "value", ValueCipherV1.encrypt(phoneId, app));
        put(db, "cache", "type_key", "zones", "string", ValueCipherV1.encrypt("[1,2]", app));
        closeWithTicket(db, ValueCipherV1.encrypt(TICKET, app), 1);
        // Old settings in the default preferences file; the version-1 test expects the upgrade to
        // remove these keys from it.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putInt("lastUsedProfileId", 3).putBoolean("panelLastUsedFromTo", false).commit();
    }

    /** Writes a version-8 database (values under ValueCipherV2) and the reminder choice "off, 60 min" of that install. */
    private void makeVersion8(String phoneId) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.NAME), null);
        db.execSQL("CREATE TABLE stbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE log_action (_id INTEGER PRIMARY KEY AUTOINCREMENT, code INTEGER KEY, data TEXT)");
        db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, type_key TEXT, expiration TEXT, "
                + "version INTEGER, string TEXT)");
        db.execSQL("CREATE TABLE payment_ref (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, ref_enc TEXT, "
                + "custom_name TEXT, selected_default INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE ticket_main (_id INTEGER PRIMARY KEY, ticket_type INTEGER, url TEXT, data TEXT, "
                + "updated TIMESTAMP DEFAULT 0, exclude_suggestion INTEGER KEY NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE ticket_receipt (_id INTEGER PRIMARY KEY, purchased TIMESTAMP, displayName TEXT, "
                + "price REAL, vat REAL, payment_ref_name TEXT, cancelled TIMESTAMP DEFAULT 0, order_id INTEGER, "
                + "reconstructed TIMESTAMP DEFAULT 0)");
        put(db, "stbl", "key", "phoneIdentifier", "value", ValueCipherV2.encrypt(phoneId, app));
        closeWithTicket(db, ValueCipherV2.encrypt(TICKET, app), 8);
        // The reminder choice of that install, off and 60 minutes, kept in the backup preferences
        // file.
        app.getSharedPreferences("backup_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("TicketNotificationPref.Enabled", false)
                .putInt("TicketNotificationAbove24Pref.Minutes", 60).commit();
    }

    /** Stores the old install's ticket row (its data under that version's cipher), sets the version and closes. */
    private static void closeWithTicket(SQLiteDatabase db, String data, int version) {
        ContentValues t = new ContentValues();
        t.put("_id", 7);
        // SEASON_TICKET_TYPE is the type the migration keys on; the version-1 test expects a
        // matching ticket_season row afterwards.
        t.put("ticket_type", TicketMigrationV3.SEASON_TICKET_TYPE);
        t.put("data", data);
        db.insert("ticket_main", null, t);
        // The version is stored in the file's user_version, which DatabaseHelper compares with its
        // own; closing lets the helper open it fresh.
        db.setVersion(version);
        db.close();
    }

    /**
     * Inserts one row that sets two columns, with k and v as the column names and key and value as
     * their values.
     */
    private static void put(SQLiteDatabase db, String table, String k, String key, String v, String value) {
        ContentValues values = new ContentValues();
        values.put(k, key);
        values.put(v, value);
        db.insert(table, null, values);
    }

    /** Opens the database as the app does and runs the upgrade it starts, collecting the messages sent to a client. */
    private void openAndUpgrade() throws Exception {
        // Building the helper is what detects the old version; the same step is expected to have
        // started the upgrade service, checked next.
        assertTrue(new DatabaseHelper(app).isUpgrading());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeDbService.class.getName(), started.getComponent().getClassName());
        UpgradeDbService service = Robolectric.buildService(UpgradeDbService.class, started).create().get();
        // Binds with the start intent and wraps the returned binder so messages can be sent to the
        // service.
        Messenger messenger = new Messenger(service.onBind(started));
        Message register = Message.obtain(null, 33);
        Bundle data = new Bundle();
        data.putString("className", "test");
        register.setData(data);
        // Replies arrive on the main looper; the handler records only each message's what.
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        messenger.send(register);
        // Idling delivers the registration first, so the client is known before the upgrade runs
        // and can receive 81 or 82.
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(started, 0, 1);
        // Blocks until the service reports either outcome; the callers then check which one it
        // was.
        StubServerRule.idleUntil(() -> received.contains(81) || received.contains(82));
    }

    private String stbl(SQLiteDatabase db, String key) {
        try (Cursor c = db.rawQuery("SELECT value FROM stbl WHERE key = ?", new String[]{key})) {
            // Returns null when no row has the key; try-with-resources closes the cursor either
            // way.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void version1DatabaseIsUpgradedAndReencrypted() throws Exception {
        // Uses the device's own identifier so the stored value matches and the upgrade can go
        // through.
        makeVersion1(ValueCipherV2.phoneIdentifier(app));
        openAndUpgrade();
        assertTrue(received.contains(81));

        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        assertEquals(11, db.getVersion());
        // The value moves from key instanceId to instanceName and is re-encrypted from
        // ValueCipherV1 to ValueCipherV3.
        assertEquals("inst-1", ValueCipherV3.decrypt(stbl(db, "instanceName"), app));
        // Selecting exclude_suggestion only works if the upgrade added that column; the ticket
        // data must now decrypt under ValueCipherV3.
        try (Cursor c = db.rawQuery("SELECT data, exclude_suggestion FROM ticket_main", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, new JSONObject(ValueCipherV3.decrypt(c.getString(0), app)).getLong("id"));
        }
        try (Cursor c = db.rawQuery("SELECT _id FROM ticket_season", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(7, c.getInt(0));
        }
        // the cached zone list goes once the zones have their own table (step 4 side step)
        try (Cursor c = db.rawQuery("SELECT _id FROM cache WHERE type_key = 'zones'", null)) {
            assertFalse(c.moveToFirst());
        }
        // step 8 moves the old panel preferences out of the old file
        SharedPreferences old = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        assertFalse(old.contains("lastUsedProfileId"));
        assertFalse(old.contains("panelLastUsedFromTo"));
    }

    @Test
    public void phoneIdentifierMismatchReports82AndRollsBack() throws Exception {
        // A different stored identifier makes the upgrade fail.
        makeVersion1("another-phone");
        openAndUpgrade();
        assertTrue(received.contains(82));
        assertFalse(received.contains(81));

        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        // instanceId is still present and readable with ValueCipherV1, so no rename or
        // re-encryption stayed behind.
        assertEquals("inst-1", ValueCipherV1.decrypt(stbl(db, "instanceId"), app));
        try (Cursor c = db.rawQuery("SELECT * FROM ticket_receipt", null)) {
            // order_id is absent from the version-1 receipt table, so -1 shows the later schema
            // changes were undone.
            assertEquals(-1, c.getColumnIndex("order_id"));
        }
    }

    /** The reminder choice of a version-8 install is what the notification settings show after the upgrade. */
    @Test
    public void version8ReminderChoiceIsKept() throws Exception {
        makeVersion8(ValueCipherV2.phoneIdentifier(app));
        openAndUpgrade();
        assertTrue(received.contains(81));

        TicketNotificationSettingsActivity settings = Robolectric.buildActivity(TicketNotificationSettingsActivity.class).setup().get();
        ViewGroup list = settings.findViewById(R.id.list_grp);
        // Waits until the settings list has built its three rows.
        StubServerRule.idleUntil(() -> list.getChildCount() == 3);
        ViewGroup weekAndMonth = (ViewGroup) list.getChildAt(0);
        assertFalse(((Switch) weekAndMonth.getChildAt(0)).isChecked());
        // The stored 60 minutes appear in the spinner as "1 h before", and the switch shows the
        // stored off state.
        assertEquals("1 h before", ((Spinner) weekAndMonth.getChildAt(1)).getSelectedItem().toString());
    }

    /**
     * A failed upgrade (82) keeps the old version and old-cipher rows, so the next launcher start
     * runs it again instead of opening home; the splash shows the failure also when the upgrade
     * failed before it bound.
     */
    @Test
    public void failedUpgradeIsRetriedOnNextStart() throws Exception {
        // A mismatched phone identifier makes every upgrade attempt fail.
        makeVersion8("another-phone");
        ShadowActivityManager activities = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpgradeDbService.class);
        // One service instance handles both launcher starts.
        UpgradeDbService service = StubServerRule.serveBinds(UpgradeDbService.class);
        for (int start = 1; start <= 2; start++) {
            // With no running services reported, the splash screen starts the upgrade.
            activities.setServices(Collections.emptyList());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent upgrade = shadowOf(app).getNextStartedService();
            while (!upgrade.hasExtra("oldVersion")) {
                // the earlier start's bind
                upgrade = shadowOf(app).getNextStartedService();
            }
            // Both starts carry old version 8, so the first failure left the version unchanged.
            assertEquals(8, upgrade.getIntExtra("oldVersion", 0));
            // From here the upgrade service is reported as running while it handles this start.
            activities.setServices(Collections.singletonList(running));
            service.onStartCommand(upgrade, 0, start);
            // Log entries under this tag add up across the loop, so start n waits until there are
            // n, for at most 10 s.
            int failures = start;
            long end = System.currentTimeMillis() + 10000;
            while (ShadowLog.getLogsForTag("ConnectivityChecker").size() < failures && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }

            StubServerRule.idleUntil(() -> splash.getSupportFragmentManager().findFragmentByTag("messageDialog") != null);
            // No activity was started, so home does not open after a failed upgrade.
            assertNull(shadowOf(splash).getNextStartedActivity());
            // Opening the file directly (flags 0 is read-write) avoids DatabaseHelper and any
            // upgrade it would start.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DatabaseHelper.NAME).getPath(), null, 0);
            assertEquals(8, db.getVersion());
            try (Cursor c = db.rawQuery("SELECT data FROM ticket_main", null)) {
                assertTrue(c.moveToFirst());
                // The ticket still decrypts under ValueCipherV2 to the original JSON, so the
                // failed attempt rolled its rewrites back.
                assertEquals(TICKET, ValueCipherV2.decrypt(c.getString(0), app));
            }
            db.close();
        }
    }
}
