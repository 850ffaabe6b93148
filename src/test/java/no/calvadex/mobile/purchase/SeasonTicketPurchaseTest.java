/*
 * Runs the season-ticket purchase end to end under Robolectric against the server that
 * StubServerRule and TicketServerStub answer for. The helpers chain in a fixed order: openRoute
 * opens the route screen from the home screen, toProducts or allZonesToProducts clicks Next and
 * builds the product screen, choose returns the confirm screen's intent, and payTwice pays once
 * while the order is unpaid, marks it paid and pays again. Each call to StubServerRule.start
 * builds the next screen from the intent the previous screen recorded, because Robolectric records
 * started activities without running them. The TicketService bound before each test is the
 * instance every pay call uses. The last tests build the product screen straight from intents made
 * by productIntent, so they can check how it describes zones and how it ends when its data is
 * missing.
 */
package no.calvadex.mobile.purchase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TicketStopPickerActivity;
import no.calvadex.mobile.activity.TicketMachineSeasonTicketProductActivity;
import no.calvadex.mobile.activity.TicketMachineSeasonTicketRouteActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.activity.fragment.TicketMachineSeasonTicketRouteFragment;
import no.calvadex.mobile.activity.helper.TravelerTypes;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.RecreateStatus;
import no.calvadex.mobile.model.Routes;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SeasonTicketData;
import no.calvadex.mobile.model.TicketCounts;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.util.PriceFormatter;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A season ticket from the home screen's entry through route, product and confirm to a stored ticket. */
@RunWith(RobolectricTestRunner.class)
public class SeasonTicketPurchaseTest {
    /**
     * JUnit makes a new test object for each test method, so every test gets a fresh rule
     * instance.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * The shared application context, used for the ticket repository, string resources and API
     * calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TicketService service;

    @Before
    public void bindTicketService() {
        // Runs before each test, so the service is bound before any pay call that payTwice passes
        // it to.
        service = StubServerRule.serveBinds(TicketService.class);
    }

    /** The route screen from the home entry, on the zones tab. */
    private static TicketMachineSeasonTicketRouteActivity openRoute() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_product_season).performClick();
        // getNextStartedActivity consumes the intent that the click recorded; StubServerRule.start
        // then builds the route screen from it.
        TicketMachineSeasonTicketRouteActivity route = StubServerRule.start(shadowOf(main).getNextStartedActivity(),
                TicketMachineSeasonTicketRouteActivity.class);
        // Detection is answered before the tab click, so the screen does not wait on it when the
        // zones tab is chosen.
        StubServerRule.answerDetection(route);
        route.findViewById(R.id.travelZonesTabTxt).performClick();
        return route;
    }

    /** All zones, Next, and the product screen the priced order opens. */
    private static TicketMachineSeasonTicketProductActivity allZonesToProducts(TicketMachineSeasonTicketRouteActivity route) {
        // The counter starts at 1, and two increases bring it to 3, the count at which the zone
        // test shows increase disabled and Next enabled with no picks.
        for (int i = 0; i < 2; i++) {
            route.findViewById(R.id.increaseZonesBtn).performClick();
        }
        return toProducts(route);
    }

    /** Next, and the product screen the priced order opens. */
    private static TicketMachineSeasonTicketProductActivity toProducts(TicketMachineSeasonTicketRouteActivity route) {
        route.findViewById(R.id.nextBtn).performClick();
        // peekNextStartedActivity leaves the intent in place, so the get on the next line still
        // finds the product screen once the priced order opens it.
        StubServerRule.idleUntil(() -> shadowOf(route).peekNextStartedActivity() != null);
        return StubServerRule.start(shadowOf(route).getNextStartedActivity(), TicketMachineSeasonTicketProductActivity.class);
    }

    /** Clicks the row of a product (id) and returns the confirm screen's intent. */
    private static Intent choose(Activity products, String productId) {
        ((View) products.findViewById(R.id.list_profile_elements).findViewWithTag("viewTagProduct" + productId)
                .getParent()).performClick();
        // The tag sits on a child view, so the click goes to its parent row. The intent is
        // returned without being started, so a caller can read its extras or start it.
        return shadowOf(products).getNextStartedActivity();
    }

    /** Clicks a stop or zone panel and picks the named stop on the stop picker it opens. */
    private static void pickStop(Activity route, int panelId, String name) {
        route.findViewById(panelId).performClick();
        // The intent is kept so the result below can be paired with this request.
        Intent request = shadowOf(route).getNextStartedActivityForResult().intent;
        TicketStopPickerActivity picker = StubServerRule.start(request, TicketStopPickerActivity.class);
        ListView list = picker.findViewById(R.id.stop_picker_list);
        StubServerRule.idleUntil(() -> list.getAdapter() != null);
        int i = 0;
        // A linear search compares each adapter item to the name with equals; the loop has no
        // other exit, so the name must be in the list.
        while (!name.equals(list.getAdapter().getItem(i))) {
            i++;
        }
        shadowOf(list).performItemClick(i);
        // Drops the started intents queued on the route screen, so the next peek or get, as in
        // toProducts, finds the product screen.
        shadowOf(route).clearNextStartedActivities();
        // Hands the picker's own result code and intent back to the route screen, as the framework
        // would on return.
        shadowOf(route).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Pays (billing answers unpaid: nothing stored), marks the order paid, pays again: the stored ticket. */
    private SeasonTicket payTwice(ConfirmTicketActivity confirm) {
        View pay = confirm.findViewById(R.id.pay_btn);
        // Payment is only possible once the confirm screen has enabled its pay button.
        StubServerRule.idleUntil(pay::isEnabled);

        // Billing answers unpaid: nothing is stored.
        StubServerRule.choosePayment(confirm, "SMS", false);
        StubServerRule.pay(confirm, service);
        TicketRepository tickets = new TicketRepository(app);
        // After the unpaid answer the repository is still empty; the same instance is read again
        // after the second payment.
        assertEquals(0, tickets.loadTickets().size());

        // Dismisses the dialog that shows the unpaid answer before paying again.
        ShadowDialog.getLatestDialog().dismiss();
        // Marks the order from the first attempt as paid on the server, so the second pay's check
        // succeeds.
        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        StubServerRule.pay(confirm, service);
        // get consumes each started intent, so any intent started before the ticket screen is
        // skipped; the wait ends only when ViewTicketActivity has been started.
        StubServerRule.idleUntil(() -> {
            Intent started = shadowOf(confirm).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ViewTicketActivity.class.getName());
        });
        // Each test starts with no stored tickets, so the only stored ticket is the one just
        // bought.
        return (SeasonTicket) tickets.loadTickets().get(0);
    }

    /**
     * Reads the current text of a TextView on the given screen.
     */
    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A child's 30-day ticket for zones 2 and 3: ordered and stored as that product, zones and traveller. */
    @Test
    public void homeEntryToStoredTicket() throws Exception {
        TicketMachineSeasonTicketRouteActivity route = openRoute();
        route.findViewById(R.id.travelersPnl).performClick();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Item 1 of the traveller dialog's list is the child choice, as the trailing comment says.
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1); // child
        // One increase gives two zones, so two zone panels need a stop each before Next is
        // enabled.
        route.findViewById(R.id.increaseZonesBtn).performClick();
        pickStop(route, R.id.travelFirstZonePnlGrp, "Nordby");
        pickStop(route, R.id.travelSecondZonePnlGrp, "Åsen");
        TicketMachineSeasonTicketProductActivity products = toProducts(route);
        // The product screen names the zones of the two picked stops.
        assertEquals("Valid in zones 2 and 3", shown(products, R.id.zoneDescTxt));

        ConfirmTicketActivity confirm = StubServerRule.start(choose(products, "10"), ConfirmTicketActivity.class);
        // 25 × (39 + 22) / 2 = 762.5, the same form the child test uses for three zones with one
        // more 22.
        double price = 25 * (39 + 22) / 2.0;
        assertEquals("30-dagersbillett", shown(confirm, R.id.ticket_name_txt));
        assertEquals(app.getString(R.string.tv_zone_range, "2", "3"), shown(confirm, R.id.ticket_zones_txt));
        // The arguments 0 and 1 are no adult and one child, which matches the child chosen in the
        // dialog.
        assertEquals(app.getString(R.string.tv_travelers, 0, 1), shown(confirm, R.id.ticket_travelers_txt));
        assertEquals(app.getString(R.string.tv_price, price), shown(confirm, R.id.ticket_price_txt));

        SeasonTicket stored = payTwice(confirm);
        // Asks the server for the stored ticket's order, so the product and price are checked on
        // the server's side as well as on the device.
        JSONObject order = ApiClient.call(app, "Order/Status", new JSONObject().put("orderId", stored.id));
        assertEquals(10, order.getInt("productId"));
        assertEquals(price, order.getDouble("price"), 0.001);
        assertEquals(10, stored.product.id);
        assertEquals(30, stored.period);
        // Two zones, ending at zone 3, cover zones 2 and 3.
        assertEquals(2, stored.zones);
        assertEquals("3", stored.toZone);
        assertEquals(1, stored.travelers.getCount(TicketCounts.CHILDREN));
        // 30 × 24 × 3600 is 2,592,000 as an int; multiplying by 1000L makes it the long
        // 2,592,000,000 ms, which is above the int maximum.
        assertEquals(30 * 24 * 3600 * 1000L, stored.validTo - stored.validFrom);
    }

    /** From/to Sentrum (1) to Lia (4), 7 days: priced, confirmed and stored for those 4 zones, not all zones. */
    @Test
    public void fromToTicketIsOrderedForItsZones() throws Exception {
        TicketMachineSeasonTicketRouteActivity route = openRoute();
        // Switches to from/to mode, where stops are picked as from and to instead of a zone count.
        route.findViewById(R.id.travelFromToTabTxt).performClick();
        pickStop(route, R.id.travelFromPnlGrp, "Sentrum");
        pickStop(route, R.id.travelToPnlGrp, "Lia");
        TicketMachineSeasonTicketProductActivity products = toProducts(route);
        assertEquals("Valid in zones 1 and 4", shown(products, R.id.zoneDescTxt));
        // The all-zones note stays hidden because the route spans zones 1 to 4 and not every zone.
        assertEquals(View.GONE, products.findViewById(R.id.validAllZonesInfoTxt).getVisibility());

        ConfirmTicketActivity confirm = StubServerRule.start(choose(products, "4"), ConfirmTicketActivity.class);
        // The confirm screen must stay open for this product and not finish on start.
        assertFalse(confirm.isFinishing());
        assertEquals(app.getString(R.string.tv_zone_range, "1", "4"), shown(confirm, R.id.ticket_zones_txt));
        assertEquals(app.getString(R.string.tv_price, 840.0), shown(confirm, R.id.ticket_price_txt));
        SeasonTicket stored = payTwice(confirm);
        // The server's order carries the same price that the confirm screen showed.
        assertEquals(840.0, ApiClient.call(app, "Order/Status", new JSONObject().put("orderId", stored.id))
                .getDouble("price"), 0.001);
        assertEquals(4, stored.product.id);
        assertEquals(4, stored.zones);
    }

    @Test
    public void zoneCountRunsFromOneToAllZonesAndNextNeedsTheZonesPicked() {
        TicketMachineSeasonTicketRouteActivity route = openRoute();
        View next = route.findViewById(R.id.nextBtn);
        View increase = route.findViewById(R.id.increaseZonesBtn);
        View decrease = route.findViewById(R.id.decreaseZonesBtn);
        // The counter starts at one zone, so decrease is off.
        assertEquals("1", shown(route, R.id.zonesCounterTextView));
        assertFalse(decrease.isEnabled());
        assertFalse(next.isEnabled()); // one zone, none picked
        increase.performClick();
        assertTrue(decrease.isEnabled());
        assertFalse(next.isEnabled()); // two zones, none picked
        increase.performClick();
        assertFalse(increase.isEnabled());
        // At the top count increase turns off and Next turns on, since all zones need no stop.
        assertTrue(next.isEnabled()); // all zones need no pick
        decrease.performClick();
        // Going back to two zones turns Next off again, because no stops were picked.
        assertFalse(next.isEnabled());
    }

    @Test
    public void childProductChoiceSetsPeriodAndPrice() {
        TicketMachineSeasonTicketRouteActivity route = openRoute();
        ((TicketMachineSeasonTicketRouteFragment) route.getSupportFragmentManager()
                .findFragmentById(R.id.ticketMachineSeasonTicketRouteFragment)).onTravelersChanged(TravelerTypes.CHILD);
        // The travellers change goes straight to the route fragment instead of through the dialog,
        // and then all zones are chosen.
        TicketMachineSeasonTicketProductActivity products = allZonesToProducts(route);

        // 30 days, all 3 zones, child: 25 x (39 + 2 x 22) / 2.
        double price = 25 * 83 / 2.0;
        // Each product row tags its price text as viewTagPrice followed by the product id.
        TextView shown = products.findViewById(R.id.list_profile_elements).findViewWithTag("viewTagPrice10");
        assertEquals(PriceFormatter.format(price, app), shown.getText().toString());

        Intent confirm = choose(products, "10");
        // Rebuilds the ticket from the intent's AbstractTicket bundle to read what the product
        // screen put in it, before the confirm screen is built.
        SeasonTicket ticket = new SeasonTicket(confirm.getBundleExtra("AbstractTicket"));
        assertEquals(30, ticket.period);
        assertEquals(TravelerTypes.CHILD.id, ticket.travelerTypeId);
        ConfirmTicketActivity screen = StubServerRule.start(confirm, ConfirmTicketActivity.class);
        assertEquals(app.getString(R.string.tv_price, price),
                ((TextView) screen.findViewById(R.id.ticket_price_txt)).getText().toString());
    }

    /** The product screen's intent as the route screen builds it: one route with the product (JSON; null: no routes). */
    public static Intent productIntent(String product, Bundle data) throws Exception {
        // A null product gives null routes; otherwise the routes hold one alternative with the
        // given product JSON at selected index 0.
        Routes routes = product == null ? null
                : Routes.fromJson(new JSONObject("{selectedIndex: 0, alternatives: [{product: " + product + "}]}"));
        // These three extras are the data the product screen reads: ticket, recreate status
        // holding the routes, and season-ticket data.
        return new Intent(RuntimeEnvironment.getApplication(), TicketMachineSeasonTicketProductActivity.class)
                .putExtra("AbstractTicket", new SeasonTicket().toBundle())
                .putExtra("RecreateTicketMachineStatus", new RecreateStatus(null, null, routes).toBundle())
                .putExtra("SeasonTicketData", data);
    }

    /** A picked zone ends a range with no end zone or prices; without routes or readable data the screen ends. */
    @Test
    public void productScreenDescribesPickedZoneAndEndsWithoutItsData() throws Exception {
        // Season-ticket data built from an empty JSON object, turned into a bundle.
        Bundle data = new SeasonTicketData(new JSONObject()).toBundle();
        // The product JSON has a from-zone and a selected zone but no end zone and no prices.
        Activity products = Robolectric.buildActivity(TicketMachineSeasonTicketProductActivity.class,
                productIntent("{fromZone: '1', selectedZone: '3'}", data)).setup().get();
        // The expected text is built from resources: the capitalised plural label, " 1 ", the word
        // for and, then " 3".
        assertEquals(app.getString(R.string.valid_in_zone_plural_cap) + " 1 " + app.getString(R.string.and) + " 3",
                shown(products, R.id.zoneDescTxt));
        assertEquals(View.GONE, products.findViewById(R.id.validAllZonesInfoTxt).getVisibility());

        // Every key of the readable bundle is reused with the value "{", which is not valid JSON.
        Bundle unreadable = new Bundle();
        for (String key : data.keySet()) {
            unreadable.putString(key, "{");
        }
        // Two cases: no routes with readable data, and routes with unreadable data.
        for (Intent intent : new Intent[] {productIntent(null, data),
                productIntent("{fromZone: '1', productGroups: [{travelerType: 1, prices: [{productId: '10'}]}]}", unreadable)}) {
            // Only create() runs, so isFinishing being true means the screen called finish during
            // onCreate.
            assertTrue(Robolectric.buildActivity(TicketMachineSeasonTicketProductActivity.class, intent)
                    .create().get().isFinishing());
        }
    }
}
