/*
 * Drives the payment screens PickPaymentActivity, PickNewPaymentActivity, PaymentInputActivity and
 * PaymentNotificationSettingsActivity, and checks what each returns or stores. Saved references
 * are written straight into the "payment_ref" table with the ref encrypted by ValueCipherV3; the
 * pick screen must then list them. Screens that pick a method finish with RESULT_OK and a
 * "MethodOfPayment" bundle, which result unwraps as PaymentInfo and tests cast to PaymentReference
 * or SelectedPaymentResult. Package info installed on the package manager shadow decides whether
 * the mobile-payment row asks for an install or an update. The payment page's WebViewClient is
 * called directly to act out navigation and errors.
 */
package no.calvadex.mobile.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;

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
import no.calvadex.mobile.activity.PaymentInputActivity;
import no.calvadex.mobile.activity.PaymentNotificationSettingsActivity;
import no.calvadex.mobile.activity.PickNewPaymentActivity;
import no.calvadex.mobile.activity.PickPaymentActivity;
import no.calvadex.mobile.activity.fragment.PaymentInputFragment;
import no.calvadex.mobile.activity.fragment.PickNewPaymentFragment;
import no.calvadex.mobile.activity.fragment.PickPaymentFragment;
import no.calvadex.mobile.data.preferences.PaymentNotificationPreferences;
import no.calvadex.mobile.db.DatabaseHelper;
import no.calvadex.mobile.model.PaymentReference;
import no.calvadex.mobile.model.PickPaymentQuery;
import no.calvadex.mobile.model.paymenttype.PaymentTypeQuery;
import no.calvadex.mobile.model.purchase.payment.PaymentInfo;
import no.calvadex.mobile.model.purchase.payment.SelectedPaymentResult;
import no.calvadex.mobile.util.ValueCipherV3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The Robolectric application, used for intents, strings, the database and the package
     * manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inserts a row through DatabaseHelper; customName may be null, and the pick test expects such
     * a row to show its type name instead.
     */
    private void saveReference(String name, String ref, String customName) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ref_enc", ValueCipherV3.encrypt(ref, context));
        values.put("custom_name", customName);
        new DatabaseHelper(context).getWritableDatabase().insert("payment_ref", null, values);
    }

    /**
     * Waits until at least minCount rows exist and then returns the list; callers check the exact
     * count themselves.
     */
    private static ViewGroup rows(Activity activity, int minCount) {
        ViewGroup list = activity.findViewById(R.id.payment_grp);
        StubServerRule.idleUntil(() -> list.getChildCount() >= minCount);
        return list;
    }

    /**
     * Asserts the screen is finishing with RESULT_OK before reading the bundle; fromBundle yields
     * the concrete subtype the callers cast to.
     */
    private static PaymentInfo result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return PaymentInfo.fromBundle(shadow.getResultIntent().getBundleExtra("MethodOfPayment"));
    }

    /**
     * The mode decides the flow: the tests expect mode 2 to show the save toggle and return at
     * once, and mode 1 to go through the payment page.
     */
    private Activity pickNew(int mode) {
        return Robolectric.buildActivity(PickNewPaymentActivity.class,
                PickNewPaymentFragment.createActivityIntent(context, mode, new PaymentTypeQuery(0))).setup().get();
    }

    /**
     * findViewsWithText matches text content case-insensitively, so any row holding a view whose
     * text contains name counts; the first such row wins.
     */
    private static View rowNamed(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> texts = new ArrayList<>();
            row.findViewsWithText(texts, name, View.FIND_VIEWS_WITH_TEXT);
            if (!texts.isEmpty()) {
                return row;
            }
        }
        // A missing row fails the test, so calling rowNamed alone asserts that the row exists.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickPaymentListsSavedReferencesAndReturnsTheTappedOne() {
        // Visa has the custom name "Mitt kort"; Mastercard has none.
        saveReference("Visa", "ref-1", "Mitt kort");
        saveReference("Mastercard", "ref-2", null);
        Activity activity = Robolectric.buildActivity(PickPaymentActivity.class,
                PickPaymentFragment.createActivityIntent(context,
                        new PickPaymentQuery(2, new PaymentTypeQuery(0), null, null))).setup().get();

        // Exactly two rows: one for each saved reference.
        ViewGroup list = rows(activity, 2);
        assertEquals(2, list.getChildCount());
        // The Visa row is found by its custom name.
        rowNamed(list, "Mitt kort");
        // Tapping the Mastercard row must return its decrypted ref, "ref-2".
        rowNamed(list, "Mastercard").performClick();

        PaymentReference picked = (PaymentReference) result(activity);
        assertEquals("ref-2", picked.ref);
    }

    @Test
    public void pickPaymentAddOpensNewPaymentAndPassesItsChoiceBack() {
        Activity activity = Robolectric.buildActivity(PickPaymentActivity.class,
                PickPaymentFragment.createActivityIntent(context,
                        new PickPaymentQuery(1, new PaymentTypeQuery(18), null, null))).setup().get();
        // The add button opens the new-payment screen for a result.
        activity.findViewById(R.id.add_payment_ref_btn).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickNewPaymentActivity.class.getName(), next.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request sent through a fragment carries the
        // fragment's index in the bits above.
        assertEquals(2013, next.requestCode & 0xffff);
        // The "m" extra carries the query's mode, 1.
        assertEquals(1, next.intent.getIntExtra("m", 0));
        // The product id 18 is passed on inside the PaymentTypeQuery bundle.
        assertEquals(18, new PaymentTypeQuery(next.intent.getBundleExtra(PaymentTypeQuery.EXTRA_QUERY)).productId);

        // Acts as the new-payment screen returning a reference; receiveResult delivers it to the
        // pick screen.
        Bundle choice = new PaymentReference("Visa", "ref-9", null, 0).toBundle();
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK,
                new Intent().putExtra("MethodOfPayment", choice));
        // The pick screen passes that choice back unchanged.
        assertEquals("ref-9", ((PaymentReference) result(activity)).ref);
    }

    @Test
    public void pickNewPaymentListsServerTypesAndReturnsChoiceWithSaveToggle() {
        // A version-25 app package is installed before the list loads.
        shadowOf(context.getPackageManager()).installPackage(packageInfo(25));
        Activity activity = pickNew(2);
        ViewGroup list = rows(activity, 2);
        // Three rows once loading ends, although rows waits for only two.
        assertEquals(3, list.getChildCount());

        // Tapping the save panel turns saving on, so the returned choice has save set.
        activity.findViewById(R.id.save_payment_pnl).performClick();
        rowNamed(list, "Betalingskort").performClick();

        SelectedPaymentResult chosen = (SelectedPaymentResult) result(activity);
        assertEquals("Betalingskort", chosen.paymentMethod.name);
        assertTrue(chosen.save);
    }

    @Test
    public void pickNewPaymentAsksForPlayStoreWhenAppMissingOrTooOld() {
        // No app package is installed here, so the mobile-payment row must ask for an install.
        Activity activity = pickNew(2);
        rowNamed(rows(activity, 2), "Mobilbetaling").performClick();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("is needed"));
        // The positive button opens the store page; the looper idle lets the click's work run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store page is for the same package name that packageInfo uses.
        assertEquals("market://details?id=no.example.mobilepay", store.getDataString());
        // The screen stays open behind the store page.
        assertFalse(activity.isFinishing());

        // With version 10 installed, the same row must ask for an update instead.
        shadowOf(context.getPackageManager()).installPackage(packageInfo(10));
        Activity again = pickNew(2);
        rowNamed(rows(again, 2), "Mobilbetaling").performClick();
        // Waits for a dialog other than the first one.
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()
                .contains("must be updated"));
    }

    /**
     * Package info with a fixed package name and the given long version code.
     */
    private static PackageInfo packageInfo(long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "no.example.mobilepay";
        info.setLongVersionCode(version);
        return info;
    }

    @Test
    public void pickNewPaymentMode1SavesThroughPaymentPage() {
        Activity activity = pickNew(1);
        ViewGroup list = rows(activity, 2);
        // In mode 1 the save panel is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.save_payment_pnl).getVisibility());
        rowNamed(list, "Betalingskort").performClick();

        // In mode 1, tapping a type starts the payment page for a result.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentInputActivity.class.getName(), page.intent.getComponent().getClassName());
        // Low 16 bits only, for the same fragment reason as above.
        assertEquals(4073, page.requestCode & 0xffff);

        // Cancelled page: the list is shown again.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, new Intent());
        // After a cancelled page the list becomes visible again and the screen stays open.
        StubServerRule.idleUntil(() -> activity.findViewById(R.id.list_grp).getVisibility() == View.VISIBLE);
        assertFalse(activity.isFinishing());

        // The page's ok result hands back the returnPackage it was given.
        rowNamed(list, "Betalingskort").performClick();
        // A second tap gives a new page request whose returnPackage is echoed back.
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK,
                new Intent().putExtra("returnPackage", again.getBundleExtra("returnPackage")));
        // The result is a PaymentReference named after the tapped type.
        assertEquals("Betalingskort", ((PaymentReference) result(activity)).name);
    }

    /**
     * Opens the page for a local URL with the flag set to false; returnPackage may be null.
     */
    private Activity paymentPage(Bundle returnPackage) {
        return Robolectric.buildActivity(PaymentInputActivity.class, PaymentInputFragment.createActivityIntent(
                context, "http://127.0.0.1/pay/1", false, returnPackage)).setup().get();
    }

    @Test
    public void paymentPageLoadsUrlAndFinishesOnOkAndCancelUrls() {
        Bundle back = new Bundle();
        // This value must come back in the OK result's returnPackage.
        back.putString("order", "42");
        Activity ok = paymentPage(back);
        WebView web = ok.findViewById(R.id.webView);
        // The page must load the URL it was given.
        assertEquals("http://127.0.0.1/pay/1", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An ordinary step URL returns false, so the WebView loads it and the screen stays open.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://psp.example/step2"));
        assertFalse(ok.isFinishing());
        // The OK URL matches despite an upper-case scheme and host and a query string; it returns
        // true and finishes with RESULT_OK.
        assertTrue(client.shouldOverrideUrlLoading(web, "HTTPS://OK.payment.example/done?x=1"));
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        // The returnPackage given at launch is handed back in the result.
        assertEquals("42", shadowOf(ok).getResultIntent().getBundleExtra("returnPackage").getString("order"));

        Activity cancel = paymentPage(back);
        WebView web2 = cancel.findViewById(R.id.webView);
        // An error reported for the cancel URL (-2 is WebViewClient.ERROR_HOST_LOOKUP) finishes
        // the page with RESULT_CANCELED.
        shadowOf(web2).getWebViewClient().onReceivedError(web2, -2, "fail", "https://cancel.payment.example/");
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }

    @Test
    public void paymentPageErrorShowsRetryThatReloads() {
        Activity activity = paymentPage(null);
        WebView web = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Start, error and finish for the page's own URL, in the order a failed load reports them.
        client.onPageStarted(web, "http://127.0.0.1/pay/1", null);
        client.onReceivedError(web, -2, "fail", "http://127.0.0.1/pay/1");
        client.onPageFinished(web, "http://127.0.0.1/pay/1");
        // Idling lets the error UI appear before it is searched.
        shadowOf(Looper.getMainLooper()).idle();

        // The retry control is found by its string resource text.
        View retry = findText(activity.getWindow().getDecorView(), context.getString(R.string.retry));
        assertNotNull(retry);
        // Retry reloads exactly once and leaves the screen open.
        retry.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    private static View findText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first match, or null when none is found.
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void remindersStoreOnOffAndDaysAhead() {
        Activity activity = Robolectric.buildActivity(PaymentNotificationSettingsActivity.class).setup().get();
        ViewGroup picker = activity.findViewById(R.id.minutes_picker);
        Switch enabled = (Switch) picker.getChildAt(0);
        Spinner days = (Spinner) picker.getChildAt(1);
        // Defaults: reminders on, with spinner position 2 selected.
        assertTrue(enabled.isChecked());
        assertEquals(2, days.getSelectedItemPosition());

        // Turning reminders off is stored at once and confirmed in a dialog.
        enabled.performClick();
        assertFalse(PaymentNotificationPreferences.isEnabled(context));
        assertEquals(context.getString(R.string.payment_reminders_off), reminderDialogMessage());
        enabled.performClick();
        // Calls the listener directly at position 3, which the next line shows is stored as 7
        // days.
        days.getOnItemSelectedListener().onItemSelected(days, null, 3, 3);
        assertEquals(7, PaymentNotificationPreferences.getDaysBefore(context));
        // The "on" message is formatted with the day count, 7.
        assertEquals(context.getString(R.string.payment_reminders_on, 7), reminderDialogMessage());
        // Changing settings never closes the screen.
        assertFalse(activity.isFinishing());
    }

    /** The message of the reminders dialog shown, which its OK closes. */
    private static String reminderDialogMessage() {
        // Reads whichever dialog was shown last.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // OK closes the dialog once the looper has run the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return message;
    }
}
