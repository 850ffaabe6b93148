/*
 * Robolectric tests of the pickup code screen as it is reached from the home pickup list. Each
 * test first places an order and creates its pickup code at the stub server through ApiClient. It
 * then writes a matching row straight into the pickup_code_receipt table, clicks that row on
 * MainActivity's pickup section and builds ViewPickupCodeActivity from the intent the click
 * recorded. Buttons are found by a view tag equal to their string resource, and
 * StubServerRule.idleUntil waits out the screen's background loads. Statuses are read back through
 * PickupCodeService.load, so the device's view of a code can be checked next to the server's.
 */
package no.calvadex.mobile.pickup;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.ViewPickupCodeActivity;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.db.query.PurchaseQuery;
import no.calvadex.mobile.model.status.PurchaseStatus;
import no.calvadex.mobile.service.purchase.PickupCodeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home pickup section lists the stored pickup codes; a code opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PickupCodeTest {
    /**
     * A JUnit rule, so it wraps every test in this class; the ApiClient calls and the screens'
     * loads in these tests go to the stub server behind it.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The Robolectric application context, used for the API calls, the database and the string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** An order at the server with a pickup code for someone else, stored as this device's purchase. */
    private String storedPickupCode() throws Exception {
        // The default order is productId 18 for one adult in one zone;
        // codesShowTheirTravellersZonesPriceAndRegistrationCard expects it to show as "1 voksen",
        // zone "1" and "39,00 kr".
        return storedPickupCode(new JSONObject().put("productId", 18).put("zones", 1).put("adults", 1));
    }

    /**
     * Nothing is cleared between calls, so each call adds one more row; calling it twice gives the
     * home list two codes.
     */
    private String storedPickupCode(JSONObject order) throws Exception {
        // The price in the order response is stored on the device row below, so the screen's price
        // comes from the server's answer.
        JSONObject placed = ApiClient.call(context, "Order/Add", order);
        long orderId = placed.getLong("orderId");
        // The code the server created is both stored and returned, so tests compare the screen
        // against the real code.
        String code = ApiClient.call(context, "PickupCode/Create", new JSONObject().put("orderId", orderId))
                .getString("pickupCode");
        ContentValues row = new ContentValues();
        row.put("pc_order_id", orderId);
        row.put("pickup_code", code);
        // The pickup URL is built from the code on the loopback host.
        row.put("pickup_url", "http://127.0.0.1/p/" + code);
        row.put("pc_displayName", "Single ticket");
        row.put("pc_price", placed.getDouble("price"));
        row.put("pc_purchased", System.currentTimeMillis());
        // The row is inserted directly, without the app's purchase flow, so the home list finds it
        // when it loads.
        new DatabaseHelper(context).getWritableDatabase().insert("pickup_code_receipt", null, row);
        return code;
    }

    /**
     * Opens the first row of the home pickup list.
     */
    private ViewPickupCodeActivity openFromHome() {
        return openFromHome(0);
    }

    /**
     * The row is the item's position in the home list; setup() runs create, start and resume
     * before the screen is returned.
     */
    private ViewPickupCodeActivity openFromHome(int row) {
        return Robolectric.buildActivity(ViewPickupCodeActivity.class, viewIntentFromHome(row)).setup().get();
    }

    /**
     * The intent the first home row starts, for tests that add extras or keep the controller.
     */
    private Intent viewIntentFromHome() {
        return viewIntentFromHome(0);
    }

    /**
     * The extra makes MainActivity open on its pickup section, where the stored codes are listed.
     */
    private MainActivity homePickupSection() {
        Intent home = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_SECTION,
                MainActivity.SECTION_PICKUP);
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /**
     * Clicking a row only records the started intent under Robolectric, so the caller builds the
     * pickup code screen itself from the returned intent.
     */
    private Intent viewIntentFromHome(int row) {
        MainActivity main = homePickupSection();
        ListView list = main.findViewById(android.R.id.list);
        // The list must build its item views before performItemClick can reach a row.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Fails early if the row click goes anywhere but the pickup code screen.
        assertEquals(ViewPickupCodeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * An active code shows its text, offers no delete, and its share button opens a chooser
     * carrying the code and a file from the app's file provider.
     */
    @Test
    public void homePickupSectionOpensCodeAndShares() throws Exception {
        String code = storedPickupCode();
        ViewPickupCodeActivity view = openFromHome();
        // The code text view only exists once the screen's load is in.
        StubServerRule.idleUntil(() -> view.findViewById(R.id.pickup_code_txt) != null);
        assertEquals(code, ((TextView) view.findViewById(R.id.pickup_code_txt)).getText().toString());
        // No view tagged with the delete string means an active code cannot be deleted.
        assertNull(view.getWindow().getDecorView().findViewWithTag(view.getString(R.string.delete)));

        view.getWindow().getDecorView().findViewWithTag(view.getString(R.string.share)).performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        // The shared file is the first clip item, and its URI must come from the app's own file
        // provider authority.
        assertEquals("no.calvadex.mobile.fileprovider", send.getClipData().getItemAt(0).getUri().getAuthority());
    }

    @Test
    public void codesShowTheirTravellersZonesPriceAndRegistrationCard() throws Exception {
        // Before any code is stored, the list's empty view shows the no_pickup_codes text.
        assertEquals(context.getString(R.string.no_pickup_codes),
                ((TextView) homePickupSection().findViewById(android.R.id.empty)).getText().toString());
        // The expected values are keyed by code because the test does not assume the order of the
        // home list rows.
        java.util.Map<String, String[]> expected = new java.util.HashMap<>(); // by code: travellers, zone label, zones, price
        expected.put(storedPickupCode(), new String[]{"1 voksen",
                context.getString(R.string.valid_in_zone_singular_cap), "1", "39,00 kr"});
        // The second order is a 7-day period from zone 2 over 2 zones for traveller type 2,
        // expected as "1 barn", the plural zone label, zones "2, 3" and "244,00 kr".
        expected.put(storedPickupCode(new JSONObject().put("period", 7).put("fromZone", "2").put("zones", 2)
                .put("travelerTypeId", 2)), new String[]{"1 barn",
                context.getString(R.string.valid_in_zone_plural_cap), "2, 3", "244,00 kr"});
        for (int row = 0; row < 2; row++) {
            ViewPickupCodeActivity view = openFromHome(row);
            // remove() makes each code match only once; if both rows showed the same code, the
            // second lookup would give null and the test would fail.
            String[] shown = expected.remove(text(view, R.id.pickup_code_txt));
            // The travellers arrive with the screen's own load, so the other fields are checked
            // only once they are shown.
            StubServerRule.idleUntil(() -> text(view, R.id.passengers_txt).equals(shown[0]));
            assertEquals(shown[1], text(view, R.id.zone_label_txt));
            assertEquals(shown[2], text(view, R.id.zone_txt));
            assertEquals(shown[3], text(view, R.id.price_txt));
            View card = view.findViewById(R.id.card_pnl);
            // Every code, whatever its order, shows the phone registration card.
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals(view.getString(R.string.title_phone_registration), text(view, R.id.card_title_txt));
            assertEquals(view.getString(R.string.phone_registration_info), text(view, R.id.card_message_txt));
        }
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Cancelling after confirmation marks the code cancelled on the device, swaps share for delete
     * and repeat, and the server refuses the code afterwards.
     */
    @Test
    public void cancelMarksCodeCancelledAtServerAndOnDevice() throws Exception {
        String code = storedPickupCode();
        ViewPickupCodeActivity view = openFromHome();
        View decor = view.getWindow().getDecorView();
        decor.findViewWithTag(view.getString(R.string.cancel_ticket)).performClick();
        // Runs the main looper so the confirmation dialog is shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete button appears only once the cancel has come back, so its arrival marks the
        // end of the cancel.
        StubServerRule.idleUntil(() -> decor.findViewWithTag(view.getString(R.string.delete)) != null);
        assertEquals(PurchaseStatus.CANCELLED, status(code));
        assertNotNull(decor.findViewWithTag(view.getString(R.string.repeat_purchase)));
        assertNull(decor.findViewWithTag(view.getString(R.string.share)));

        // A cancelled code cannot be cancelled or used any more at the server.
        try {
            ApiClient.call(context, "PickupCode/Use", new JSONObject().put("pickupCode", code));
            // Reached only if the server accepted the cancelled code.
            throw new AssertionError("a cancelled code was used");
        } catch (no.calvadex.mobile.error.ServiceError expected) {
            assertNotNull(expected);
        }
    }

    /**
     * A code used at the server while the device still holds the old status is updated on the
     * device when the screen resumes.
     */
    @Test
    public void statusesRefreshFromServerOnResume() throws Exception {
        String code = storedPickupCode();
        // Only one row is stored, so the single-value query reads that row's order id.
        long orderId = new DatabaseHelper(context).getReadableDatabase()
                .compileStatement("SELECT pc_order_id FROM pickup_code_receipt").simpleQueryForLong();
        // The order is marked paid at the stub before the code is used at the server, before the
        // screen is opened.
        no.calvadex.stub.TicketServerStub.markPaid(orderId);
        ApiClient.call(context, "PickupCode/Use", new JSONObject().put("pickupCode", code));

        org.robolectric.android.controller.ActivityController<ViewPickupCodeActivity> controller =
                Robolectric.buildActivity(ViewPickupCodeActivity.class, viewIntentFromHome()).setup();
        View decor = controller.get().getWindow().getDecorView();
        // The resume refreshes statuses once the screen's own load (which brings the travellers) is in.
        StubServerRule.idleUntil(() -> !text(controller.get(), R.id.passengers_txt).isEmpty()
                && decor.findViewWithTag(controller.get().getString(R.string.share)) != null);
        // Pausing and resuming triggers the status refresh.
        controller.pause().resume();
        // Share disappearing marks that the refreshed status has been drawn.
        StubServerRule.idleUntil(() -> decor.findViewWithTag(controller.get().getString(R.string.share)) == null);
        assertEquals(PurchaseStatus.USED, status(code));
        assertNotNull(decor.findViewWithTag(controller.get().getString(R.string.repeat_purchase)));
        assertNull(decor.findViewWithTag(controller.get().getString(R.string.cancel_ticket)));
    }

    /**
     * The SHARE_PICKUP_CODE extra opens the chooser once on open, and a later redraw does not open
     * it again.
     */
    @Test
    public void shareAskedByIntentOpensOnlyOnce() throws Exception {
        String code = storedPickupCode();
        Intent intent = viewIntentFromHome().putExtra(
                no.calvadex.mobile.activity.fragment.ViewPickupCodeFragment.SHARE_PICKUP_CODE, true);
        org.robolectric.android.controller.ActivityController<ViewPickupCodeActivity> controller =
                Robolectric.buildActivity(ViewPickupCodeActivity.class, intent).setup();
        // Waits for both the chooser and the travellers, so the screen's first load is done before
        // the refresh.
        StubServerRule.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null
                && !text(controller.get(), R.id.passengers_txt).isEmpty());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(controller.get()).getNextStartedActivity().getAction());

        // A redraw after a status refresh does not open the chooser again. The screen refreshes
        // statuses on resume at most every two minutes, so it comes back two minutes later.
        ApiClient.call(context, "PickupCode/Cancel", new JSONObject().put("pickupCode", code));
        // Moves the clock two minutes on, so the resume below is allowed to refresh.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        controller.pause().resume();
        View decor = controller.get().getWindow().getDecorView();
        // Delete appearing shows that the redraw with the cancelled status has happened.
        StubServerRule.idleUntil(() -> decor.findViewWithTag(controller.get().getString(R.string.delete)) != null);
        // A null here means the redraw did not ask for the chooser a second time.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** A stored code already cancelled on this device, opened from home. */
    private ViewPickupCodeActivity openCancelled() throws Exception {
        storedPickupCode();
        ContentValues cancelled = new ContentValues();
        // The update has no where clause, so it marks every row cancelled; only the one just
        // stored exists here.
        cancelled.put("pc_cancelled", System.currentTimeMillis());
        new DatabaseHelper(context).getWritableDatabase().update("pickup_code_receipt", cancelled, null, null);
        return openFromHome();
    }

    /**
     * Deleting a cancelled code after confirmation finishes the screen and leaves no stored codes.
     */
    @Test
    public void deleteRemovesCancelledCodeAndLeaves() throws Exception {
        ViewPickupCodeActivity view = openCancelled();
        view.getWindow().getDecorView().findViewWithTag(view.getString(R.string.delete)).performClick();
        // Runs the main looper so the confirmation dialog exists before its positive button is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubServerRule.idleUntil(view::isFinishing);
        assertTrue(PickupCodeService.load(context, new PurchaseQuery()).isEmpty());
    }

    /**
     * The repeat button on a cancelled code leads to the purchase confirmation screen.
     */
    @Test
    public void repeatOpensPurchaseConfirmation() throws Exception {
        ViewPickupCodeActivity view = openCancelled();
        view.getWindow().getDecorView().findViewWithTag(view.getString(R.string.repeat_purchase)).performClick();
        StubServerRule.idleUntil(() -> shadowOf(view).peekNextStartedActivity() != null);
        assertEquals(no.calvadex.mobile.activity.ConfirmPurchaseActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Without a stored address the receipt asks for one in a dialog; with a stored address it
     * opens the registration screen, whose result sends the receipt.
     */
    @Test
    public void receiptAsksAddressOrUsesStoredOneAndSends() throws Exception {
        storedPickupCode();
        ViewPickupCodeActivity view = openFromHome();
        View receipt = view.findViewById(R.id.receipt_btn);
        assertEquals(View.VISIBLE, receipt.getVisibility());
        receipt.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) shadowOf(dialog).getView()).setText("a@b.no");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubServerRule.idleUntil(() -> receiptSentShown(view));
        // Ten seconds on, the sent notice is gone again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertTrue(!receiptSentShown(view));

        // With a stored address the registration screen is asked, and its result sends the receipt.
        no.calvadex.mobile.storage.local.EmailStorage.saveEmail("c@d.no", context);
        receipt.performClick();
        Intent asked = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals(no.calvadex.mobile.activity.EmailRegistrationActivity.class.getName(),
                asked.getComponent().getClassName());
        // Hands back the chosen address as the registration screen would, as an EmailAddress
        // bundle under its BUNDLE_KEY.
        shadowOf(view).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putExtra(
                no.calvadex.mobile.model.EmailAddress.BUNDLE_KEY,
                new no.calvadex.mobile.model.EmailAddress("c@d.no").createBundle()));
        StubServerRule.idleUntil(() -> receiptSentShown(view));
    }

    /**
     * Searches the whole window for the receipt_sent_singular text, so it finds the notice
     * wherever it is shown.
     */
    private boolean receiptSentShown(ViewPickupCodeActivity view) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        view.getWindow().getDecorView().findViewsWithText(found, view.getString(R.string.receipt_sent_singular),
                View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Reads the device's status for a code; get() throws if no stored purchase has that code, and
     * a JSONException becomes a test failure.
     */
    private PurchaseStatus status(String code) {
        try {
            return PickupCodeService.load(context, new PurchaseQuery()).stream()
                    .filter(p -> code.equals(p.raw.pickupCode)).findFirst().get().getStatus();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
