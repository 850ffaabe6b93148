/*
 * Migrates the app's SQLite database and related preferences from one schema version to another on
 * an IntentService worker thread, then tells bound clients how it went. start() passes both
 * version numbers in an intent; onHandleIntent runs, in ascending order and inside one
 * transaction, each step whose version range the upgrade crosses, and on a failure inside that
 * transaction rolls back and restores the old version number. After the database is closed, a few
 * steps that open their own access run, and message 81 or 82 goes out through the bridge. Clients
 * register, unregister and ask for a re-send through the handler.
 */
package no.calvadex.mobile.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;

import no.calvadex.mobile.app.prefs.FamilyDiscountInfo;
import no.calvadex.mobile.storage.preferences.LocationPermission;
import no.calvadex.mobile.common.network.Network;
import no.calvadex.mobile.app.prefs.NotificationSettings;
import no.calvadex.mobile.app.prefs.PanelPreferences;
import no.calvadex.mobile.storage.prefs.PreferenceReader;
import no.calvadex.mobile.app.prefs.ReceiptSettings;
import no.calvadex.mobile.core.screen.ScreenTracker;
import no.calvadex.mobile.app.prefs.StatisticsConsent;
import no.calvadex.mobile.storage.preferences.TicketExtrasReader;
import no.calvadex.mobile.common.connectivity.ConnectivityChecker;
import no.calvadex.mobile.app.sync.GcmRegistrar;
import no.calvadex.mobile.app.sync.MaintenanceManager;
import no.calvadex.mobile.app.sync.PaymentRefCleaner;
import no.calvadex.mobile.app.sync.PushSetup;
import no.calvadex.mobile.db.DbCursor;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.db.migration.TicketMigrationV3;
import no.calvadex.mobile.db.migration.TicketMigrationV5;
import no.calvadex.mobile.db.migration.TicketMigrationV9;
import no.calvadex.mobile.error.ErrorReporter;
import no.calvadex.mobile.data.CloudDeviceLoader;
import no.calvadex.mobile.data.LegacyCleaner;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.NotificationRule;
import no.calvadex.mobile.model.UpgradeCallback;
import no.calvadex.mobile.util.ConfigurationHelper;
import no.calvadex.mobile.util.KeyStorage;
import no.calvadex.mobile.util.MessageFactory;
import no.calvadex.mobile.util.ValueCipherV1;
import no.calvadex.mobile.util.ValueCipherV2;
import no.calvadex.mobile.util.ValueCipherV3;

/**
 * IntentService calls onHandleIntent on its worker thread, one queued intent at a time, so two
 * upgrade requests never run their migrations at once in the same service instance, while client
 * messages are handled separately through the handler built in onCreate.
 */
public class UpgradeDbService extends IntentService {
    /**
     * Bridge to the clients bound to this service
     */
    UpgradeBridge bridge;

    /**
     * Created in onCreate; handleMessage also uses it to post a re-send request back to itself.
     */
    protected UpgradeHandler handler;

    /**
     * One callback instance for the service's lifetime: onHandleIntent signals it before the first
     * step, and the version 5 and version 9 ticket re-encryption steps receive it too.
     */
    private final UpgradeCallback upgradeCallback = new UpgradeCallbackImpl(this);

    public UpgradeDbService() {
        // IntentService uses this name for its worker thread.
        super("UpgradeDB");
    }

    @Override
    public void onCreate() {
        // Both objects are built in onCreate, which the lifecycle runs before any binding or
        // intent reaches the service, so onBind and onHandleIntent always find a non-null bridge.
        handler = new UpgradeHandler(this);
        bridge = new UpgradeBridge(new Messenger(handler));

        super.onCreate();
    }

    @Override public IBinder onBind(final Intent intent) {
        // Every client gets the binder of the same Messenger, so all their messages land in one
        // handler queue and are handled in arrival order.
        return bridge.messenger.getBinder();
    }

    public final void handleMessage(final Message message) {
        // Only codes 33, 34 and 83 are acted on; any other what value falls through the switch and
        // is ignored.
        switch (message.what) {
            case 33:
                final Bundle data = message.getData();
                // The client is keyed by its className string, with replyTo kept as the Messenger
                // for later replies; a visible flag absent from the bundle reads as false.
                bridge.register(data.getString("className"), message.replyTo, data.getBoolean("visible"));

                // Re-send the last message, a failure included, so a client that registers after
                // the upgrade ended learns its outcome
                handler.sendMessage(MessageFactory.obtain(83));
                break;

            case 34:
                // Removal uses the same className key that registration stored.
                this.bridge.unregister(message.getData().getString("className"));
                break;

            case 83:
                // Re-send the last message, if any
                if (bridge.lastMessage != null) {
                    bridge.send(bridge.lastMessage);
                }
                break;
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();
        // getInt yields 0 for a missing key, and an old version of 0 would satisfy every
        // oldVersion < N check below.
        final int oldVersion = extras.getInt("oldVersion");
        final int newVersion = extras.getInt("newVersion");
        final Context context = getApplicationContext();

        // db and committed live outside the inner try so the finally block can tell whether the
        // database was opened and whether the transaction was marked successful.
        SQLiteDatabase db = null;
        boolean committed = false;
        try {
            try {
                // If opening the database throws, db stays null, the finally block skips all
                // cleanup, and the outer catch reports the failure.
                db = new DatabaseHelper(context).getWritableDatabase();
                // Every SQL change from here to setTransactionSuccessful is committed or rolled
                // back as one unit.
                db.beginTransaction();

                // Signalled inside the transaction, before the first migration step.
                upgradeCallback.onUpgradeStart();

                // If current upgrade is from version 1 to version x, run script
                if (oldVersion == 1) {
                    // Creating log_action here means the version 5 and version 9 re-encryption
                    // calls, which both name that table, find it on an upgrade that starts at 1;
                    // IF NOT EXISTS keeps the statement harmless when it already exists.
                    db.execSQL("CREATE TABLE IF NOT EXISTS log_action (_id INTEGER PRIMARY KEY AUTOINCREMENT, code INTEGER KEY, data TEXT)");

                    String instanceName = null;

                    // Save instanceName in stbl
                    final Cursor cursor = DatabaseHelper.query(db, "SELECT value from stbl WHERE key = ?", "instanceId");
                    // Only the first matching row is read; with no row, instanceName stays null
                    // and nothing below is written.
                    try {
                        if (cursor.moveToFirst()) {
                            // The value is decrypted with the version 1 cipher, and the same
                            // cipher encrypts the copy stored under the new key.
                            instanceName = ValueCipherV1.decrypt(cursor.getString(0), context);
                        }
                    } finally {
                        ((DbCursor) cursor).release();
                    }
                    if (instanceName != null) {
                        final ContentValues values = new ContentValues(1);
                        values.put("key", "instanceName");
                        values.put("value", ValueCipherV1.encrypt(instanceName, context));
                        DatabaseHelper.insert(db, "stbl", values);
                        // The decrypted value is also written to the preferences that
                        // PreferenceReader returns, with apply saving it asynchronously.
                        PreferenceReader.Companion.getPreferences(context).edit().putString(PreferenceReader.INSTANCE_NAME_KEY, instanceName).apply();
                    }
                }
                // Runs for any upgrade whose old version is 2 or higher, whatever the new version,
                // so an upgrade from 7 to 11 calls both methods once before the version-range
                // steps.
                if (oldVersion >= 2) {
                    GcmRegistrar.register(context);

                    MaintenanceManager.checkStatus(context);
                }
                // Each range check below fires when the upgrade crosses that version: 2 to 6 runs
                // the steps for 3, 4, 5 and 6 in that order, while 4 to 6 runs only 5 and 6.
                if (oldVersion < 3 && newVersion >= 3) {

                    //Re-create Season Ticket Table
                    db.execSQL("DROP TABLE ticket_season");
                    // The preceding DROP has no IF EXISTS, so a missing ticket_season table throws
                    // and rolls back the whole run; the recreated table starts empty.
                    db.execSQL("CREATE TABLE IF NOT EXISTS ticket_season (_id INTEGER PRIMARY KEY, departure_zone TEXT, via_zone TEXT, " +
                            "destination_zone TEXT, number_of_zones_multiple INTEGER, product_template_id INTEGER, product_id INTEGER, " +
                            "profile_id INTEGER, adjacent_zones INTEGER, valid_all_zones INTEGER)");
                    // Called only after the new table exists, inside the same transaction.
                    TicketMigrationV3.migrateSeasonTickets(db, context);

                    // Existing receipt rows read 0 in the new cancelled column because of its
                    // default.
                    db.execSQL("ALTER TABLE ticket_receipt ADD COLUMN cancelled TIMESTAMP DEFAULT 0");
                }

                if (oldVersion < 4 && newVersion >= 4) {
                    //Create ruter_zones tables
                    db.execSQL("CREATE TABLE IF NOT EXISTS ruter_zones (_id INTEGER PRIMARY KEY AUTOINCREMENT, sort_key INTEGER, zone_name TEXT)");
                    // zone_name is NOT NULL and UNIQUE in the history table, so a second row for
                    // the same zone name fails.
                    db.execSQL("CREATE TABLE IF NOT EXISTS ruter_zones_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, zone_name TEXT KEY NOT NULL UNIQUE, last_used TIMESTAMP KEY)");
                    // Called only after both zone tables exist.
                    TicketMigrationV3.migrateZones(db, context);
                }

                // Fires only when the target is exactly 3 or 4: 2 to 4 runs it, 2 to 5 does not,
                // and the version 11 step deletes the ip entry outright instead.
                if (newVersion == 3 || newVersion == 4) {
                    //Invalidate the cached ip entry
                    final ContentValues values = new ContentValues();
                    values.put("expiration", "0");
                    db.update("cache", values, "type_key=?", new String[]{"ip"});
                }

                // Within this step the new key is stored before any table or preference is
                // re-encrypted; the schema changes that follow do not touch the key.
                if (newVersion >=5 && oldVersion < 5) {
                    //Add order_id to ticket_receipt
                    db.execSQL("ALTER TABLE ticket_receipt ADD COLUMN order_id INTEGER");

                    //Create new keystore
                    final SecureRandom sr = new SecureRandom();
                    final KeyGenerator kg = KeyGenerator.getInstance("AES");
                    // A 256-bit AES key encodes to 32 bytes, generated with a fresh SecureRandom.
                    kg.init(256, sr);
                    final byte[] keyBytes = kg.generateKey().getEncoded();

                    KeyStorage.storeKey(context, keyBytes);

                    //Recrypt all tables
                    final ContentValues values = new ContentValues();
                    // One ContentValues object is handed to all four table calls; each call passes
                    // a table followed by two of its column names, such as payment_ref with name
                    // and ref_enc.
                    TicketMigrationV5.reencrypt(db, context, values, "payment_ref", "name", "ref_enc");
                    TicketMigrationV5.reencrypt(db, context, values, "stbl", "key", "value");
                    TicketMigrationV5.reencrypt(db, context, values, "log_action", "_id", "data");
                    TicketMigrationV5.reencrypt(db, context, values, "cache", "type_key", "string");
                    // Tickets go through their own method, which receives the shared upgrade
                    // callback.
                    TicketMigrationV5.reencryptTickets(db, upgradeCallback, context);

                    //Re-encrypt values in the default preferences, dropping those that fail
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    final SharedPreferences.Editor edit = sharedPreferences.edit();
                    try {
                        // When the decrypted value is null the key is left unchanged; any
                        // exception from reading, decrypting or encrypting removes startupTime
                        // instead.
                        String str = sharedPreferences.getString("startupTime", null);
                        String temp = ValueCipherV1.decrypt(str, context);
                        if (temp != null) {
                            edit.putString("startupTime", ValueCipherV2.encrypt(temp, context));
                        }
                    } catch (Exception e) {
                        edit.remove("startupTime");
                    }
                    try {
                        // ss follows the same rule in its own try, so a failure on one key does
                        // not affect the other.
                        String str = sharedPreferences.getString("ss", null);
                        String temp = ValueCipherV1.decrypt(str, context);
                        if (temp != null) {
                            edit.putString("ss", ValueCipherV2.encrypt(temp, context));
                        }
                    } catch (Exception e) {
                        edit.remove("ss");
                    }
                    // Both preference changes are saved together in one asynchronous apply.
                    edit.apply();

                    // Existing receipt rows read 0 in the new reconstructed column.
                    db.execSQL("ALTER TABLE ticket_receipt ADD COLUMN reconstructed TIMESTAMP DEFAULT 0");

                    //Create table for v5 ticket additional
                    db.execSQL("CREATE TABLE IF NOT EXISTS ticket_additional (_id INTEGER PRIMARY KEY, " +
                            "departure_zone TEXT, via_zone TEXT, destination_zone TEXT, associated_order_id INTEGER, associated_zones TEXT, " +
                            "number_of_zones_additional INTEGER, valid_all_zones INTEGER, product_template_id INTEGER, product_id INTEGER)");

                    // A file named after the package plus _preferences is the one
                    // getDefaultSharedPreferences uses, opened here in multi-process mode; only a
                    // stored statsAccepted of exactly 3 counts as accepted, so a missing key, read
                    // as 0, gives false.
                    StatisticsConsent.setAccepted(context, context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS).getInt("statsAccepted", 0) == 3);

                    PushSetup.register(context);

                    final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
                    if (preferences != null) {
                        // A missing autoSendReceipts reads as false, so only an explicitly enabled
                        // flag is carried over as auto-receipt value 3.
                        final boolean autoSendReceiptsEnabled = preferences.getBoolean("autoSendReceipts", false);
                        if (autoSendReceiptsEnabled) {
                            ReceiptSettings.setAutoReceipt(3, context);
                        }
                    }
                }

                // Whatever rows ticket_additional holds are discarded, including a table the
                // version 5 step created moments earlier in this same transaction, and it is
                // recreated with the additional_* columns.
                if (newVersion >= 6 && oldVersion < 6) {
                    //Re-create ticket_additional
                    db.execSQL("DROP TABLE ticket_additional");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ticket_additional (_id INTEGER PRIMARY KEY, " +
                            "additional_departure_zone TEXT, additional_via_zone TEXT, additional_destination_zone TEXT, zones TEXT, " +
                            "associated_order_id INTEGER, associated_zones TEXT, " +
                            "additional_number_of_zones INTEGER, additional_valid_all_zones INTEGER)");

                    //Only done if any payment reference exists
                    final Cursor c = db.rawQuery("SELECT * FROM payment_ref", null);
                    if (c.moveToFirst()) {
                        PaymentRefCleaner.clean(context);
                    }
                    ((DbCursor) c).release();
                }

                // SQLite only lets ALTER TABLE add a NOT NULL column that has a non-null default,
                // which DEFAULT 0 supplies; existing tickets read 0.
                if (newVersion >= 7 && oldVersion < 7) {
                    // ALTER TABLE ticket_main
                    db.execSQL("ALTER TABLE ticket_main ADD COLUMN exclude_suggestion INTEGER KEY NOT NULL DEFAULT 0");
                }

                if (newVersion >= 8 && oldVersion < 8) {
                    // ALTER TABLE payment_ref
                    db.execSQL("ALTER TABLE payment_ref ADD COLUMN custom_name TEXT");
                    // Rows added later default to 0, while the UPDATE below sets every row
                    // existing now to 1.
                    db.execSQL("ALTER TABLE payment_ref ADD COLUMN selected_default INTEGER DEFAULT 0");

                    SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
                    if (sp != null) {
                        // lastUsedFormOrPaymentRef is dropped without its value being carried
                        // anywhere.
                        sp.edit().remove("lastUsedFormOrPaymentRef").apply();
                    }

                    // Runs after both columns exist and marks every current payment reference:
                    // with three rows, all three end at 1.
                    db.execSQL("UPDATE payment_ref set selected_default=1");

                    if (sp != null) {
                        // TicketNotificationPref.ticketIdsInAlarmManager is likewise dropped
                        // without migration.
                        sp.edit().remove("TicketNotificationPref.ticketIdsInAlarmManager").apply();
                    }

                    // Migrate preferences
                    if (sp != null) {
                        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
                        if (sp != null) {

                            // infoDismissed
                            boolean is_dismissed = sp.getBoolean("infoDismissed", false);
                            // The key is removed only when it was true; a stored false stays
                            // behind.
                            if (is_dismissed) {
                                ReceiptSettings.setInfoDismissed(context);
                                sp.edit().remove("infoDismissed").apply();
                            }

                            // autoReceipt
                            int auto_receipt = sp.getInt("autoReceipt", 0);
                            // Always migrated: a missing autoReceipt reads as 0 and 0 is passed on
                            // before the old key is removed.
                            ReceiptSettings.setAutoReceipt(auto_receipt, context);
                            sp.edit().remove("autoReceipt").apply();

                            // emailAddress
                            String email_address = sp.getString("emailAddress","");
                            // A missing emailAddress is passed on as the empty string.
                            ReceiptSettings.setEmailAddress(email_address, context);
                            sp.edit().remove("emailAddress").apply();

                            // TicketNotificationPref.enabled
                            final boolean notificationsEnabled = sp.getBoolean("TicketNotificationPref.enabled", true);
                            // The flag, true when missing, is copied into backup_preference under
                            // TicketNotificationAbove24Pref.Enabled, the key the version 11 step
                            // turns into a notification rule for ticket group 4.
                            context.getSharedPreferences("backup_preference", Context.MODE_MULTI_PROCESS).edit().putBoolean("TicketNotificationAbove24Pref.Enabled", notificationsEnabled).apply();
                            sp.edit().remove("TicketNotificationPref.enabled").apply();

                            // termsDisp
                            int termsState = sp.getInt("termsDisp", 0);
                            // Only the value 2 counts as accepted terms; any other value,
                            // including a missing key read as 0, leaves termsDisp in place.
                            if (termsState == 2) {
                                Network.setTermsAccepted(context);
                                sp.edit().remove("termsDisp").apply();
                            }

                            // FamilyDiscountInfoDoNotShowAgain
                            boolean do_not_show_info_again = sp.getBoolean("FamilyDiscountInfoDoNotShowAgain", false);
                            // Removed only after the true value has been handed over; false stays
                            // stored.
                            if (do_not_show_info_again) {
                                FamilyDiscountInfo.setDoNotShowAgain(context);
                                sp.edit().remove("FamilyDiscountInfoDoNotShowAgain").apply();
                            }

                            // LocationProviderDialogDoNotShowAgain
                            boolean do_not_show_location_again = sp.getBoolean("LocationProviderDialogDoNotShowAgain", false);
                            // This flag is removed when true but is not migrated anywhere.
                            if (do_not_show_location_again) {
                                sp.edit().remove("LocationProviderDialogDoNotShowAgain").apply();
                            }

                            // lastUsedProfileId, SeasonTicket.panelLastUsedFromTo, additional.paperTicket.fromToLastUsed
                            TicketExtrasReader.setLastUsedProfileId(context, sp.getInt("lastUsedProfileId", 1));
                            // A missing lastUsedProfileId is migrated as 1 before the key is
                            // removed.
                            sp.edit().remove("lastUsedProfileId").apply();

                            // The three from/to flags are copied with defaults true, false and
                            // false, then all three old keys are removed in one apply.
                            PanelPreferences.setLastUsedFromTo(context, sp.getBoolean("panelLastUsedFromTo", true));
                            LocationPermission.setLastUsedFromTo(context, sp.getBoolean("SeasonTicket.panelLastUsedFromTo", false));
                            ScreenTracker.setLastUsedFromTo(context, sp.getBoolean("additional.paperTicket.fromToLastUsed", false));

                            sp.edit()
                                    .remove("panelLastUsedFromTo")
                                    .remove("SeasonTicket.panelLastUsedFromTo")
                                    .remove("additional.paperTicket.fromToLastUsed")
                                    .apply();
                        }
                    }
                }

                if (newVersion >= 9 && oldVersion < 9) {
                    // Verify that the stored phone identifier can be decrypted and matches
                    String instanceName = null;
                    Cursor cursor = DatabaseHelper.query(db, "SELECT value from stbl WHERE key = ?", "phoneIdentifier");
                    try {
                        if (cursor.moveToFirst()) {
                            instanceName = ValueCipherV2.decrypt(cursor.getString(0), context);
                        }
                    } finally {
                        ((DbCursor) cursor).release();
                    }

                    // With no phoneIdentifier row, instanceName stays null and equals returns
                    // false, so the SecurityException fires as well; it rolls the transaction
                    // back, restores the old version number and ends in the failure path with
                    // message 82.
                    if (!ValueCipherV2.phoneIdentifier(context).equals(instanceName)) {
                        throw new SecurityException();
                    }

                    //Store a new key
                    KeyStorage.storeKey(context, ValueCipherV3.generateKey().getEncoded());

                    //Recrypt all tables
                    UpgradeCallback callback = upgradeCallback;
                    // The new key is stored just before this, so every re-encryption below runs
                    // after it; the calls mirror the version 5 step with TicketMigrationV9 in
                    // place of TicketMigrationV5.
                    ContentValues values = new ContentValues();

                    TicketMigrationV9.reencrypt(db, context, values, "payment_ref", "name", "ref_enc");
                    TicketMigrationV9.reencrypt(db, context, values, "stbl", "key", "value");
                    TicketMigrationV9.reencrypt(db, context, values, "log_action", "_id", "data");
                    TicketMigrationV9.reencrypt(db, context, values, "cache", "type_key", "string");
                    TicketMigrationV9.reencryptTickets(db, callback, context);

                    //Upgrade data in SharedPreferences
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    final SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Same per-key rule as the version 5 step, now from the version 2 to the
                    // version 3 cipher: a null result leaves the key, an exception removes it.
                    try {
                        String str = sharedPreferences.getString("startupTime", null);
                        String temp = ValueCipherV2.decrypt(str, context);
                        if (temp != null) {
                            edit.putString("startupTime", ValueCipherV3.encrypt(temp, context));
                        }
                    } catch (Exception e) {
                        edit.remove("startupTime");
                    }
                    try {
                        String str = sharedPreferences.getString("ss", null);
                        String temp = ValueCipherV2.decrypt(str, context);
                        if (temp != null) {
                            edit.putString("ss", ValueCipherV3.encrypt(temp, context));
                        }
                    } catch (Exception e) {
                        edit.remove("ss");
                    }
                    edit.apply();

                    //Re-encrypt the phone identifier in stbl
                    final ContentValues stblValue = new ContentValues(1);
                    // Runs after the stbl re-encryption above, so the phoneIdentifier row ends up
                    // holding the version 3 encryption of what CloudDeviceLoader.load returns;
                    // with no matching row the update changes nothing.
                    stblValue.put("value", ValueCipherV3.encrypt(CloudDeviceLoader.load(context), context));
                    db.update("stbl", stblValue, "key=?", new String[]{"phoneIdentifier"});

                    //Delete the legacy key file
                    context.getFileStreamPath("ek").delete();

                    //Add order_type to ticket_receipt
                    db.execSQL("ALTER TABLE ticket_receipt ADD COLUMN order_type INTEGER NOT NULL DEFAULT 0");
                }

                if (newVersion >= 10 && oldVersion < 10) {
                    // Migrate preferences
                    final SharedPreferences sp = context.getSharedPreferences("backup_preference", Context.MODE_MULTI_PROCESS);

                    // Reads TicketNotificationPref.Enabled from backup_preference, true when
                    // missing, and writes it to TicketNotificationAbove24Pref.Enabled; on an
                    // upgrade crossing both 8 and 10 this write replaces the one from the version
                    // 8 step, and it is the value the version 11 step reads.
                    final boolean notificationsEnabled = sp.getBoolean("TicketNotificationPref.Enabled", true);
                    sp.edit().putBoolean("TicketNotificationAbove24Pref.Enabled", notificationsEnabled).apply();

                    // Runs after the preference copy, on the open database inside the transaction.
                    TicketMigrationV3.upgradeToV10(db);
                }

                if (newVersion >= 11 && oldVersion < 11) {
                    // ALTER TABLE cache
                    // Add language column
                    db.execSQL("ALTER TABLE cache ADD COLUMN language TEXT");

                    // Delete the cached ip entry and the info page
                    db.execSQL("DELETE FROM cache WHERE type_key = 'ip'");
                    // File.delete returns false when info.html is absent and the result is
                    // ignored, so a missing file is not an error; the insert that follows stores
                    // expiration in seconds (12345678 ms gives "12345"), version 0, the current
                    // language and the group JSON encrypted with the version 3 cipher.
                    context.getFileStreamPath("info.html").delete();

                    // Add default ticket notification groups
                    db.execSQL("INSERT INTO cache (type_key, expiration, version, language, string) VALUES (?, ?, ?, ?, ?)", new String[] {
                            "tna",
                            String.valueOf(System.currentTimeMillis() / 1000L),
                            String.valueOf(0),
                            ConfigurationHelper.getLanguage(),
                            ValueCipherV3.encrypt(
                                "{" +
                                "\"Groups\":[" +
                                    "{" +
                                    "\"PtID\":[4,10]," +
                                    "\"Default\":1440," +
                                    "\"DefaultEnabled\":true," +
                                    "\"Minutes\":[0,15,60,1440]," +
                                    "\"Name\":\"30- og 7-dagersbilletter\"" +
                                    "}," +
                                    "{" +
                                    "\"PtID\":[11]," +
                                    "\"Default\":15," +
                                    "\"DefaultEnabled\":false," +
                                    "\"Minutes\":[0,15,60]," +
                                    "\"Name\":\"24-timersbillett\"" +
                                    "}," +
                                    "{" +
                                    "\"PtID\":[18,19]," +
                                    "\"Default\":5," +
                                    "\"DefaultEnabled\":false," +
                                    "\"Minutes\":[0,5,15]," +
                                    "\"Name\":\"Enkelt- og tilleggsbillett\"" +
                                    "}" +
                                "]" +
                                "}",
                                context)
                    });

                    // Move the old ticket notification preferences to notification rules
                    SharedPreferences sp = context.getSharedPreferences("backup_preference", Context.MODE_MULTI_PROCESS);

                    // Migrate preference for ticket group 4
                    if (sp.contains("TicketNotificationAbove24Pref.Enabled")) {
                        // Reached only when the Enabled key exists; a missing Minutes key gives 60
                        // * 24 * 1 = 1440, and the rule is built for ticket id 4 alone.
                        boolean isOn = sp.getBoolean("TicketNotificationAbove24Pref.Enabled", false);
                        int minutes = sp.getInt("TicketNotificationAbove24Pref.Minutes", 60 * 24 * 1);
                        NotificationRule rule = new NotificationRule("", new int[] {4}, new int[] {}, 0, false);

                        // Enabled is set before minutes, both against the same rule object.
                        NotificationSettings.setEnabled(context, isOn, rule);
                        NotificationSettings.setMinutes(context, minutes, rule);
                    }
                    // The old pair is removed whether or not the Enabled key existed.
                    sp.edit()
                        .remove("TicketNotificationAbove24Pref.Enabled")
                        .remove("TicketNotificationAbove24Pref.Minutes")
                        .apply();

                    // Migrate preference for ticket group 11
                    if (sp.contains("TicketNotification24Pref.Enabled")) {
                        // Same pattern for ticket id 11, with 60 minutes when Minutes is missing.
                        boolean isOn = sp.getBoolean("TicketNotification24Pref.Enabled", false);
                        int minutes = sp.getInt("TicketNotification24Pref.Minutes", 60);
                        NotificationRule rule = new NotificationRule("", new int[] {11}, new int[] {}, 0, false);

                        NotificationSettings.setEnabled(context, isOn, rule);
                        NotificationSettings.setMinutes(context, minutes, rule);
                    }
                    sp.edit()
                        .remove("TicketNotification24Pref.Enabled")
                        .remove("TicketNotification24Pref.Minutes")
                        .apply();

                    // Migrate preference for ticket group 18 and 19
                    if (sp.contains("TicketNotificationBelow24Pref.Enabled")) {
                        // Same pattern for ids 18 and 19 in one rule, with 5 minutes as the
                        // fallback.
                        boolean isOn = sp.getBoolean("TicketNotificationBelow24Pref.Enabled", false);
                        int minutes = sp.getInt("TicketNotificationBelow24Pref.Minutes", 5);
                        NotificationRule rule = new NotificationRule("", new int[] {18, 19}, new int[] {}, 0, false);

                        NotificationSettings.setEnabled(context, isOn, rule);
                        NotificationSettings.setMinutes(context, minutes, rule);
                    }
                    sp.edit()
                        .remove("TicketNotificationBelow24Pref.Enabled")
                        .remove("TicketNotificationBelow24Pref.Minutes")
                        .apply();

                    // Add pickup code tables
                    db.execSQL("CREATE TABLE IF NOT EXISTS pickup_code_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number_e164 TEXT KEY NOT NULL UNIQUE)");
                    // The receipt table requires pc_order_id and pickup_code, and its cancelled,
                    // reconstructed and picked_up timestamps start at 0.
                    db.execSQL("CREATE TABLE IF NOT EXISTS pickup_code_receipt (_id INTEGER PRIMARY KEY, pc_order_id INTEGER NOT NULL, pc_order_type INTEGER NOT NULL DEFAULT 0, " +
                            "pc_purchased TIMESTAMP, pc_displayName TEXT, " +
                            "pc_cancelled TIMESTAMP DEFAULT 0, pc_reconstructed TIMESTAMP DEFAULT 0, picked_up TIMESTAMP DEFAULT 0, " +
                            "pickup_code TEXT NOT NULL, pickup_url TEXT, recipient_e164 TEXT, pc_price REAL, pc_vat REAL, pc_payment_ref_name TEXT)");

                }

                //All done!
                db.setTransactionSuccessful();
                // Turns true only after the success mark, so any exception thrown earlier leaves
                // it false for the finally block.
                committed = true;
            } finally {
                // Without setTransactionSuccessful above, endTransaction rolls back, and the old
                // version is set back (the helper had already stored the new one), so the next
                // start runs the upgrade again. The database is closed before the steps below open
                // their own access.
                if (db != null) {
                    db.endTransaction();
                    if (!committed) {
                        db.setVersion(oldVersion);
                    }
                    db.close();
                }
            }

            // Runs on an upgrade across version 4, after the database changes are committed.
            if ((oldVersion < 4 && newVersion >= 4)) {
                LegacyCleaner.clean(context);
            }

            // Runs on an upgrade across version 5.
            if ((oldVersion < 5 && newVersion >= 5)) {
                // Like the step above, gated on the version range rather than run on every
                // upgrade.
                new TicketRepository(context).migrate();
            }

            // Runs on every upgrade whose database transaction committed, whatever the version
            // range.
            TicketRepository.update(context, true, true);

            // 81 is sent only when every step above has finished without an exception.
            bridge.send(MessageFactory.obtain(81));
        } catch (Exception e) {
            // Any exception from the database steps or the later ones lands here, after the
            // finally block has already rolled back and closed the database where it was opened.
            e.printStackTrace();
            new ErrorReporter(e, 5015).report(context);
            bridge.send(MessageFactory.obtain(82));
            // Both version numbers go into the failure report.
            ConnectivityChecker.reportUpgradeFailure(oldVersion, newVersion, context);
        }
    }

    /**
     * Start UpgradeDbService upgrading the database
     * @param context The context to use
     * @param oldVersion old version for upgrade
     * @param newVersion new version for upgrade
     */
    public static void start(final Context context, final int oldVersion, final int newVersion) {
        // Versions travel as int extras under the keys onHandleIntent reads back; a start issued
        // while an upgrade runs is queued by IntentService and handled afterwards.
        final Intent serviceIntent = new Intent(context, UpgradeDbService.class);
        serviceIntent.putExtra("oldVersion", oldVersion);
        serviceIntent.putExtra("newVersion", newVersion);
        context.startService(serviceIntent);
    }

    /**
     * Checks if UpgradeDbService is running.
     * @param context The context to use
     * @return true if database upgrade is running
     */
    public static boolean isRunning(final Context context) {
        boolean serviceRunning = false;
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the system returns, and the scan
        // stops at the first whose class name equals this class's full name.
        for (final ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (UpgradeDbService.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }

    /**
     * Checks if a database upgrade is occurring
     * @param context The context to use
     * @return true if database is busy, false otherwise.
     */
    public static boolean isUpgradeBusy(final Context context) {
        // Short-circuits: the helper is only built and asked when no running service was found.
        return isRunning(context) || new DatabaseHelper(context).isUpgrading();
    }
}
