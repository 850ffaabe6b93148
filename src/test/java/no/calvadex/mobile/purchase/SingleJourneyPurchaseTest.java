/*
 * Buys single-journey tickets under Robolectric against the server that StubServerRule and
 * TicketServerStub answer for. openMachine, pickStop and next run in that order and leave the
 * machine and confirm fields set; the payment helpers then act on confirm. Each purchase pays once
 * while the order is unpaid and checks with assertUnpaid that nothing was stored, then marks the
 * order paid and pays again until assertTicketShown finds the ticket. A card payment also goes
 * through the card page: it loads the page the WebView was given and follows the ok link found in
 * it. The last test checks the home list, the alarms armed when tickets are stored, and a sync run
 * that takes the server's start time.
 */
package no.calvadex.mobile.purchase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.PaymentInputActivity;
import no.calvadex.mobile.activity.PickPaymentActivity;
import no.calvadex.mobile.activity.TicketMachineSingleJourneyActivity;
import no.calvadex.mobile.activity.TicketStopPickerActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.api.ApiClient;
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

/**
 * Buying a single-journey ticket from the home screen's entry, paid by card or SMS;
 * the bought tickets listed and synced.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleJourneyPurchaseTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets its own rule instance.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private TicketService service;
    /**
     * Set by openMachine and read by pickStop and next, so openMachine must run first.
     */
    private TicketMachineSingleJourneyActivity machine;
    /**
     * Set by next; the payment helpers and assertTicketShown read it.
     */
    private ConfirmTicketActivity confirm;

    @Before
    public void bindTicketService() {
        // Runs before each test; every pay call and the start-date command go through this service
        // instance.
        service = StubServerRule.serveBinds(TicketService.class);
    }

    /** Home -> single ticket, in zone or from/to mode, prices shown. */
    private void openMachine(boolean fromTo) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_product_single_journey).performClick();
        // Builds the single-journey screen from the intent the home click recorded.
        machine = StubServerRule.start(shadowOf(main).getNextStartedActivity(), TicketMachineSingleJourneyActivity.class);
        StubServerRule.answerDetection(machine);
        // Chooses the mode tab; detection is answered first so the screen does not wait on it.
        machine.findViewById(fromTo ? R.id.travelFromToTabTxt : R.id.travelZonesTabTxt).performClick();
        // The price text only becomes visible once prices have loaded, so later steps see a priced
        // screen.
        StubServerRule.idleUntil(() -> machine.findViewById(R.id.ticketPriceTxt).getVisibility() == View.VISIBLE);
    }

    /** Picks the server's stop at the position through the stop picker the panel opens. */
    private void pickStop(int panel, int position) {
        machine.findViewById(panel).performClick();
        // Keeps the request intent so receiveResult can match it to this request.
        ShadowActivity.IntentForResult pick = shadowOf(machine).getNextStartedActivityForResult();
        TicketStopPickerActivity picker = StubServerRule.start(pick.intent, TicketStopPickerActivity.class);
        ListView stops = picker.findViewById(R.id.stop_picker_list);
        StubServerRule.idleUntil(() -> stops.getAdapter() != null);
        // The position indexes the stop list in the order the server sent it.
        shadowOf(stops).performItemClick(position);
        // The result is always reported as RESULT_OK, together with the picker's result intent.
        shadowOf(machine).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private void next() {
        View next = machine.findViewById(R.id.nextBtn);
        // Next turns on only once the choice is valid and priced, so the click waits for that.
        StubServerRule.idleUntil(next::isEnabled);
        next.performClick();
        confirm = StubServerRule.start(shadowOf(machine).getNextStartedActivity(), ConfirmTicketActivity.class);
        // The pay button is enabled only after the confirm screen has loaded the order.
        StubServerRule.idleUntil(confirm.findViewById(R.id.pay_btn)::isEnabled);
    }

    private String paymentRowText() {
        ArrayList<View> texts = new ArrayList<>();
        // Looks for views inside the row that carry the pick-payment title, to check that the row
        // is labelled exactly once.
        confirm.findViewById(R.id.payment_method_row).findViewsWithText(texts,
                confirm.getString(R.string.title_pick_payment), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());
        // The row's value text: the chosen method, or the choose-payment prompt.
        return ((TextView) confirm.findViewById(R.id.payment_method_row).findViewById(R.id.row_value_txt)).getText().toString();
    }

    /** The payment row opens Pick payment; returns it once its saved methods are listed. */
    private PickPaymentActivity openPickPayment(ShadowActivity.IntentForResult[] request, int saved) {
        // The request array works as an out-parameter, so the caller can pass the same request
        // back in receiveResult.
        confirm.findViewById(R.id.payment_method_row).performClick();
        request[0] = shadowOf(confirm).getNextStartedActivityForResult();
        PickPaymentActivity pick = StubServerRule.start(request[0].intent, PickPaymentActivity.class);
        // The content group becomes visible only once the saved methods have loaded.
        StubServerRule.idleUntil(() -> pick.findViewById(R.id.content_grp).getVisibility() == View.VISIBLE);
        // Each saved payment method is one child of the payment group.
        assertEquals(saved, ((ViewGroup) pick.findViewById(R.id.payment_grp)).getChildCount());
        return pick;
    }

    /** The card page the unpaid order opens: served by the stand-in; its ok link goes back to confirm. */
    private void payOnCardPage() throws Exception {
        ShadowActivity.IntentForResult page = shadowOf(confirm).getNextStartedActivityForResult();
        PaymentInputActivity card = StubServerRule.start(page.intent, PaymentInputActivity.class);
        WebView web = card.findViewById(R.id.webView);
        // The card page shows the order through the URL last loaded into its WebView.
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must end with the order path for the server's most recent order.
        assertTrue(url, url.endsWith("/payment/order?orderId=" + TicketServerStub.lastOrderId()));
        String html;
        // Fetches the same page over HTTP to read the link that the page offers.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // (?s) lets .* span newlines; the greedy leading .* captures the last ok link in the page,
        // and if none matches, replaceAll returns the whole HTML unchanged.
        String ok = html.replaceAll("(?s).*href=\"(https://ok\\.payment\\.example/[^\"]*)\".*", "$1");
        // The WebViewClient returns true, so it handles the ok link itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ok));
        // Hands the card page's result back to the confirm screen.
        shadowOf(confirm).receiveResult(page.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // Waits for the confirm screen to handle the payment answer, passing the intent that is
        // next to start, if any, without consuming it.
        StubServerRule.awaitAnswer(confirm, service, shadowOf(confirm).peekNextStartedActivity());
    }

    /** Billing answers unpaid: the server's answer is shown and nothing more is stored. */
    private void assertUnpaid(int stored) {
        // The server's unpaid answer is shown in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The stored count stays at the number of tickets bought before this attempt.
        assertEquals(stored, new TicketRepository(app).loadTickets().size());
        ShadowDialog.getLatestDialog().dismiss();
        // Reset so a later getLatestDialog does not return this dismissed dialog.
        ShadowDialog.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ticket screen opened after payment shows the product as sold, its zones and travellers. */
    private SingleJourneyTicket assertTicketShown() {
        // Builds the ticket screen from the intent that the confirm screen started after payment.
        Activity shown = StubServerRule.start(shadowOf(confirm).getNextStartedActivity(), ViewTicketActivity.class);
        java.util.List<AbstractTicket> tickets = new TicketRepository(app).loadTickets();
        // Takes the last ticket in the loaded list as the one just bought.
        SingleJourneyTicket stored = (SingleJourneyTicket) tickets.get(tickets.size() - 1);
        assertEquals("Enkeltbillett", text(shown, R.id.ticket_name_txt));
        // The zone text is built from the stored ticket's own zone count.
        assertEquals(shown.getString(R.string.tv_zones, stored.numberOfZones), text(shown, R.id.ticket_zones_txt));
        // One adult and no children.
        assertEquals(shown.getString(R.string.tv_travelers, 1, 0), text(shown, R.id.ticket_travelers_txt));
        return stored;
    }

    @Test
    public void zoneTicketByNewCardThatIsSavedAndListed() throws Exception {
        openMachine(false);
        // In zone mode, picks the first stop from the server's list as the start.
        pickStop(R.id.travelFromZonePnlGrp, 0);
        next();
        // Before any payment method is chosen, the row shows the choose-payment prompt.
        assertEquals(confirm.getString(R.string.choose_payment), paymentRowText());
        StubServerRule.choosePayment(confirm, "Betalingskort", true);
        assertEquals("Betalingskort", paymentRowText());

        StubServerRule.pay(confirm, service);
        // A card payment opens the card page before the unpaid answer arrives.
        payOnCardPage();
        // Nothing is stored yet.
        assertUnpaid(0);

        // Once paid (the test's own call), pay goes through the card page again to the ticket.
        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        StubServerRule.pay(confirm, service);
        payOnCardPage();
        // A zone-mode ticket with one start stop and the default count covers one zone.
        assertEquals(1, assertTicketShown().numberOfZones);

        // The new card was kept: Pick payment lists it, and picking it shows it on the row.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Exactly one saved method is expected: the card from the purchase above.
        PickPaymentActivity pick = openPickPayment(request, 1);
        // Picks the row labelled with the card name in the payment group.
        StubServerRule.rowNamed(pick.findViewById(R.id.payment_grp), "Betalingskort").performClick();
        shadowOf(confirm).receiveResult(request[0].intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("Betalingskort", paymentRowText());
    }

    @Test
    public void fromToTicketBySms() throws Exception {
        openMachine(true);
        pickStop(R.id.travelFromPnlGrp, 0);
        // Position 2 in the to-picker's list gives the destination named in the comment below.
        pickStop(R.id.travelToPnlGrp, 2);
        next();
        StubServerRule.choosePayment(confirm, "SMS", false);
        assertEquals("SMS", paymentRowText());

        // SMS gets its answer from the pay call itself.
        StubServerRule.pay(confirm, service); // no card page for SMS
        assertUnpaid(0);

        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        StubServerRule.pay(confirm, service);
        SingleJourneyTicket stored = assertTicketShown();
        assertEquals(2, stored.numberOfZones); // Sentrum (zone 1) to Nordby (zone 2)

        // A start date set through the service reaches the order and the stored ticket.
        JSONObject order = new JSONObject().put("orderId", stored.id);
        // One hour ahead: 3,600,000 ms.
        long start = System.currentTimeMillis() + 3_600_000L;
        // Calls onStartCommand directly on the bound service with the start-date intent, flags 0
        // and start id 1.
        service.onStartCommand(TicketService.createStartDateIntent(app, getClass().getName(), stored, start), 0, 1);
        // Waits until the stored ticket's validFrom is the requested start; this ticket is the
        // only stored one.
        StubServerRule.idleUntil(() -> new TicketRepository(app).loadTickets().get(0).validFrom == start);
        // The server's order records the same start time.
        assertEquals(start, ApiClient.call(app, "Order/Status", order).getLong("startTime"));
    }

    @Test
    public void boughtTicketsAreListedByNameArmTheirAlarmsAndTheSyncAlarmUpdatesThem() throws Exception {
        // The user turned the single tickets' notifications on (the server's group 18 is off by default).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TicketNotification.18.Enabled", true).commit();
        // Two purchases in a row; on the k-th, assertUnpaid(k) expects the k tickets from earlier
        // rounds still stored and no more.
        for (int k = 0; k < 2; k++) {
            openMachine(false);
            pickStop(R.id.travelFromZonePnlGrp, 0);
            next();
            StubServerRule.choosePayment(confirm, "SMS", false);
            StubServerRule.pay(confirm, service);
            assertUnpaid(k);
            TicketServerStub.markPaid(TicketServerStub.lastOrderId());
            StubServerRule.pay(confirm, service);
            assertTicketShown();
        }
        // A fresh home screen lists the stored tickets by product name.
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Enkeltbillett", list.getAdapter().getItem(0));
        assertEquals("Enkeltbillett", list.getAdapter().getItem(1));

        // Storing them armed the sync alarm and one expiry-notification alarm per ticket.
        PendingIntent sync = null;
        Set<Long> notified = new HashSet<>();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sorts each scheduled alarm by the component its saved intent targets: the sync service
        // or the notification receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            if (TicketSyncService.class.getName().equals(fires.getComponent().getClassName())) {
                sync = alarm.operation;
            } else if (TicketNotificationAlarmReceiver.class.getName().equals(fires.getComponent().getClassName())) {
                // A set of ticket ids, so two entries prove one alarm for each of two different
                // tickets.
                notified.add(AbstractTicket.fromBundle(fires.getBundleExtra("AbstractTicket")).id);
            }
        }
        assertNotNull(sync);
        assertEquals(2, notified.size());

        // The server moves a ticket's start: the sync alarm fires and stores the server's start time.
        TicketRepository tickets = new TicketRepository(app);
        AbstractTicket first = tickets.loadTickets().get(0);
        // One hour after the stored start.
        long serverStart = first.validFrom + 3600 * 1000L;
        // Moves the ticket's start on the server only.
        ApiClient.call(app, "Ticket/StartDate", new JSONObject()
                .put("ticketUrl", first.details.url).put("startDate", serverStart));
        // The local copy still has the old start until a sync runs.
        assertEquals(serverStart - 3600 * 1000L, tickets.loadTickets().get(0).validFrom);
        // Turns on the master sync setting before the sync runs.
        ContentResolver.setMasterSyncAutomatically(true);
        // A sticky battery broadcast that reports AC charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED) // on the charger: the sync runs now
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_AC));
        // Starts the sync service with the intent saved in the sync alarm, as if the alarm had
        // fired.
        Robolectric.buildService(TicketSyncService.class, shadowOf(sync).getSavedIntent()).create().startCommand(0, 1);
        // Waits for the sync to write its last-sync time, which reads 0 until then.
        StubServerRule.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app)
                .getLong("TicketRepository.lastSync", 0) > 0);
        // After the sync, the stored ticket carries the server's new start.
        assertEquals(serverStart, tickets.loadTickets().get(0).validFrom);
    }
}
