package no.calvadex.mobile.purchase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.TicketMachineSingleJourneyActivity;
import no.calvadex.mobile.activity.TicketStopPickerActivity;
import no.calvadex.mobile.activity.ViewTicketActivity;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: buying a single-journey ticket from the home screen's entry. */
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

    @Test
    public void homeEntryToStoredTicket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        View pay = confirm.findViewById(R.id.g3b_pay_btn);
        StubServerRule.idleUntil(pay::isEnabled);

        // Billing answers unpaid: the app shows the server's answer and stores nothing.
        pay.performClick();
        StubServerRule.runServiceCommands(service);
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TicketRepository tickets = new TicketRepository(app);
        assertEquals(0, tickets.loadTickets().size());

        // Once paid (the test's own call), pay again fetches the pending order's ticket.
        ShadowDialog.getLatestDialog().dismiss();
        TicketServerStub.markPaid(TicketServerStub.lastOrderId());
        pay.performClick();
        StubServerRule.runServiceCommands(service);
        StubServerRule.idleUntil(() -> {
            Intent started = shadowOf(confirm).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ViewTicketActivity.class.getName());
        });
        AbstractTicket stored = tickets.loadTickets().get(0);
        assertTrue(stored instanceof SingleJourneyTicket);
        assertEquals(1, ((SingleJourneyTicket) stored).numberOfZones);
    }
}
