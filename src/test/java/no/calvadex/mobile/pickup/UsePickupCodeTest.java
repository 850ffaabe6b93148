/*
 * Robolectric tests of redeeming pickup codes: entering a code and confirming it with a new
 * password, downloading a pre-purchased ticket after the terms, and the recipient screen's tabs.
 * Orders are placed, marked paid and given codes at the stub server through ApiClient and
 * TicketServerStub. Robolectric only records started services, so the tests take a service
 * instance from StubServerRule.serveBinds and pass it the recorded start intent through
 * onStartCommand. The helpers pass screens along by draining each screen's recorded activity
 * intents; confirmScreen must run before useCode, because it sets the downloads field that useCode
 * starts.
 */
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
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.NewPasswordActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.activity.PickupCodeRecipientActivity;
import no.calvadex.mobile.activity.TermsOfUseActivity;
import no.calvadex.mobile.activity.fragment.RecipientSecondTabFragment;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.PrePurchasedTicket;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.service.ticket.TicketForegroundService;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Use a pickup code; download a pre-purchased ticket (terms first); the recipient screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class UsePickupCodeTest {
    /**
     * A JUnit rule wrapping every test in this class; the ApiClient calls, screens and services
     * here use the stub server behind it.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A paid order at the server with a pickup code. */
    private String paidPickupCode() throws Exception {
        // A single ticket, productId 18, for one adult in one zone; the order id is what the
        // server returned.
        long orderId = ApiClient.call(context, "Order/Add", new JSONObject().put("kind", "single").put("productId", 18)
                .put("zones", 1).put("adults", 1)).getLong("orderId");
        // Marked paid before the code is created, so the code belongs to a paid order.
        TicketServerStub.markPaid(orderId);
        return ApiClient.call(context, "PickupCode/Create", new JSONObject().put("orderId", orderId))
                .getString("pickupCode");
    }

    /** The pre-purchased ticket's download screen for code. */
    private Activity prePurchasedScreen(String code) throws Exception {
        // startBeforeDays 3 is what makes the screen show start_ticket_before_plural with 3.
        JSONObject ticket = new JSONObject().put("kind", "single").put("startBeforeDays", 3);
        // The screen reads its ticket from the bundle under "PrePurchasedTicketDetailsResponse",
        // built here from the code and ticket JSON.
        Intent intent = new Intent(context, ConfirmPrePurchasedTicketActivity.class).putExtra(
                "PrePurchasedTicketDetailsResponse", PrePurchasedTicket.fromJson(
                        new JSONObject().put("pickupCode", code).put("ticket", ticket)).toBundle());
        return Robolectric.buildActivity(ConfirmPrePurchasedTicketActivity.class, intent).setup().get();
    }

    @Test
    public void prePurchasedTicketAsksTermsFirstThenStartsPickup() throws Exception {
        String code = paidPickupCode();
        // The service instance is taken before the screen exists, ready to run the command the
        // download will start.
        TicketService service = StubServerRule.serveBinds(TicketService.class);
        Activity confirm = prePurchasedScreen(code);
        assertEquals(confirm.getString(R.string.start_ticket_before_plural, 3),
                ((TextView) confirm.findViewById(R.id.start_ticket_before_info_txt)).getText().toString());
        // Online, the terms link is offered before the terms are accepted.
        assertEquals(android.view.View.VISIBLE, confirm.findViewById(R.id.terms_of_use_link_txt).getVisibility());

        // Terms not accepted yet: they come first; accepting them goes on with the download.
        confirm.findViewById(R.id.download_ticket_btn).performClick();
        ShadowActivity shadow = shadowOf(confirm);
        ShadowActivity.IntentForResult terms = shadow.getNextStartedActivityForResult();
        assertEquals(TermsOfUseActivity.class.getName(), terms.intent.getComponent().getClassName());
        // No service has started yet, so the download waits for the terms.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        // A real terms screen is built and accepted, and its own result code is passed back to the
        // confirm screen.
        Activity termsScreen = Robolectric.buildActivity(TermsOfUseActivity.class, terms.intent).setup().get();
        termsScreen.findViewById(R.id.acceptBtn).performClick();
        shadow.receiveResult(terms.intent, shadowOf(termsScreen).getResultCode(), null);

        // The download command names TicketService and carries the code in its "data" bundle.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TicketService.class.getName(), command.getComponent().getClassName());
        assertEquals(code, command.getBundleExtra("data").getString("pickupCode"));
        // Runs the recorded command by hand, as Robolectric does not start services itself.
        service.onStartCommand(command, 0, 1);
        assertShowsTicket(confirm);
    }

    /**
     * A code already used at the server makes the download end on the home screen with the code
     * and error 871 shown.
     */
    @Test
    public void usedPrePurchasedCodeIsReportedOnHomeScreen() throws Exception {
        String code = paidPickupCode();
        ApiClient.call(context, "PickupCode/Use", new JSONObject().put("pickupCode", code));
        // With the terms already accepted, the download button starts the service directly, with
        // no terms screen.
        no.calvadex.mobile.common.network.Network.setTermsAccepted(context);
        TicketService service = StubServerRule.serveBinds(TicketService.class);
        Activity confirm = prePurchasedScreen(code);
        confirm.findViewById(R.id.download_ticket_btn).performClick();
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);

        // Waits for the home intent and builds the home screen from it.
        Activity home = StubServerRule.start(awaitScreen(confirm, MainActivity.class), MainActivity.class);
        assertEquals(home.getString(R.string.pickup_code, code) + "\n" + home.getString(R.string.pickup_code_not_usable, 871),
                text(home, R.id.pickup_code_error_txt));
    }

    /** Waits until screen starts an activity of target, passing over the ones it started before. */
    private static Intent awaitScreen(Activity screen, Class<? extends Activity> target) {
        // A one-element array lets the lambda store the match; each pass drains every started
        // intent, so the last matching one is kept and earlier ones are consumed.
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
        // Exactly one ticket must be in the repository after the download.
        Intent shown = awaitScreen(screen, ViewTicketActivity.class);
        assertEquals(1, new TicketRepository(context).loadTickets().size());
        return shown;
    }

    /** Enters code on the entry screen and returns that screen once it has asked the server about it. */
    private static Activity enterCode(String code) {
        // The entry screen is built fresh each call, with no intent.
        Activity enter = Robolectric.buildActivity(EnterPickupCodeActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.pickup_code_edit)).setText(code);
        enter.findViewById(R.id.pickup_code_next_btn).performClick();
        // Waits until the server's answer either moved the screen on or showed an error.
        StubServerRule.idleUntil(() -> shadowOf(enter).peekNextStartedActivity() != null
                || enter.findViewById(R.id.pickup_code_error_txt).getVisibility() == android.view.View.VISIBLE);
        return enter;
    }

    /**
     * Set by confirmScreen and run by useCode, so it always holds the service for the current
     * confirm screen.
     */
    private TicketForegroundService downloads;

    /** The confirm screen the entry screen went on to for code (the download service ready for it). */
    private Activity confirmScreen(String code) {
        downloads = StubServerRule.serveBinds(TicketForegroundService.class);
        // Builds the confirm screen from the intent the entry screen started after the server
        // accepted the code.
        return StubServerRule.start(shadowOf(enterCode(code)).getNextStartedActivity(), ConfirmUsePickupCodeActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Confirms the code on its confirm screen and sets the password; runs the download. */
    private Activity useCode(Activity confirm) {
        // Confirming asks for a new password on NewPasswordActivity, started for a result.
        confirm.findViewById(R.id.download_ticket_btn).performClick();
        ShadowActivity.IntentForResult password = shadowOf(confirm).getNextStartedActivityForResult();
        Activity passwordScreen = Robolectric.buildActivity(NewPasswordActivity.class, password.intent).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.first_input)).setText("hemmelig");
        ((EditText) passwordScreen.findViewById(R.id.second_input)).setText("hemmelig");
        passwordScreen.findViewById(R.id.done_btn).performClick();
        // The password screen's own result code and intent are handed back to the confirm screen.
        shadowOf(confirm).receiveResult(password.intent, shadowOf(passwordScreen).getResultCode(),
                shadowOf(passwordScreen).getResultIntent());
        Intent download = null; // the last one started: the binds to the service come first
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            download = i;
        }
        assertEquals(TicketForegroundService.class.getName(), download.getComponent().getClassName());
        // Runs the download by hand on the service instance from confirmScreen.
        downloads.onStartCommand(download, 0, 1);
        return confirm;
    }

    @Test
    public void usingCodeShowsItsSummaryThenDownloadsStoresAndShowsTicket() throws Exception {
        String code = paidPickupCode();
        Activity confirm = confirmScreen(code);
        // The summary comes from the server's answer for the code: the single ticket, one adult,
        // zone 1 and a 14-day start window.
        assertEquals("Enkeltbillett", text(confirm, R.id.name_txt));
        assertEquals("1 voksen", text(confirm, R.id.travelers_txt));
        assertEquals(confirm.getString(R.string.valid_in_zone_singular_cap) + " 1", text(confirm, R.id.zone_txt));
        assertEquals(confirm.getString(R.string.start_ticket_before_plural, 14),
                text(confirm, R.id.start_ticket_before_info_txt));
        // The details screen is built from the intent the confirm screen started, and it names the
        // same ticket.
        Activity shown = Robolectric.buildActivity(ViewTicketActivity.class, assertShowsTicket(useCode(confirm))).setup().get();
        assertEquals("Enkeltbillett", text(shown, R.id.view_ticket_name_txt));
    }

    @Test
    public void refusedCodeIsShownOnEntryScreen() throws Exception {
        // An unknown code starts nothing and shows error 201 on the entry screen.
        Activity unknown = enterCode("NOSUCH");
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertEquals(unknown.getString(R.string.pickup_code_not_usable, 201), text(unknown, R.id.pickup_code_error_txt));

        // A code cancelled after its summary was shown: the download brings the user back with it.
        String code = paidPickupCode();
        Activity confirm = confirmScreen(code);
        // The code is cancelled at the server after its summary was shown but before the download.
        ApiClient.call(context, "PickupCode/Cancel", new JSONObject().put("pickupCode", code));
        // The failed download returns to the entry screen, with the code filled in again and error
        // 872 shown.
        Activity enter = StubServerRule.start(awaitScreen(useCode(confirm), EnterPickupCodeActivity.class),
                EnterPickupCodeActivity.class);
        assertEquals(code, ((EditText) enter.findViewById(R.id.pickup_code_edit)).getText().toString());
        assertEquals(enter.getString(R.string.pickup_code_not_usable, 872), text(enter, R.id.pickup_code_error_txt));
    }

    /**
     * The number tab refuses an empty or malformed number with an error and keeps the screen open;
     * a valid number is returned as E.164, while the "me" tab returns no number.
     */
    @Test
    public void recipientRefusesEmptyAndMalformedNumbersAndHandsBackValidOne() {
        PickupCodeRecipientActivity screen = Robolectric.buildActivity(PickupCodeRecipientActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText number = screen.findViewById(R.id.recipient_number_edit);
        // The button is looked up next to the number field, inside the same page.
        android.view.View next = ((android.view.View) number.getParent()).findViewById(R.id.recipient_btn);
        for (String refused : new String[]{"", "12345"}) {
            number.setText(refused);
            next.performClick();
            assertEquals(screen.getString(R.string.invalid_phone_number), String.valueOf(number.getError()));
            assertFalse(screen.isFinishing());
        }
        // "912 34 567" comes back as "+4791234567": without its spaces and with the +47 prefix.
        number.setText("912 34 567");
        next.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("+4791234567", shadowOf(screen).getResultIntent()
                .getStringExtra(RecipientSecondTabFragment.RECIPIENT_E164));
        assertTrue(screen.isFinishing());

        // "Me" needs no number.
        PickupCodeRecipientActivity me = Robolectric.buildActivity(PickupCodeRecipientActivity.class).setup().get();
        ((ViewPager) me.findViewById(R.id.view_pager)).setCurrentItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        me.findViewById(R.id.recipient_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(me).getResultCode());
        assertFalse(shadowOf(me).getResultIntent().hasExtra(RecipientSecondTabFragment.RECIPIENT_E164));
    }

    /**
     * The last tab chosen is restored by a new instance of the recipient screen after the first
     * one has been destroyed.
     */
    @Test
    public void recipientScreenReopensOnLastTab() {
        ActivityController<PickupCodeRecipientActivity> first =
                Robolectric.buildActivity(PickupCodeRecipientActivity.class).setup();
        ViewPager pager = first.get().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        // The first screen is fully destroyed, so the second one starts fresh.
        first.pause().stop().destroy();

        PickupCodeRecipientActivity again = Robolectric.buildActivity(PickupCodeRecipientActivity.class).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
    }
}
