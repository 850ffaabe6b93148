/*
 * Robolectric tests cover several screens: the date-and-time picker's returned time, including a
 * past pick becoming the current time; the info page's link through contact forms to picking
 * receipts; the realtime situations bottom sheet; and the ticket-machine screens' fragments added
 * to a container. The device zone is set to UTC before each test and put back after, so the
 * picker's rows and results are checked under a fixed device zone. Paid orders for the receipts
 * test are placed through ApiClient and marked paid in TicketServerStub. Results from activities
 * started for a result are read from Robolectric's shadows and fed back by hand.
 */
package no.calvadex.mobile.screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.activity.InfoActivity;
import no.calvadex.mobile.activity.ListContactFormsActivity;
import no.calvadex.mobile.activity.PickDateActivity;
import no.calvadex.mobile.activity.PickReceiptsActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketAssociateActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketDescPaperActivity;
import no.calvadex.mobile.activity.TicketMachineAdditionalTicketTravelersActivity;
import no.calvadex.mobile.activity.fragment.PickDateFragment;
import no.calvadex.mobile.activity.fragment.RealtimeSituationsBottomSheet;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.PickDateSetup;
import no.calvadex.mobile.model.SeasonTicketData;
import no.calvadex.mobile.model.TicketProduct;
import no.calvadex.mobile.model.TimeOffset;
import no.calvadex.mobile.model.realtime.RealtimeDeparture;
import no.calvadex.mobile.purchase.SeasonTicketPurchaseTest;
import no.calvadex.mobile.util.IntentFactory;
import no.calvadex.mobile.util.TimeZones;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void deviceOutsideThePickZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreDeviceZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Builds the picker starting at the given millis, in a calendar of the current default zone
     * (UTC during these tests), with zero time offset.
     */
    private Activity pickDate(long start) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(start);
        PickDateSetup setup = new PickDateSetup(time, "Date", "Time", "info", "OK", new TimeOffset(0));
        return Robolectric.buildActivity(PickDateActivity.class,
                PickDateFragment.createActivityIntent(context, setup, "extra")).setup().get();
    }

    @Test
    public void pickDateReturnsPickedDateAndTime() {
        // Starts a year ahead in the pick zone, so the chosen month index 4 (Calendar months count
        // from 0), day 17 of that year is in the future and is returned as picked.
        Calendar start = Calendar.getInstance(TimeZones.DATE_TIME_ZONE);
        start.add(Calendar.YEAR, 1);
        Activity activity = pickDate(start.getTimeInMillis());

        activity.findViewById(R.id.date_pnl).performClick();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(start.get(Calendar.YEAR), 4, 17);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        activity.findViewById(R.id.time_pnl).performClick();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 45);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The row shows the picked time in the zone it was picked in, whatever the device's zone.
        String shown = ((TextView) activity.findViewById(R.id.time_pnl)
                .findViewById(R.id.row_value_txt)).getText().toString();
        // The row must show 9:45 even though the device zone is UTC.
        assertTrue(shown, shown.startsWith("9:45"));

        activity.findViewById(R.id.confirmBtn).performClick();
        // set leaves start's seconds and milliseconds untouched, so the equality below also
        // requires the returned time to keep them.
        start.set(start.get(Calendar.YEAR), 4, 17, 9, 45);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(start.getTimeInMillis(), shadowOf(activity).getResultIntent().getLongExtra(PickDateFragment.TIME, 0));
    }

    @Test
    public void pickedDateInThePastBecomesNow() {
        long before = System.currentTimeMillis();
        // The picker opens one day ahead; choosing a day in a long-past year must yield a time
        // between the moment the test began and the assertion, i.e. the current time.
        Activity activity = pickDate(before + 86_400_000L);
        activity.findViewById(R.id.date_pnl).performClick();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2001, 0, 1);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.confirmBtn).performClick();
        long picked = shadowOf(activity).getResultIntent().getLongExtra(PickDateFragment.TIME, 0);
        assertTrue(picked >= before && picked <= System.currentTimeMillis());
    }

    /** Info page -> its contact link -> contact forms -> Pick receipts (three purchases, two picked) -> back on the form. */
    @Test
    public void infoPageLinksToContactFormsThatGetThePickedReceipts() throws Exception {
        // Places three orders for product 18 with one zone and one adult, each marked paid, so the
        // receipts screen has three purchases to list.
        for (int i = 0; i < 3; i++) {
            TicketServerStub.markPaid(ApiClient.call(context, "Order/Add", new JSONObject().put("productId", 18)
                    .put("zones", 1).put("adults", 1)).getLong("orderId"));
        }
        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        WebView web = info.findViewById(R.id.webView);
        // The page is written to info.html in the app's files directory and loaded from there; the
        // test reads that file to find the first href.
        StubServerRule.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        File page = new File(info.getFilesDir(), "info.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(page.getPath()));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(page.toPath()), "UTF-8"));
        assertTrue(link.find());

        // Handing the link to the WebViewClient makes the info screen start the contact forms
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        Activity list = StubServerRule.start(shadowOf(info).getNextStartedActivity(), ListContactFormsActivity.class);
        list.findViewById(R.id.done_btn).performClick();
        // The done button starts the receipt picker for a result, recorded rather than run by
        // Robolectric.
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        Activity receipts = StubServerRule.start(pick.intent, PickReceiptsActivity.class);
        ListView rows = receipts.findViewById(android.R.id.list);
        // Waits until the list holds at least six rows before clicking positions 3 and 5.
        StubServerRule.idleUntil(() -> rows.getCount() >= 3 + 3);
        rows.performItemClick(null, 3, 0);
        rows.performItemClick(null, 5, 0);
        receipts.findViewById(R.id.ticketsPickedBtn).performClick();
        assertTrue(receipts.isFinishing());

        // The result is fed back by hand; the first input then shows the two picked rows' items
        // joined by a newline in position order.
        shadowOf(list).receiveResult(pick.intent, shadowOf(receipts).getResultCode(), shadowOf(receipts).getResultIntent());
        TextView picked = list.findViewById(R.id.first_input);
        assertEquals(View.VISIBLE, picked.getVisibility());
        assertEquals(rows.getItemAtPosition(3) + "\n" + rows.getItemAtPosition(5), picked.getText().toString());
    }

    @Test
    public void bottomSheetListsTheDeparturesSituationsExpanded() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet gets a departure with three situations as its argument.
        RealtimeSituationsBottomSheet sheet = new RealtimeSituationsBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(RealtimeDeparture.getKey(), new RealtimeDeparture(Arrays.asList("Sporarbeid", "Forsinkelser", "Innstilt")));
        sheet.setArguments(args);
        sheet.show(host.getSupportFragmentManager(), RealtimeSituationsBottomSheet.getTAG());
        StubServerRule.idleUntil(() -> sheet.getView() != null);
        RecyclerView list = sheet.getView().findViewById(R.id.realtime_situations_list_grp);
        // RecyclerView creates child views only after measure and layout; an exact 480 px width
        // with unbounded height lets all three rows be laid out, with "Innstilt" last.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        assertEquals(3, list.getChildCount());
        assertEquals("Innstilt", ((TextView) list.getChildAt(2)).getText().toString());
        // design_bottom_sheet is the sheet container inside the material dialog; its behavior must
        // report the expanded state.
        View bottomSheet = sheet.getDialog().findViewById(R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(bottomSheet).getState());
    }

    /** Each ticket-machine screen's fragment also shows when a fragment manager adds it to a container. */
    @Test
    @SuppressWarnings("unchecked")
    public void ticketMachineFragmentsShowInAContainer() throws Exception {
        // The ticket with zones 1 to 3 is attached as the "AbstractTicket" extra to intents at
        // indices 4 to 6, the three additional-ticket screens.
        AdditionalTicket ticket = new AdditionalTicket();
        ticket.setDepartureZone("1");
        ticket.setDestinationZone("3");
        Intent[] intents = {
                IntentFactory.createProductIntent(context, TicketProduct.SINGLE_JOURNEY_TICKET),
                IntentFactory.createProductIntent(context, TicketProduct.SEASON_TICKET),
                IntentFactory.createProductIntent(context, TicketProduct.ADDITIONAL_TICKET),
                SeasonTicketPurchaseTest.productIntent("{fromZone: '1', toZone: '3'}",
                        new SeasonTicketData(new JSONObject()).toBundle()),
                new Intent(context, TicketMachineAdditionalTicketAssociateActivity.class),
                new Intent(context, TicketMachineAdditionalTicketDescPaperActivity.class),
                new Intent(context, TicketMachineAdditionalTicketTravelersActivity.class)};
        for (int i = 0; i < intents.length; i++) {
            if (i > 3) {
                intents[i].putExtra("AbstractTicket", ticket.toBundle());
            }
            // The activity class to build comes from each intent's component name.
            Class<? extends FragmentActivity> type = (Class<? extends FragmentActivity>)
                    Class.forName(intents[i].getComponent().getClassName());
            FragmentActivity screen = Robolectric.buildActivity(type, intents[i]).setup().get();
            // Creates a new instance of the screen's first fragment class through its no-argument
            // constructor; commitNow adds it at once, so its view exists and must sit directly in
            // the content view, and the activity name labels any failure.
            Fragment added = screen.getSupportFragmentManager().getFragments().get(0).getClass().newInstance();
            screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commitNow();
            assertSame(type.getName(), screen.findViewById(android.R.id.content), added.getView().getParent());
        }
    }
}
