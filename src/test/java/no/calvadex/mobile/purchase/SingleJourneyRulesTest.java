/*
 * Checks the single-journey screen's rules under Robolectric against the server that
 * StubServerRule answers for, mostly without paying. open builds the screen straight from an
 * intent, optionally with a ticket bundle, answers detection, picks a tab, and waits until the
 * total label shows, which happens once prices have loaded. The pickStop helpers go through the
 * stop picker and return its result intent, so a test can send the same stop again to another
 * panel. settle runs background work for one second where no single condition marks the end, and
 * familyNoticeDay computes whether the family notice is expected today.
 */
package no.calvadex.mobile.purchase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.Arrays;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ConfirmTicketActivity;
import no.calvadex.mobile.activity.TicketMachineSingleJourneyActivity;
import no.calvadex.mobile.activity.TicketStopPickerActivity;
import no.calvadex.mobile.activity.fragment.StopValidator;
import no.calvadex.mobile.data.prefs.JourneyModeStore;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.util.PriceFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-journey screen's rules: zones, stops, travellers' price, family notice. */
@RunWith(RobolectricTestRunner.class)
public class SingleJourneyRulesTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * Set by open, or directly in the test that opens from/to mode; every helper reads it.
     */
    private TicketMachineSingleJourneyActivity machine;

    /** Opens the screen (optionally with a ticket), in zone or from/to mode, once prices are shown. */
    private void open(SingleJourneyTicket ticket, boolean fromTo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketMachineSingleJourneyActivity.class);
        if (ticket != null) {
            // The ticket goes in as a bundle under AbstractTicket, the same key other screens use.
            intent.putExtra("AbstractTicket", ticket.toBundle());
        }
        machine = Robolectric.buildActivity(TicketMachineSingleJourneyActivity.class, intent).setup().get();
        StubServerRule.answerDetection(machine);
        click(fromTo ? R.id.travelFromToTabTxt : R.id.travelZonesTabTxt);
        // The total label shows the total-amount text only once prices have loaded.
        StubServerRule.idleUntil(() -> text(R.id.totalAmountTxt).equals(machine.getString(R.string.total_amount)));
    }

    /** Lets background loads finish for a second. */
    private static void settle() {
        // A deadline one second ahead; nanoTime ignores wall-clock changes.
        long end = System.nanoTime() + 1_000_000_000L;
        StubServerRule.idleUntil(() -> System.nanoTime() > end);
    }

    private void click(int id) {
        machine.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) machine.findViewById(id)).getText().toString();
    }

    private boolean enabled(int id) {
        return machine.findViewById(id).isEnabled();
    }

    /**
     * Formats with the activity's context, so the expected text uses the same format as the
     * screen.
     */
    private String price(double amount) {
        return PriceFormatter.format(amount, machine);
    }

    /** Picks the server's first stop through the stop picker opened by the given panel. */
    private Intent pickFirstStop(int panel) {
        return pickStop(panel, 0);
    }

    /** Picks the server's stop at the position (the start left out) through the panel's stop picker. */
    private Intent pickStop(int panel, int position) {
        click(panel);
        ShadowActivity.IntentForResult pick = shadowOf(machine).getNextStartedActivityForResult();
        // The picker is built directly by Robolectric from the recorded request.
        TicketStopPickerActivity picker = Robolectric.buildActivity(TicketStopPickerActivity.class, pick.intent)
                .setup().get();
        ListView stops = picker.findViewById(R.id.stop_picker_list);
        StubServerRule.idleUntil(() -> stops.getAdapter() != null);
        shadowOf(stops).performItemClick(position);
        // Returned so a caller can send the same stop to another panel.
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(machine).receiveResult(pick.intent, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void zoneCountStaysWithinOneToFive() {
        open(null, false);
        // The counter shows the zone mode's count of 1.
        assertEquals("1", text(R.id.zonesCounterTextView)); // the zone mode's count, also after opening in from/to
        assertFalse(enabled(R.id.decreaseZonesBtn));
        assertFalse(enabled(R.id.nextBtn)); // no start stop below 5 zones
        // Four increases bring the count from 1 to 5.
        for (int i = 0; i < 4; i++) {
            click(R.id.increaseZonesBtn);
        }
        assertEquals("5", text(R.id.zonesCounterTextView));
        assertFalse(enabled(R.id.increaseZonesBtn));
        assertTrue(enabled(R.id.nextBtn)); // all zones need no start stop
        // At all zones the from-zone panel is hidden, since no start stop is needed.
        assertEquals(View.GONE, machine.findViewById(R.id.travelFromZonePnlGrp).getVisibility());
        // 39 for one zone plus 22 for each of the four more zones: 39 + 88 = 127.
        StubServerRule.idleUntil(() -> text(R.id.ticketPriceTxt).equals(price(39 + 22 * 4)));
        // From/to and back keeps the zone mode's count.
        click(R.id.travelFromToTabTxt);
        click(R.id.travelZonesTabTxt);
        // Switching to from/to and back keeps the count at 5.
        assertEquals("5", text(R.id.zonesCounterTextView));
        for (int i = 0; i < 4; i++) {
            click(R.id.decreaseZonesBtn);
        }
        assertEquals("1", text(R.id.zonesCounterTextView));
        assertFalse(enabled(R.id.decreaseZonesBtn));
        // Back at one zone with no start stop, Next is off again.
        assertFalse(enabled(R.id.nextBtn));
    }

    @Test
    public void priceCountsAdultsAndHalfPriceChildren() {
        SingleJourneyTicket ticket = SingleJourneyTicket.createDefault();
        // A departure stop set in advance, so Next can be enabled at one zone.
        ticket.departureStopId = "1001";
        open(ticket, false);
        assertTrue(enabled(R.id.nextBtn)); // re-checked once prices arrived
        assertEquals(price(39), text(R.id.ticketPriceTxt));
        click(R.id.increaseAdultsBtn);
        click(R.id.increaseChildrenBtn);
        assertEquals("2", text(R.id.adultsCounterTxt));
        assertEquals("1", text(R.id.childrenCounterTxt));
        // A child costs half of 39, so 2 × 39 + 19.5 = 97.5.
        assertEquals(price(2 * 39 + 19.5), text(R.id.ticketPriceTxt));
        click(R.id.decreaseAdultsBtn);
        // Two decreases take the adults from 2 to 0, and one takes the children from 1 to 0.
        click(R.id.decreaseAdultsBtn);
        click(R.id.decreaseChildrenBtn);
        assertEquals("0", text(R.id.adultsCounterTxt));
        assertFalse(enabled(R.id.decreaseAdultsBtn));
        assertFalse(enabled(R.id.nextBtn)); // no travellers
    }

    @Test
    public void detectionFillsOnlyTheStartAndEqualStopsAreRefused() {
        open(null, true);
        Bundle detected = new Bundle();
        // A detected start: a stop id and its zone.
        detected.putString("stopId", "1001");
        detected.putString("zone", "1");
        Fragment screen = machine.getSupportFragmentManager().findFragmentById(R.id.ticketMachineSingleJourneyFragment);
        // Passes the detection result straight to the fragment's onActivityResult, without the
        // screen that would produce it.
        screen.onActivityResult(4001, Activity.RESULT_OK, new Intent().putExtra("AutoDetectedZone", detected));
        settle();
        // Detection must raise no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Detection fills the start only; the destination still asks for a stop.
        assertEquals(machine.getString(R.string.select_stop), text(R.id.toLocationTxt));

        pickFirstStop(R.id.travelToPnlGrp); // the picker leaves out the start: another stop in zone 1
        StubServerRule.idleUntil(() -> enabled(R.id.nextBtn));
        // Both stops are in zone 1, so the trip covers one zone.
        assertEquals("1", text(R.id.numberOfZonesTxt));

        // The start stop picked again as destination is refused.
        Intent start = pickFirstStop(R.id.travelFromPnlGrp);
        click(R.id.travelToPnlGrp);
        // Sends the start's result intent as the destination's result, which the picker would not
        // offer itself.
        shadowOf(machine).receiveResult(shadowOf(machine).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, start);
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert names the equal-stops rule.
        assertEquals(machine.getString(R.string.destination_is_equals_sarting_point),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Weekends, fixed holidays and the days around Easter (Easter Sundays listed, not computed). */
    private static boolean familyNoticeDay(LocalDate day) {
        // Weekends are checked first, so the Easter lookup runs only on weekdays.
        if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return true;
        }
        MonthDay md = MonthDay.from(day);
        // MonthDay.toString gives the ISO form --MM-dd, so the fixed days are compared as those
        // strings.
        if (Arrays.asList("--01-01", "--05-01", "--05-17", "--12-25", "--12-26").contains(md.toString())) {
            return true;
        }
        // findFirst().get() throws NoSuchElementException if today's year has no listed Easter
        // Sunday, which fails the test.
        LocalDate easter = Arrays.asList(LocalDate.of(2025, 4, 20), LocalDate.of(2026, 4, 5),
                LocalDate.of(2027, 3, 28), LocalDate.of(2028, 4, 16), LocalDate.of(2029, 4, 1),
                LocalDate.of(2030, 4, 21)).stream().filter(e -> e.getYear() == day.getYear()).findFirst().get();
        // Offsets in days from that Easter Sunday; negative values fall before it.
        for (int offset : new int[] {-7, -3, -2, 0, 1, 39, 49, 50}) {
            if (easter.plusDays(offset).equals(day)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void familyNoticeOnlyForAdultsOnHolidays() {
        open(null, false);
        click(R.id.increaseAdultsBtn);
        settle();
        // A dialog must appear exactly when today is a notice day, and be absent on any other day.
        assertEquals(familyNoticeDay(LocalDate.now()), ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void allZonesWithoutStopArePriced() {
        open(null, false);
        for (int i = 0; i < 4; i++) {
            click(R.id.increaseZonesBtn);
        }
        // With all zones chosen, Next turns on without a start stop once prices arrive.
        StubServerRule.idleUntil(() -> enabled(R.id.nextBtn));
        click(R.id.nextBtn);
        ConfirmTicketActivity confirm = StubServerRule.start(shadowOf(machine).getNextStartedActivity(), ConfirmTicketActivity.class);
        StubServerRule.idleUntil(() -> confirm.findViewById(R.id.pay_btn).isEnabled());
        // 127.00 is 39 + 22 × 4, shown with two decimals in the confirm screen's price text.
        assertEquals(confirm.getString(R.string.price, "127.00"),
                ((TextView) confirm.findViewById(R.id.payment_price_txt)).getText().toString());
    }

    @Test
    public void fromToOpenedDirectlyNeedsBothStopsAndShowsZones() {
        // Stores from/to as the chosen mode before the screen is created, so it opens in that mode
        // without a tab click.
        JourneyModeStore.setFromToSelected(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketMachineSingleJourneyActivity.class);
        machine = Robolectric.buildActivity(TicketMachineSingleJourneyActivity.class, intent).setup().get();
        StubServerRule.answerDetection(machine);
        pickFirstStop(R.id.travelFromPnlGrp);
        settle();
        // With only the start picked, the zone count shows a dash and Next stays off.
        assertEquals(machine.getString(R.string.dash), text(R.id.numberOfZonesTxt));
        assertFalse(enabled(R.id.nextBtn));
        assertEquals("Sentrum", text(R.id.fromLocationTxt));
        assertEquals(machine.getString(R.string.zone, "1"), text(R.id.fromStopTxt));

        // Sentrum (zone 1) to Fjellstad (zone 5): all zones, Next on once the route arrives.
        pickStop(R.id.travelToPnlGrp, 5);
        // The all-zones label appears once the route for these stops has arrived.
        StubServerRule.idleUntil(() -> machine.findViewById(R.id.validAllZonesLbl).getVisibility() == View.VISIBLE);
        settle();
        assertTrue(enabled(R.id.nextBtn));
        assertEquals(machine.getString(R.string.zone, "5"), text(R.id.toStopTxt));

        // The zone tab's from-zone row names the stop's zone.
        click(R.id.travelZonesTabTxt);
        // On the zones tab, position 2 in the picker's list is a stop in zone 2.
        pickStop(R.id.travelFromZonePnlGrp, 2);
        assertEquals("2", text(R.id.fromZoneTxt));
    }

    @Test
    public void openingLocatesTheNearestStopAsStart() {
        Context app = RuntimeEnvironment.getApplication();
        // Location permission is granted, so the screen can read the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.949); // by Nordby, zone 2
        here.setLongitude(10.751);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Cleared so the screen has to locate the start itself.
        StopValidator.setCurrentLocation(null); // no location known from an earlier screen
        try {
            open(null, true);
            assertEquals(machine.getString(R.string.current_location_cap), text(R.id.fromLocationTxt));
            assertEquals(machine.getString(R.string.zone, "2"), text(R.id.fromStopTxt));
        } finally {
            // Runs in finally, so a failure here still clears the stored location for later tests.
            StopValidator.setCurrentLocation(null);
        }
    }
}
