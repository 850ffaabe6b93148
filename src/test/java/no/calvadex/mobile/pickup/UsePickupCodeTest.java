package no.calvadex.mobile.pickup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmPrePurchasedTicketActivity;
import no.calvadex.mobile.activity.ConfirmUsePickupCodeActivity;
import no.calvadex.mobile.activity.EnterPickupCodeActivity;
import no.calvadex.mobile.activity.NewPasswordActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.activity.PickupCodeRecipientActivity;
import no.calvadex.mobile.activity.TermsOfUseActivity;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.PrePurchasedTicket;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.service.ticket.TicketForegroundService;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J9: use a pickup code; download a pre-purchased ticket (terms first); the recipient screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class UsePickupCodeTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A paid order at the server with a pickup code. */
    private String paidPickupCode() throws Exception {
        long orderId = ApiClient.call(context, "Order/Add", new JSONObject().put("kind", "single").put("productId", 18)
                .put("zones", 1).put("adults", 1)).getLong("orderId");
        TicketServerStub.markPaid(orderId);
        return ApiClient.call(context, "PickupCode/Create", new JSONObject().put("orderId", orderId))
                .getString("pickupCode");
    }

    @Test
    public void prePurchasedTicketAsksTermsFirstThenStartsPickup() throws Exception {
        String code = paidPickupCode();
        TicketService service = StubServerRule.serveBinds(TicketService.class);
        JSONObject ticket = new JSONObject().put("kind", "single").put("startBeforeDays", 3);
        Intent intent = new Intent(context, ConfirmPrePurchasedTicketActivity.class).putExtra(
                "PrePurchasedTicketDetailsResponse", PrePurchasedTicket.fromJson(
                        new JSONObject().put("pickupCode", code).put("ticket", ticket)).toBundle());
        Activity confirm = Robolectric.buildActivity(ConfirmPrePurchasedTicketActivity.class, intent).setup().get();
        assertEquals(confirm.getString(R.string.start_ticket_before_plural, 3),
                ((TextView) confirm.findViewById(R.id.start_ticket_before_info_txt)).getText().toString());

        // Terms not accepted yet: they come first; accepting them goes on with the download.
        confirm.findViewById(R.id.download_ticket_btn).performClick();
        ShadowActivity shadow = shadowOf(confirm);
        ShadowActivity.IntentForResult terms = shadow.getNextStartedActivityForResult();
        assertEquals(TermsOfUseActivity.class.getName(), terms.intent.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        Activity termsScreen = Robolectric.buildActivity(TermsOfUseActivity.class, terms.intent).setup().get();
        termsScreen.findViewById(R.id.acceptBtn).performClick();
        shadow.receiveResult(terms.intent, shadowOf(termsScreen).getResultCode(), null);

        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TicketService.class.getName(), command.getComponent().getClassName());
        assertEquals(code, command.getBundleExtra("data").getString("pickupCode"));
        service.onStartCommand(command, 0, 1);
        assertShowsTicket(confirm);
    }

    /** Waits until screen starts an activity of target, passing over the ones it started before. */
    private static Intent awaitScreen(Activity screen, Class<? extends Activity> target) {
        Intent[] found = new Intent[1];
        StubServerRule.idleUntil(() -> {
            for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen goes on to the downloaded ticket's details, and the ticket is stored; returns the details screen. */
    private Intent assertShowsTicket(Activity screen) {
        Intent shown = awaitScreen(screen, ViewTicketActivity.class);
        assertEquals(1, new TicketRepository(context).loadTickets().size());
        return shown;
    }

    /** Enters code, confirms it and sets the password; runs the download; returns the confirm screen. */
    private Activity useCode(String code) {
        TicketForegroundService service = StubServerRule.serveBinds(TicketForegroundService.class);
        Activity enter = Robolectric.buildActivity(EnterPickupCodeActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.pickup_code_edit)).setText(code);
        enter.findViewById(R.id.pickup_code_next_btn).performClick();
        Activity confirm = Robolectric.buildActivity(
                ConfirmUsePickupCodeActivity.class, shadowOf(enter).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.download_ticket_btn).performClick();
        ShadowActivity.IntentForResult password = shadowOf(confirm).getNextStartedActivityForResult();
        Activity passwordScreen = Robolectric.buildActivity(NewPasswordActivity.class, password.intent).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.g3b_first_input)).setText("hemmelig");
        ((EditText) passwordScreen.findViewById(R.id.g3b_second_input)).setText("hemmelig");
        passwordScreen.findViewById(R.id.g3b_done_btn).performClick();
        shadowOf(confirm).receiveResult(password.intent, shadowOf(passwordScreen).getResultCode(),
                shadowOf(passwordScreen).getResultIntent());
        Intent download = null; // the last one started: the binds to the service come first
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            download = i;
        }
        assertEquals(TicketForegroundService.class.getName(), download.getComponent().getClassName());
        service.onStartCommand(download, 0, 1);
        return confirm;
    }

    @Test
    public void usingCodeDownloadsStoresAndShowsTicket() throws Exception {
        String code = paidPickupCode();
        Activity shown = Robolectric.buildActivity(ViewTicketActivity.class, assertShowsTicket(useCode(code))).setup().get();
        assertEquals("Enkeltbillett", ((TextView) shown.findViewById(R.id.g3b_ticket_name_txt)).getText().toString());
    }

    @Test
    public void unknownCodeGoesBackToEntryWithItsError() {
        Activity confirm = useCode("NOSUCH");
        Intent back = awaitScreen(confirm, EnterPickupCodeActivity.class);
        Activity enter = Robolectric.buildActivity(EnterPickupCodeActivity.class, back).setup().get();
        assertEquals("NOSUCH", ((EditText) enter.findViewById(R.id.pickup_code_edit)).getText().toString());
        assertEquals(enter.getString(R.string.pickup_code_not_usable, 201),
                ((TextView) enter.findViewById(R.id.pickup_code_error_txt)).getText().toString());
    }

    @Test
    public void recipientScreenReopensOnLastTab() {
        ActivityController<PickupCodeRecipientActivity> first =
                Robolectric.buildActivity(PickupCodeRecipientActivity.class).setup();
        ViewPager pager = first.get().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        first.pause().stop().destroy();

        PickupCodeRecipientActivity again = Robolectric.buildActivity(PickupCodeRecipientActivity.class).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
