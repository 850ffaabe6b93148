package no.calvadex.mobile.notification;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmPurchaseActivity;
import no.calvadex.mobile.activity.HandleNotificationButtonActivity;
import no.calvadex.mobile.activity.RenewTicketActivity;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.model.room.Ticket;
import no.calvadex.mobile.activity.TicketNotificationSettingsActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.stub.TicketServerStub;
import no.calvadex.mobile.model.AbstractTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: the renew-now button and the notification settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RenewAndSettingsTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Renew now on a bought ticket's notification: renew screen, confirm, pay (unpaid, then paid), stored. */
    @Test
    public void renewNowLeadsToRenewedStoredTicket() throws Exception {
        TicketService service = StubServerRule.serveBinds(TicketService.class);
        JSONObject order = ApiClient.call(app, "Order/Add", new JSONObject().put("kind", "single")
                .put("numberOfZones", 1).put("productId", 18).put("zones", 1).put("travelers", new JSONObject()));
        long bought = order.getLong("orderId");
        TicketServerStub.markPaid(bought);
        AbstractTicket ticket = AbstractTicket.fromJson(ApiClient.call(app, "Order/Ticket", new JSONObject().put("orderId", bought)));

        HandleNotificationButtonActivity handler = Robolectric.buildActivity(HandleNotificationButtonActivity.class,
                HandleNotificationButtonActivity.createIntent(app, ticket)).setup().get();
        Intent renewIntent = shadowOf(handler).getNextStartedActivity();
        // the server's ticket carries its product: a renewal starts when the ticket ends
        assertEquals(ticket.validTo, renewIntent.getLongExtra("renewalDate", 0));
        RenewTicketActivity renew = StubServerRule.start(renewIntent, RenewTicketActivity.class);
        renew.findViewById(R.id.renew_btn).performClick();
        Intent[] confirmIntent = new Intent[1];
        StubServerRule.idleUntil(() -> (confirmIntent[0] = shadowOf(renew).getNextStartedActivity()) != null);
        ConfirmPurchaseActivity confirm = StubServerRule.start(confirmIntent[0], ConfirmPurchaseActivity.class);

        // Billing answers unpaid: nothing is stored until the test marks the new order paid.
        StubServerRule.choosePayment(confirm, "SMS", false);
        StubServerRule.pay(confirm, service);
        TicketRepository tickets = new TicketRepository(app);
        assertEquals(0, tickets.loadTickets().size());
        ShadowDialog.getLatestDialog().dismiss();
        long renewed = TicketServerStub.lastOrderId();
        assertNotEquals(bought, renewed);
        TicketServerStub.markPaid(renewed);
        StubServerRule.pay(confirm, service);
        StubServerRule.idleUntil(() -> {
            Intent started = shadowOf(confirm).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ViewTicketActivity.class.getName());
        });
        assertEquals(renewed, tickets.loadTickets().get(0).id);
    }

    /** Renew on the renew screen opened without a mode (no "Action" extra) asks the server and confirms. */
    @Test
    public void renewScreenWithoutModeOpensConfirmation() throws Exception {
        JSONObject order = ApiClient.call(app, "Order/Add", new JSONObject().put("productId", 18).put("zones", 1));
        Ticket ticket = new Ticket(new JSONObject().put("orderId", order.get("orderId").toString()));
        Intent intent = new Intent(app, RenewTicketActivity.class).putExtra(Ticket.getExtraKey(), ticket.toBundle());
        RenewTicketActivity screen = Robolectric.buildActivity(RenewTicketActivity.class, intent).setup().get();
        screen.findViewById(R.id.renew_btn).performClick();
        StubServerRule.idleUntil(() -> {
            Intent started = shadowOf(screen).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ConfirmPurchaseActivity.class.getName());
        });
    }

    @Test
    public void settingsShowAlternativesAndStoreChoices() {
        TicketNotificationSettingsActivity screen = Robolectric.buildActivity(TicketNotificationSettingsActivity.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.list_grp);
        StubServerRule.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        ((Switch) row.getChildAt(0)).performClick();
        // The 24-hour alternative (off by default) is now stored as on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().entrySet().stream()
                .anyMatch(e -> e.getKey().endsWith(".Enabled") && Boolean.TRUE.equals(e.getValue())));
        screen.findViewById(R.id.card_negative_btn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.notification_info_card_pnl).getVisibility());
        TicketNotificationSettingsActivity again = Robolectric.buildActivity(TicketNotificationSettingsActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.notification_info_card_pnl).getVisibility());
    }
}
