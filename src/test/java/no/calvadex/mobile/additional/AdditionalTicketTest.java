/*
 * Robolectric tests that drive the additional-ticket screens against the stub server. They cover
 * the path from home through the route screen, the associate list or the paper-ticket description,
 * the traveller counts, and confirm and pay. Screens are chained by taking each started intent
 * with next() and building the matching activity with start(). Stop answers are fed back as
 * activity results by pickStop and answerStop. TicketService is bound once per test so that the
 * confirm screen and StubServerRule.pay use the same instance. The assertions check shown prices,
 * the order fields at the server, the stored tickets, and the guards for a single zone, a missing
 * ticket and an expired parent.
 */
package no.calvadex.mobile.additional;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.DetectStopActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketAssociateActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketDescPaperActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketRouteActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketTravelersActivity;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.FlexibleTicket;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.model.TicketCounts;
import no.calvadex.mobile.model.stop.SavedStopPoint;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.util.PriceFormatter;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdditionalTicketTest {
    /**
     * JUnit applies this rule around every test; its static helpers (idleUntil, answerDetection,
     * choosePayment, pay) run the screens against the stub server.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built fresh before each test and handed to StubServerRule.pay, so the payment runs on the
     * same instance the app binds to.
     */
    private TicketService service;

    /** Sets the device's location, runs the stop detection the way the screen starts it and hands the answer back. */
    static void pickStop(Activity screen, int viewId, double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow location manager returns this fix as the last known GPS location, which the
        // detection screen then finds.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        screen.findViewById(viewId).performClick();
        // The click must have started DetectStopActivity for a result; taking the intent removes
        // it from the screen's started list.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DetectStopActivity.class.getName(), request.getComponent().getClassName());
        Activity detect = Robolectric.buildActivity(DetectStopActivity.class, request).setup().get();
        // The detection screen finishes once it has set its result, so this waits for a stop to be
        // found.
        StubServerRule.idleUntil(detect::isFinishing);
        // Drops any other starts recorded on the screen, so a later next() sees only what the
        // screen starts after this stop.
        shadowOf(screen).clearNextStartedActivities();
        // Delivers the detection screen's own result code and intent to the request, as
        // onActivityResult would see them.
        shadowOf(screen).receiveResult(request, shadowOf(detect).getResultCode(), shadowOf(detect).getResultIntent());
    }

    static Intent next(Activity a) {
        // A one-element array lets the lambda store the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Polls through idleUntil until the screen has started an activity; each poll also takes
        // that intent off the shadow's queue.
        StubServerRule.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails at once if the screen navigated somewhere other than the expected class; setup()
        // then runs the full create, start and resume sequence.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Before
    public void bindTicketService() {
        service = Robolectric.buildService(TicketService.class).create().get();
        // Any bindService call for this component in the app now receives this service's binder,
        // so the screens talk to the test's instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TicketService.class), service.onBind(null));
    }

    /** A paid single-journey order at the server, stored as this device's ticket, valid for an hour. */
    private SingleJourneyTicket existingTicket() throws Exception {
        SingleJourneyTicket owned = new SingleJourneyTicket();
        // Product 18, one zone, two adults; the order id returned by the stub becomes the ticket
        // id that additional tickets later name as their parent.
        owned.id = ApiClient.call(app, "Order/Add", new JSONObject().put("productId", 18)
                .put("zones", 1).put("adults", 2)).getLong("orderId");
        TicketServerStub.markPaid(owned.id);
        // Starting the validity a minute in the past makes the ticket already valid, and 3600000
        // ms leaves it valid for another 59 minutes.
        owned.validFrom = System.currentTimeMillis() - 60000;
        owned.validTo = owned.validFrom + 3600000;
        owned.travelers = new TicketCounts(2, 0);
        // Saved in the repository so the associate list shows it as a ticket to extend.
        new TicketRepository(app).save(owned);
        return owned;
    }

    /** From the home entry through the route screen (three zones) to the associate list. */
    private Activity associateScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_product_additional).performClick();
        Activity route = start(next(home), TicketMachineAdditionalTicketRouteActivity.class);
        StubServerRule.answerDetection(route);
        pickStop(route, R.id.travelFromPnlGrp, 59.910, 10.750);
        pickStop(route, R.id.travelToPnlGrp, 60.000, 10.800);
        // Next turns on only after both stops have been handled and the route has loaded.
        StubServerRule.idleUntil(() -> route.findViewById(R.id.nextBtn).isEnabled());
        route.findViewById(R.id.nextBtn).performClick();

        Activity associate = start(next(route), TicketMachineAdditionalTicketAssociateActivity.class);
        ListView list = associate.findViewById(android.R.id.list);
        // Waits until the list holds more than one row, so callers can click row 0 and the
        // paper-ticket panel.
        StubServerRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return associate;
    }

    @Test
    public void buysAdditionalTicketForExistingTicket() throws Exception {
        SingleJourneyTicket owned = existingTicket();
        Activity associate = associateScreen();
        // Row 0 is the ticket from existingTicket; the final assertion checks that the bought
        // ticket names it as its parent.
        shadowOf((ListView) associate.findViewById(android.R.id.list)).performItemClick(0);

        Activity travelers = start(next(associate), TicketMachineAdditionalTicketTravelersActivity.class);
        StubServerRule.idleUntil(() -> travelers.findViewById(R.id.nextBtn).isEnabled());
        // The adult count is expected to start at its upper limit, with increase off; after one
        // decrease it can be raised again.
        assertFalse(travelers.findViewById(R.id.increaseAdultsBtn).isEnabled());
        travelers.findViewById(R.id.decreaseAdultsBtn).performClick();
        assertTrue(travelers.findViewById(R.id.increaseAdultsBtn).isEnabled());
        // 0.5 × (39 + 2 × 22) = 0.5 × 83 = 41.5 for the one adult left after the decrease.
        double price = 0.5 * (39 + 2 * 22); // one adult, three zones, additional-ticket prices
        assertEquals(PriceFormatter.format(price, travelers), shown(travelers, R.id.ticketPriceTxt));
        travelers.findViewById(R.id.nextBtn).performClick();

        ConfirmTicketActivity confirm = start(next(travelers), ConfirmTicketActivity.class);
        View pay = confirm.findViewById(R.id.pay_btn);
        StubServerRule.idleUntil(pay::isEnabled);
        assertEquals(app.getString(R.string.tv_price, price), shown(confirm, R.id.ticket_price_txt));
        StubServerRule.choosePayment(confirm, "SMS", false);
        StubServerRule.pay(confirm, service);
        // The first pay places the order while it is still unpaid at the stub, so only the parent
        // ticket is stored so far.
        assertEquals(1, new TicketRepository(app).loadTickets().size());
        ShadowDialog.getLatestDialog().dismiss();
        JSONObject order = ApiClient.call(app, "Order/Status",
                new JSONObject().put("orderId", TicketServerStub.lastOrderId()));
        // The server order uses product 19, not the parent's 18, with the three zones of the route
        // and the price shown.
        assertEquals(19, order.getInt("productId"));
        assertEquals(3, order.getInt("zones"));
        assertEquals(price, order.getDouble("price"), 0.001);
        // Once the stub marks the order paid, a second pay stores the ticket; the wait covers the
        // asynchronous save.
        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        StubServerRule.pay(confirm, service);
        StubServerRule.idleUntil(() -> new TicketRepository(app).loadTickets().size() == 2);
        // Index 1 is the newly bought ticket, after the parent saved first.
        AdditionalTicket bought = (AdditionalTicket) new TicketRepository(app).loadTickets().get(1);
        assertEquals(owned.id, bought.parentTicket.id);
        assertEquals(3, bought.zoneCount);
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The paper-ticket footer: 1 to 2 of the ticket's 3 zones ticked in the grid let Next go on;
     * the ticket for the ticked zones and the travellers added is confirmed, charged and stored.
     */
    @Test
    public void describesPaperTicketByZones() throws Exception {
        existingTicket();
        Activity associate = associateScreen();
        // The panel's title row must read the paper-ticket text before it is used as the entry to
        // the description screen.
        assertEquals(app.getString(R.string.paper_ticket), ((TextView) associate.findViewById(R.id.physical_ticket_pnl)
                .findViewById(R.id.row_title_txt)).getText().toString());
        associate.findViewById(R.id.physical_ticket_pnl).performClick();
        Activity paper = start(next(associate), TicketMachineAdditionalTicketDescPaperActivity.class);
        GridView grid = paper.findViewById(R.id.travelZonesPnlGrp);
        View nextBtn = paper.findViewById(R.id.nextBtn);
        // The grid lists one box per zone of the ticket, three here.
        assertEquals(3, grid.getAdapter().getCount());
        assertFalse(nextBtn.isEnabled());
        boolean[] enabled = new boolean[3];
        // Ticks zones one by one and records Next after each tick, with the looper idled so the
        // screen has reacted: on after one and two ticks, off after three.
        for (int i = 0; i < 3; i++) {
            ((CheckBox) grid.getAdapter().getView(i, null, grid)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            enabled[i] = nextBtn.isEnabled();
        }
        assertTrue(enabled[0] && enabled[1] && !enabled[2]);
        ((CheckBox) grid.getAdapter().getView(2, null, grid)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        nextBtn.performClick();
        Activity travelers = start(next(paper), TicketMachineAdditionalTicketTravelersActivity.class);
        // Adds one adult and one child to the counts the travellers screen starts with.
        travelers.findViewById(R.id.increaseAdultsBtn).performClick();
        travelers.findViewById(R.id.increaseChildrenBtn).performClick();
        StubServerRule.idleUntil(() -> travelers.findViewById(R.id.nextBtn).isEnabled());
        travelers.findViewById(R.id.nextBtn).performClick();

        ConfirmTicketActivity confirm = start(next(travelers), ConfirmTicketActivity.class);
        View pay = confirm.findViewById(R.id.pay_btn);
        StubServerRule.idleUntil(pay::isEnabled);
        // 0.5 × (39 + 22) = 30.5 for one adult over two zones; × 1.5 for the added child gives
        // 45.75.
        double price = 0.5 * (39 + 22) * 1.5; // an adult and a child, two zones
        assertEquals("1, 2", shown(confirm, R.id.ticket_zones_txt));
        assertEquals(app.getString(R.string.tv_travelers, 1, 1), shown(confirm, R.id.ticket_travelers_txt));
        assertEquals(app.getString(R.string.tv_price, price), shown(confirm, R.id.ticket_price_txt));
        StubServerRule.choosePayment(confirm, "SMS", false);
        StubServerRule.pay(confirm, service);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(price, ApiClient.call(app, "Order/Status", new JSONObject()
                .put("orderId", TicketServerStub.lastOrderId())).getDouble("price"), 0.001);
        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        StubServerRule.pay(confirm, service);
        StubServerRule.idleUntil(() -> new TicketRepository(app).loadTickets().size() == 2);
        AdditionalTicket bought = (AdditionalTicket) new TicketRepository(app).loadTickets().get(1);
        assertEquals(2, bought.zoneCount);
        // The parent is a FlexibleTicket built from the paper description, not the ticket saved by
        // existingTicket.
        assertTrue(bought.parentTicket instanceof FlexibleTicket);
    }

    /** Hands a picked stop (a server stop id) back to the screen's stop request. */
    static void answerStop(Activity screen, int viewId, String id) {
        // The click opens the stop request whose intent the result is delivered to.
        screen.findViewById(viewId).performClick();
        Bundle stop = new Bundle();
        stop.putString("kind", "current");
        stop.putString("id", id);
        // The zone is the id's first character, so "1001" lands in zone 1 and "3001" in zone 3.
        stop.putString("zone", id.substring(0, 1));
        stop.putString("name", "Stop " + id);
        // The result goes to the started request under the extra "StopOrZone", as a picked stop.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("StopOrZone", stop));
    }

    /** From/to mode: two stops load the routes and enable Next, a picked via route stays; the mode is kept. */
    @Test
    public void describesPaperTicketByStops() {
        AdditionalTicket ticket = new AdditionalTicket();
        // Zones 1 and 3 give the paper ticket a from and to zone before the stops are picked.
        ticket.setDepartureZone("1");
        ticket.setDestinationZone("3");
        Intent intent = new Intent(app, TicketMachineAdditionalTicketDescPaperActivity.class)
                .putExtra("AbstractTicket", ticket.toBundle());
        ActivityController<TicketMachineAdditionalTicketDescPaperActivity> first =
                Robolectric.buildActivity(TicketMachineAdditionalTicketDescPaperActivity.class, intent).setup();
        Activity paper = first.get();
        // Switches the screen from the zone grid to from/to stops.
        paper.findViewById(R.id.travelFromToTabTxt).performClick();
        answerStop(paper, R.id.travelFromPnlGrp, "1001");
        answerStop(paper, R.id.travelToPnlGrp, "3001");
        // The via panel shows only after both stops are set and the routes have loaded, at which
        // point Next is expected on.
        StubServerRule.idleUntil(() -> paper.findViewById(R.id.travelViaPnlGrp).getVisibility() == View.VISIBLE);
        assertTrue(paper.findViewById(R.id.nextBtn).isEnabled());
        paper.findViewById(R.id.travelViaPnlGrp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the second entry in the via dialog's list.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        TextView via = paper.findViewById(R.id.viaLocationTxt);
        long settled = System.currentTimeMillis() + 1500; // the routes reload with the pick
        StubServerRule.idleUntil(() -> System.currentTimeMillis() > settled);
        // The via text has to survive the route reload that the pick set off.
        assertEquals("Via sone 2", via.getText().toString());
        first.pause().resume(); // reloads zones (loader 14) and routes (loader 52)
        // Waits another 1.5 s for both reloads started by resume before checking Next again.
        StubServerRule.idleUntil(() -> System.currentTimeMillis() > settled + 1500);
        assertTrue(paper.findViewById(R.id.nextBtn).isEnabled());
        first.pause().stop().destroy();
        // A new instance built from the same intent is expected to open in from/to mode again, not
        // in the zone grid.
        Activity again = start(intent, TicketMachineAdditionalTicketDescPaperActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.fromToLayout).getVisibility());
    }

    /** The route screen for a new additional ticket. */
    private Intent routeIntent() {
        return new Intent(app, TicketMachineAdditionalTicketRouteActivity.class)
                .putExtra("AbstractTicket", new AdditionalTicket().toBundle());
    }

    /** The route screen from Sentrum to the stop found at the place. */
    private Activity routeTo(double lat, double lon) {
        Activity route = start(routeIntent(), TicketMachineAdditionalTicketRouteActivity.class);
        StubServerRule.answerDetection(route);
        // The same starting coordinates are used by associateScreen.
        pickStop(route, R.id.travelFromPnlGrp, 59.910, 10.750);
        pickStop(route, R.id.travelToPnlGrp, lat, lon);
        return route;
    }

    /** A route within one zone is no additional ticket: the info dialog shows and Next stays off. */
    @Test
    public void singleZoneRouteKeepsNextDisabled() {
        // The destination lies close to the start point, so the route stays within zone 1.
        Activity route = routeTo(59.911, 10.753);
        // The info dialog appears once the route has been worked out, which makes the later checks
        // meaningful.
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("1", ((TextView) route.findViewById(R.id.numberOfZonesTxt)).getText().toString());
        assertFalse(route.findViewById(R.id.nextBtn).isEnabled());
    }

    /** Swapped stops load their routes again; stops picked over a recreate status stay when the screen is recreated. */
    @Test
    public void routeScreenReloadsSwappedStopsAndKeepsPickedOnes() {
        Activity route = routeTo(60.000, 10.800);
        View next = route.findViewById(R.id.nextBtn);
        StubServerRule.idleUntil(next::isEnabled);
        // Reversing swaps the stops and turns Next off until the swapped route has loaded again.
        route.findViewById(R.id.reverse_from_to_img).performClick();
        assertFalse(next.isEnabled());
        StubServerRule.idleUntil(next::isEnabled);

        Intent intent = routeIntent().putExtra("RecreateTicketMachineStatus",
                new RecreateStatus(new SavedStopPoint("1"), new SavedStopPoint("3"), null).toBundle());
        ActivityController<TicketMachineAdditionalTicketRouteActivity> recreated =
                Robolectric.buildActivity(TicketMachineAdditionalTicketRouteActivity.class, intent).setup();
        String fromStatus = shown(recreated.get(), R.id.fromStopTxt);
        answerStop(recreated.get(), R.id.travelFromPnlGrp, "2001");
        String picked = shown(recreated.get(), R.id.fromStopTxt);
        // Picking stop "2001" must change the shown from stop away from the one taken from the
        // status.
        assertFalse(picked.equals(fromStatus));
        recreated.recreate();
        // After recreate the picked stop is still shown, so the status in the intent does not
        // overwrite it.
        assertEquals(picked, shown(recreated.get(), R.id.fromStopTxt));
    }

    /** The paper and traveller screens opened with no ticket end. */
    @Test
    public void screensWithoutTicketEnd() {
        for (Class<? extends Activity> type : Arrays.asList(TicketMachineAdditionalTicketDescPaperActivity.class,
                TicketMachineAdditionalTicketTravelersActivity.class)) {
            // The intent has no "AbstractTicket" extra; each screen must already be finishing
            // after onCreate alone.
            assertTrue(Robolectric.buildActivity(type, new Intent(app, type)).create().get().isFinishing());
        }
    }

    /** Pay on a ticket whose parent has lapsed shows the expiry dialog and places no order. */
    @Test
    public void expiredParentBlocksPurchase() throws Exception {
        SingleJourneyTicket parent = existingTicket();
        // Only this in-memory copy has lapsed, a second ago; the stored row keeps its original
        // validity.
        parent.validTo = System.currentTimeMillis() - 1000;
        AdditionalTicket ticket = new AdditionalTicket();
        ticket.initialize(app, parent);
        // The payment intent is built directly for the ticket, with no route screens before it.
        ConfirmTicketActivity confirm = start(IntentFactory.createPaymentIntent(app, ticket, null),
                ConfirmTicketActivity.class);
        View pay = confirm.findViewById(R.id.pay_btn);
        StubServerRule.idleUntil(pay::isEnabled);
        // The last order id before the pay click is the baseline; it must not change.
        long orders = TicketServerStub.lastOrderId();
        pay.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // No service is started for the purchase after the dialog, and the unchanged order id
        // shows that no order reached the stub.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(orders, TicketServerStub.lastOrderId());
    }
}
