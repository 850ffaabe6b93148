/*
 * Drives GcmMessageListenerService and GcmInstanceIDListenerService under Robolectric and checks
 * their effects: maintenance state, stored tickets, the main ticket list, how the manifest
 * resolves the push actions, and the token TicketServerStub holds. The push helper builds each
 * message as an intent carrying a "from" extra and one data entry, then creates the service and
 * runs one start command. Server-side state is set up through ApiClient calls and
 * TicketServerStub, which marks orders paid, stores a backup or reads back a token. Outcomes that
 * arrive later are awaited with conditions passed to StubServerRule.idleUntil rather than asserted
 * at once.
 */
package no.calvadex.mobile.background;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.app.sync.MaintenanceManager;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.service.GcmInstanceIDListenerService;
import no.calvadex.mobile.service.GcmMessageListenerService;
import no.calvadex.mobile.storage.prefs.PreferenceReader;
import no.calvadex.mobile.util.ValueCipherV2;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Push messages (maintenance on/off, ticket refresh, a ticket restored elsewhere), their manifest actions and the push token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * JUnit makes a new test instance for each method, so every test reads the application
     * Robolectric set up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends one push with a single data entry, marked as coming from "server"; startCommand passes
     * flags 0 and start id 1.
     */
    private void push(String key, String value) {
        Intent intent = new Intent(app, GcmMessageListenerService.class).putExtra("from", "server").putExtra(key, value);
        Robolectric.buildService(GcmMessageListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void maintenancePushStartsAndTimeoutZeroCancels() throws Exception {
        // RetryAfter is in epoch seconds, ten minutes ahead; for example 1,000,000,000 s now gives
        // 1,000,000,600.
        long retryAfter = System.currentTimeMillis() / 1000 + 600;
        // The CloudKeyValues extra is a JSON array holding one
        // {"Key":"RetryAfter","Value":"<seconds>"} object, with the value sent as a string.
        push("CloudKeyValues", new JSONArray().put(new JSONObject().put("Key", "RetryAfter")
                .put("Value", String.valueOf(retryAfter))).toString());
        StubServerRule.idleUntil(() -> MaintenanceManager.isActive(app));

        // A positive timeout must leave maintenance on; the short sleep gives the service time to
        // act, so a wrongful switch-off would show in the assertion.
        push("maintenanceStatus", "{\"timeout\":5}");
        Thread.sleep(300);
        assertTrue(MaintenanceManager.isActive(app));
        // A timeout of 0 is the message expected to end maintenance.
        push("maintenanceStatus", "{\"timeout\":0}");
        StubServerRule.idleUntil(() -> !MaintenanceManager.isActive(app));
    }

    @Test
    public void refreshPushUpdatesTheNamedStoredTickets() throws Exception {
        // A season order for product 10 with 2 zones; its orderId is used as the stored ticket's
        // id.
        long id = ApiClient.call(app, "Order/Add", new JSONObject().put("kind", "season")
                .put("productId", 10).put("zones", 2).put("travelers", new JSONObject())).getLong("orderId");
        TicketServerStub.markPaid(id);
        TicketRepository store = new TicketRepository(app);
        // The stored copy has only kind, id and travelers, so validTo starts unset and only the
        // refresh can fill it in.
        store.save(AbstractTicket.fromJson(new JSONObject().put("kind", "season").put("id", id)
                .put("travelers", new JSONObject())));
        // The id list is ";"-separated, here with a trailing separator, for example "42;"; the
        // later test sends a bare id.
        push("refreshTicketIds", id + ";");
        StubServerRule.idleUntil(() -> store.loadTickets().get(0).validTo > 0);
    }

    @Test
    public void refreshOfATicketRestoredOntoAnotherInstallTakesItOffTheTicketList() throws Exception {
        long id = ApiClient.call(app, "Order/Add", new JSONObject().put("kind", "season")
                .put("productId", 10).put("zones", 2).put("travelers", new JSONObject())).getLong("orderId");
        TicketServerStub.markPaid(id);
        // The install is named "PHONE1" before the ticket is saved, so it matches the backup name
        // used below; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceReader.INSTANCE_NAME_KEY, "PHONE1").commit();
        new TicketRepository(app).save(AbstractTicket.fromJson(new JSONObject().put("kind", "season").put("id", id)
                .put("travelers", new JSONObject())));
        // setup runs the activity through create, start and resume, so the list must already show
        // the one saved ticket before any push.
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The backup is stored under this install's name and password and holds the same ticket
        // id.
        TicketServerStub.storeBackup("PHONE1", "pw", "[{\"kind\":\"season\",\"id\":" + id + "}]");
        // another install restores this one's backup
        ApiClient.call(app, "Order/ReconstructApp", new JSONObject().put("instanceName", "PHONE1").put("password", "pw"));
        // Here the refresh carries the id with no separator.
        push("refreshTicketIds", String.valueOf(id));
        // Passes only once the refresh has removed the restored ticket from the list's adapter.
        StubServerRule.idleUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void pushActionsResolveToTheirServices() {
        // setPackage limits resolution to this app's own manifest, so each action must map to the
        // named service class.
        PackageManager pm = app.getPackageManager();
        assertEquals(GcmMessageListenerService.class.getName(), pm.resolveService(new Intent(
                "com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()), 0).serviceInfo.name);
        assertEquals(GcmInstanceIDListenerService.class.getName(), pm.resolveService(new Intent(
                "com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName()), 0).serviceInfo.name);
    }

    @Test
    public void tokenRefreshRegistersWithTheServer() {
        // The device identifier is read first because pushToken is looked up by it after the
        // service runs.
        String device = ValueCipherV2.phoneIdentifier(app);
        // The token refresh service is started without an intent.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
        // Passes once the stub server holds a non-null token for this device.
        StubServerRule.idleUntil(() -> TicketServerStub.pushToken(device) != null);
    }
}
