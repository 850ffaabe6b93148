/*
 * Follows renewal from a notification button to a stored renewed ticket, opens the renew screen
 * with no mode, and checks the notification settings screen. The renewal test chains screens: it
 * takes each activity's next started intent and launches it with StubServerRule.start, and passes
 * the TicketService from serveBinds to StubServerRule.pay on each payment attempt. Server state is
 * driven through ApiClient and TicketServerStub, so the test decides when an order counts as paid.
 * The settings test reads the rows and info card that TicketNotificationSettingsActivity builds,
 * toggles them, and checks that the choices are kept in default shared preferences and in a fresh
 * instance of the screen.
 */
package no.calvadex.mobile.notification;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** The renew-now button and the notification settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RenewAndSettingsTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Renew now on a bought ticket's notification: renew screen, confirm, pay (unpaid, then paid), stored. */
    @Test
    public void renewNowLeadsToRenewedStoredTicket() throws Exception {
        // The service returned here is handed to each pay call below.
        TicketService service = StubServerRule.serveBinds(TicketService.class);
        // A single-ticket order for product 18 with one zone, sent with both numberOfZones and
        // zones.
        JSONObject order = ApiClient.call(app, "Order/Add", new JSONObject().put("kind", "single")
                .put("numberOfZones", 1).put("productId", 18).put("zones", 1).put("travelers", new JSONObject()));
        // The bought order's id, later checked to differ from the renewal's new order.
        long bought = order.getLong("orderId");
        TicketServerStub.markPaid(bought);
        // The ticket is built from the server's Order/Ticket answer rather than locally, so
        // validTo and product come as the server sends them.
        AbstractTicket ticket = AbstractTicket.fromJson(ApiClient.call(app, "Order/Ticket", new JSONObject().put("orderId", bought)));

        // createIntent builds the handler's intent for this ticket, and setup runs the activity
        // through resume.
        HandleNotificationButtonActivity handler = Robolectric.buildActivity(HandleNotificationButtonActivity.class,
                HandleNotificationButtonActivity.createIntent(app, ticket)).setup().get();
        // The handler must have started the renew screen; its intent is inspected before being
        // launched.
        Intent renewIntent = shadowOf(handler).getNextStartedActivity();
        assertTrue(handler.isFinishing()); // the handler's blank screen closes
        // the server's ticket carries its product: a renewal starts when the ticket ends
        assertEquals(ticket.validTo, renewIntent.getLongExtra("renewalDate", 0));
        // Launches the renew screen from the handler's intent.
        RenewTicketActivity renew = StubServerRule.start(renewIntent, RenewTicketActivity.class);
        renew.findViewById(R.id.renew_btn).performClick();
        // A one-element array lets the lambda store the intent it finds, because a lambda may only
        // capture effectively final locals.
        Intent[] confirmIntent = new Intent[1];
        // Assigning inside the condition both waits for the confirm screen to start and captures
        // its intent.
        StubServerRule.idleUntil(() -> (confirmIntent[0] = shadowOf(renew).getNextStartedActivity()) != null);
        ConfirmPurchaseActivity confirm = StubServerRule.start(confirmIntent[0], ConfirmPurchaseActivity.class);

        // Billing answers unpaid: nothing is stored until the test marks the new order paid.
        StubServerRule.choosePayment(confirm, "SMS", false);
        // The first payment meets an unpaid order, so no ticket may be stored yet.
        StubServerRule.pay(confirm, service);
        // The repository is created here and read again after the paid attempt.
        TicketRepository tickets = new TicketRepository(app);
        assertEquals(0, tickets.loadTickets().size());
        // Closes the dialog showing after the unpaid attempt before paying again.
        ShadowDialog.getLatestDialog().dismiss();
        // The renewal created its own order, distinct from the one bought.
        long renewed = TicketServerStub.lastOrderId();
        assertNotEquals(bought, renewed);
        // Marks the renewal paid so that the second attempt succeeds.
        TicketServerStub.markPaid(renewed);
        // Same confirm screen and service as the first attempt.
        StubServerRule.pay(confirm, service);
        // Succeeds only when the confirm screen starts ViewTicketActivity and not some other
        // screen.
        StubServerRule.idleUntil(() -> {
            Intent started = shadowOf(confirm).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ViewTicketActivity.class.getName());
        });
        // The stored ticket is the renewal's order, not the original purchase.
        assertEquals(renewed, tickets.loadTickets().get(0).id);
    }

    /** Renew on the renew screen opened without a mode (no "Action" extra) asks the server and confirms. */
    @Test
    public void renewScreenWithoutModeOpensConfirmation() throws Exception {
        // An order with only productId and zones.
        JSONObject order = ApiClient.call(app, "Order/Add", new JSONObject().put("productId", 18).put("zones", 1));
        // The Ticket carries only the order id, as a string; the intent has no "Action" extra.
        Ticket ticket = new Ticket(new JSONObject().put("orderId", order.get("orderId").toString()));
        // The ticket travels as a bundle under Ticket.getExtraKey().
        Intent intent = new Intent(app, RenewTicketActivity.class).putExtra(Ticket.getExtraKey(), ticket.toBundle());
        RenewTicketActivity screen = Robolectric.buildActivity(RenewTicketActivity.class, intent).setup().get();
        screen.findViewById(R.id.renew_btn).performClick();
        // Clicking renew must lead to the confirmation screen being started.
        StubServerRule.idleUntil(() -> {
            Intent started = shadowOf(screen).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ConfirmPurchaseActivity.class.getName());
        });
    }

    @Test
    public void settingsShowAlternativesAndStoreChoices() {
        // setup runs the settings screen through resume before its views are read.
        TicketNotificationSettingsActivity screen = Robolectric.buildActivity(TicketNotificationSettingsActivity.class).setup().get();
        ViewGroup list = screen.findViewById(R.id.list_grp);
        // The list is filled later; three rows mark it as loaded.
        StubServerRule.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Each minute choice once, "when the ticket expires" among them.
        SpinnerAdapter choices = ((Spinner) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getAdapter();
        // Labels come from toString on each adapter item, and assertEquals also checks their
        // order.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < choices.getCount(); i++) {
            labels.add(choices.getItem(i).toString());
        }
        assertEquals(Arrays.asList("when the ticket expires", "15 min before", "1 h before", "1 d before"), labels);

        // Row 1 is the 24-hour group; its first child is the Switch carrying the group's name.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("24-timersbillett", ((Switch) row.getChildAt(0)).getText().toString()); // the group's name
        ((Switch) row.getChildAt(0)).performClick();
        // The 24-hour alternative (off by default) is now stored as on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().entrySet().stream()
                .anyMatch(e -> e.getKey().endsWith(".Enabled") && Boolean.TRUE.equals(e.getValue())));
        // The info card: its title, message and buttons; "Read more" opens the page, the other hides the card for good.
        assertEquals(screen.getString(R.string.ticket_notification_info_title),
                ((TextView) screen.findViewById(R.id.card_title_txt)).getText().toString());
        // The card's message and button row must both be visible before the buttons are used.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_message_txt).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_buttons_grp).getVisibility());
        // Positive button of the info card.
        TextView readMore = screen.findViewById(R.id.card_positive_btn);
        assertEquals("Read more", readMore.getText().toString());
        // Only checks that the text color is not plain white.
        assertTrue(readMore.getCurrentTextColor() != Color.WHITE); // readable on the white card
        screen.findViewById(R.id.card_positive_btn).performClick();
        // "Read more" starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals("Do not show again", ((TextView) screen.findViewById(R.id.card_negative_btn)).getText().toString());
        // The negative button hides the card at once.
        screen.findViewById(R.id.card_negative_btn).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.notification_info_card_pnl).getVisibility());
        // A new instance also hides the card, so the choice is stored and not just held in the old
        // view.
        TicketNotificationSettingsActivity again = Robolectric.buildActivity(TicketNotificationSettingsActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.notification_info_card_pnl).getVisibility());
    }
}
