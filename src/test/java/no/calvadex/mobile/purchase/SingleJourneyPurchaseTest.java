package no.calvadex.mobile.purchase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TicketMachineSingleJourneyActivity;
import no.calvadex.mobile.activity.TicketStopPickerActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.broadcastreceiver.TicketNotificationAlarmReceiver;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.service.TicketSyncService;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: buying a single-journey ticket from the home screen's entry; J2, J15: the bought tickets listed and synced. */
@RunWith(RobolectricTestRunner.class)
public class SingleJourneyPurchaseTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private TicketService service;

    @Before
    public void bindTicketService() {
        service = StubServerRule.serveBinds(TicketService.class);
    }

    /** Home -> Single ticket -> the first stop's zone -> Next: the confirm screen, Pay enabled. */
    private static ConfirmTicketActivity confirmScreen(MainActivity main) {
        main.findViewById(R.id.main_product_single_journey).performClick();
        TicketMachineSingleJourneyActivity machine = StubServerRule.start(shadowOf(main).getNextStartedActivity(),
                TicketMachineSingleJourneyActivity.class);
        machine.findViewById(R.id.travelZonesTabTxt).performClick();
        View next = machine.findViewById(R.id.nextBtn);
        StubServerRule.idleUntil(() -> machine.findViewById(R.id.ticketPriceTxt).getVisibility() == View.VISIBLE);

        // From zone: picked from the server's stops.
        machine.findViewById(R.id.travelFromZonePnlGrp).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(machine).getNextStartedActivityForResult();
        TicketStopPickerActivity picker = StubServerRule.start(pick.intent, TicketStopPickerActivity.class);
        ListView stops = picker.findViewById(R.id.stop_picker_list);
        StubServerRule.idleUntil(() -> stops.getAdapter() != null);
        shadowOf(stops).performItemClick(0);
        shadowOf(machine).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(next.isEnabled());

        next.performClick();
        ConfirmTicketActivity confirm = StubServerRule.start(shadowOf(machine).getNextStartedActivity(), ConfirmTicketActivity.class);
        StubServerRule.idleUntil(confirm.findViewById(R.id.g3b_pay_btn)::isEnabled);
        return confirm;
    }

    /**
     * Pay: billing answers unpaid, so the app shows the server's answer and stores nothing. Once
     * paid (the test's own call), pay again fetches the pending order's ticket: returns the ticket
     * screen it opens.
     */
    private Intent pay(ConfirmTicketActivity confirm) {
        View pay = confirm.findViewById(R.id.g3b_pay_btn);
        int stored = new TicketRepository(app).loadTickets().size();
        Dialog before = ShadowDialog.getLatestDialog();
        pay.performClick();
        StubServerRule.runServiceCommands(service);
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals(stored, new TicketRepository(app).loadTickets().size());

        ShadowDialog.getLatestDialog().dismiss();
        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        pay.performClick();
        StubServerRule.runServiceCommands(service);
        Intent[] shown = new Intent[1];
        StubServerRule.idleUntil(() -> (shown[0] = shadowOf(confirm).getNextStartedActivity()) != null
                && shown[0].getComponent().getClassName().equals(ViewTicketActivity.class.getName()));
        return shown[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeEntryToStoredTicket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity shown = StubServerRule.start(pay(confirmScreen(main)), ViewTicketActivity.class);
        AbstractTicket stored = new TicketRepository(app).loadTickets().get(0);
        assertTrue(stored instanceof SingleJourneyTicket);
        assertEquals(1, ((SingleJourneyTicket) stored).numberOfZones);
        // The ticket screen shows the product as the server sold it, its zones and travellers.
        assertEquals("Enkeltbillett", text(shown, R.id.ticket_name_txt));
        assertEquals(shown.getString(R.string.tv_zones, 1), text(shown, R.id.ticket_zones_txt));
        assertEquals(shown.getString(R.string.tv_travelers, 1, 0), text(shown, R.id.ticket_travelers_txt));
    }

    @Test
    public void boughtTicketsAreListedByNameArmTheirAlarmsAndTheSyncAlarmUpdatesThem() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        pay(confirmScreen(home.get()));
        pay(confirmScreen(home.get()));
        home.pause().resume();
        ListView list = home.get().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Enkeltbillett", list.getAdapter().getItem(0));
        assertEquals("Enkeltbillett", list.getAdapter().getItem(1));

        // Storing them armed the sync alarm and one expiry-notification alarm per ticket.
        PendingIntent sync = null;
        Set<Long> notified = new HashSet<>();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            if (TicketSyncService.class.getName().equals(fires.getComponent().getClassName())) {
                sync = alarm.operation;
            } else if (TicketNotificationAlarmReceiver.class.getName().equals(fires.getComponent().getClassName())) {
                notified.add(AbstractTicket.fromBundle(fires.getBundleExtra("AbstractTicket")).id);
            }
        }
        assertNotNull(sync);
        assertEquals(2, notified.size());

        // The stored copy of a ticket differs from the server's (its start moved there): the sync
        // alarm fires and stores the server's start time.
        TicketRepository tickets = new TicketRepository(app);
        AbstractTicket first = tickets.loadTickets().get(0);
        long serverStart = first.validFrom;
        first.validFrom = serverStart - 3600 * 1000L;
        tickets.save(first);
        ContentResolver.setMasterSyncAutomatically(true);
        Robolectric.buildService(TicketSyncService.class, shadowOf(sync).getSavedIntent()).create().startCommand(0, 1);
        StubServerRule.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("TicketRepository.lastSync", 0) > 0);
        assertEquals(serverStart, tickets.loadTickets().get(0).validFrom);
    }
}
