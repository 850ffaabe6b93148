/*
 * Tests TicketSyncService under different battery, connectivity and server-maintenance conditions,
 * and the receivers that start it again later. setUp puts a paid season order on the server and
 * saves a matching local ticket with no validity, so a completed sync shows as validTo being
 * filled in and the "TicketRepository.lastSync" preference being set. battery fakes the sticky
 * battery state, and startSync runs one start command. The syncWhenPowerConnected and
 * syncWhenOnline flags, read and written through Prefs, record a sync that was put off. The power
 * and connectivity broadcasts are expected to clear those flags and start the service again.
 */
package no.calvadex.mobile.background;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.service.TicketSyncService;
import no.calvadex.mobile.common.helpers.Prefs;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background ticket sync, and the receivers that restart a sync put off. */
@RunWith(RobolectricTestRunner.class)
public class TicketSyncTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private Application app;
    private long ticketId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Turns on the global auto-sync setting for every test.
        ContentResolver.setMasterSyncAutomatically(true);
        // A paid 7-day ticket on the server, stored in the app before it got its validity.
        ticketId = ApiClient.call(app, "Order/Add", new JSONObject()
                .put("kind", "season").put("productId", 4).put("zones", 1).put("travelers", new JSONObject()))
                .getLong("orderId");
        // Marks the order paid on the server, so a sync has real validity to fetch.
        TicketServerStub.markPaid(ticketId);
        // The stored ticket carries details.url as "Ticket/<id>", for example "Ticket/42".
        new TicketRepository(app).save(AbstractTicket.fromJson(new JSONObject().put("kind", "season")
                .put("id", ticketId).put("travelers", new JSONObject())
                .put("details", new JSONObject().put("url", "Ticket/" + ticketId))));
    }

    @After
    public void tearDown() {
        // Puts maintenance back to 0 after each test, undoing setMaintenance(600) in the
        // maintenance test.
        TicketServerStub.setMaintenance(0);
    }

    /**
     * EXTRA_PLUGGED is AC power when charging and 0 (unplugged) otherwise; the scale is 100, so
     * level is a percentage, for example 5 means 5%.
     */
    private void battery(boolean charging, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Runs one start command with flags 0 and start id 1.
     */
    private void startSync() {
        Robolectric.buildService(TicketSyncService.class).create().startCommand(0, 1);
    }

    @Test
    public void syncWhileChargingRefreshesStoredTickets() throws Exception {
        battery(true, 50);
        startSync();
        // A positive lastSync marks a completed sync.
        StubServerRule.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("TicketRepository.lastSync", 0) > 0);
        AbstractTicket ticket = new TicketRepository(app).loadTickets().get(0);
        assertEquals(ticketId, ticket.id);
        // validTo greater than validFrom shows the server's validity was written into the stored
        // ticket.
        assertTrue(ticket.validTo > ticket.validFrom);
        // A sync that ran leaves no request pending for when power is connected.
        assertFalse(Prefs.getBoolean(TicketSyncService.TicketSyncPref.syncWhenPowerConnected, app, false));
    }

    @Test
    public void onBatteryWaitsForPowerAndPowerConnectedRestartsSync() {
        // On battery, both a high and a low level must put the sync off; the flag is reset each
        // round so each assertion checks that round alone.
        for (int level : new int[] {80, 5}) { // a good level, then a low one
            Prefs.putBoolean(TicketSyncService.TicketSyncPref.syncWhenPowerConnected, false, app);
            battery(false, level);
            startSync();
            assertTrue(Prefs.getBoolean(TicketSyncService.TicketSyncPref.syncWhenPowerConnected, app, false));
        }
        // validTo is still 0, so no sync reached the server.
        assertEquals(0, new TicketRepository(app).loadTickets().get(0).validTo);

        // The flag being cleared shows the power-connected receiver acted; the next assertion
        // checks that it started the sync service.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        StubServerRule.idleUntil(() -> !Prefs.getBoolean(
                TicketSyncService.TicketSyncPref.syncWhenPowerConnected, app, false));
        assertEquals(TicketSyncService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backOnlineRestartsOnlyARequestedSync() {
        // With no syncWhenOnline request, a connectivity change must start nothing; idling the
        // main looper delivers the queued broadcast.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Once a sync is requested for when online, the same broadcast starts the service and
        // clears the flag.
        Prefs.putBoolean(TicketSyncService.TicketSyncPref.syncWhenOnline, true, app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(TicketSyncService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(Prefs.getBoolean(TicketSyncService.TicketSyncPref.syncWhenOnline, app, false));
    }

    @Test
    public void serverInMaintenanceReschedulesSyncAnHourLater() {
        battery(true, 50);
        // The stub server is put into maintenance so the sync cannot complete.
        TicketServerStub.setMaintenance(600);
        // The time is taken before starting, so the alarm's lower bound is this time plus
        // INTERVAL_HOUR (3,600,000 ms).
        long before = System.currentTimeMillis();
        startSync();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        StubServerRule.idleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        long at = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        // For example, before = 1,000,000 needs an alarm at 4,600,000 ms or later.
        assertTrue(at >= before + AlarmManager.INTERVAL_HOUR);
        // lastSync stays 0: no sync completed during maintenance.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("TicketRepository.lastSync", 0));
    }
}
