package no.calvadex.mobile.purchase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import no.calvadex.mobile.activity.TicketMachineSeasonTicketProductActivity;
import no.calvadex.mobile.activity.TicketMachineSeasonTicketRouteActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.activity.fragment.TicketMachineSeasonTicketRouteFragment;
import no.calvadex.mobile.activity.helper.TravelerTypes;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.util.PriceFormatter;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: a season ticket from the home screen's entry through route, product and confirm to a stored ticket. */
@RunWith(RobolectricTestRunner.class)
public class SeasonTicketPurchaseTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private TicketService service;

    @Before
    public void bindTicketService() {
        service = StubServerRule.serveBinds(TicketService.class);
    }

    /** The route screen from the home entry, on the zones tab. */
    private static TicketMachineSeasonTicketRouteActivity openRoute() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_product_season).performClick();
        TicketMachineSeasonTicketRouteActivity route = StubServerRule.start(shadowOf(main).getNextStartedActivity(),
                TicketMachineSeasonTicketRouteActivity.class);
        StubServerRule.answerDetection(route);
        route.findViewById(R.id.travelZonesTabTxt).performClick();
        return route;
    }

    /** All zones, Next, and the product screen the priced order opens. */
    private static TicketMachineSeasonTicketProductActivity allZonesToProducts(TicketMachineSeasonTicketRouteActivity route) {
        for (int i = 0; i < 3; i++) {
            route.findViewById(R.id.increaseZonesBtn).performClick();
        }
        route.findViewById(R.id.nextBtn).performClick();
        StubServerRule.idleUntil(() -> shadowOf(route).peekNextStartedActivity() != null);
        return StubServerRule.start(shadowOf(route).getNextStartedActivity(), TicketMachineSeasonTicketProductActivity.class);
    }

    /** Clicks the row of a product (id) and returns the confirm screen's intent. */
    private static Intent choose(Activity products, String productId) {
        ((View) products.findViewById(R.id.list_profile_elements).findViewWithTag("viewTagProduct" + productId)
                .getParent()).performClick();
        return shadowOf(products).getNextStartedActivity();
    }

    @Test
    public void homeEntryToStoredTicket() {
        TicketMachineSeasonTicketProductActivity products = allZonesToProducts(openRoute());
        ConfirmTicketActivity confirm = StubServerRule.start(choose(products, "4"), ConfirmTicketActivity.class);
        View pay = confirm.findViewById(R.id.g3b_pay_btn);
        StubServerRule.idleUntil(pay::isEnabled);

        // Billing answers unpaid: nothing is stored.
        StubServerRule.choosePayment(confirm, "SMS", false);
        StubServerRule.pay(confirm, service);
        TicketRepository tickets = new TicketRepository(app);
        assertEquals(0, tickets.loadTickets().size());

        ShadowDialog.getLatestDialog().dismiss();
        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        StubServerRule.pay(confirm, service);
        StubServerRule.idleUntil(() -> {
            Intent started = shadowOf(confirm).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ViewTicketActivity.class.getName());
        });
        AbstractTicket stored = tickets.loadTickets().get(0);
        assertTrue(stored instanceof SeasonTicket);
        assertEquals(7, ((SeasonTicket) stored).period);
        assertEquals(3, ((SeasonTicket) stored).zones);
        assertEquals(7 * 24 * 3600 * 1000L, stored.validTo - stored.validFrom);
    }

    @Test
    public void zoneCountRunsFromOneToAllZonesAndNextNeedsTheZonesPicked() {
        TicketMachineSeasonTicketRouteActivity route = openRoute();
        View next = route.findViewById(R.id.nextBtn);
        View increase = route.findViewById(R.id.increaseZonesBtn);
        View decrease = route.findViewById(R.id.decreaseZonesBtn);
        increase.performClick();
        assertFalse(decrease.isEnabled());
        assertFalse(next.isEnabled()); // one zone, none picked
        increase.performClick();
        assertTrue(decrease.isEnabled());
        assertFalse(next.isEnabled()); // two zones, none picked
        increase.performClick();
        assertFalse(increase.isEnabled());
        assertTrue(next.isEnabled()); // all zones need no pick
        decrease.performClick();
        assertFalse(next.isEnabled());
    }

    @Test
    public void childProductChoiceSetsPeriodAndPrice() {
        TicketMachineSeasonTicketRouteActivity route = openRoute();
        ((TicketMachineSeasonTicketRouteFragment) route.getSupportFragmentManager()
                .findFragmentById(R.id.ticketMachineSeasonTicketRouteFragment)).onTravelersChanged(TravelerTypes.CHILD);
        TicketMachineSeasonTicketProductActivity products = allZonesToProducts(route);

        // 30 days, all 3 zones, child: 25 x (39 + 2 x 22) / 2.
        double price = 25 * 83 / 2.0;
        TextView shown = products.findViewById(R.id.list_profile_elements).findViewWithTag("viewTagPrice10");
        assertEquals(PriceFormatter.format(price, app), shown.getText().toString());

        Intent confirm = choose(products, "10");
        SeasonTicket ticket = new SeasonTicket(confirm.getBundleExtra("AbstractTicket"));
        assertEquals(30, ticket.period);
        assertEquals(2, ticket.travelerTypeId);
        ConfirmTicketActivity screen = StubServerRule.start(confirm, ConfirmTicketActivity.class);
        assertEquals(app.getString(R.string.tv_price, price),
                ((TextView) screen.findViewById(R.id.ticket_price_txt)).getText().toString());
    }
}
