/*
 * Robolectric tests that walk the settings area. They cover the path from splash through home into
 * settings, and a receipt choice that has to show up on other screens. They also cover a
 * background answer that comes late, the analytics consent switch, e-mail registration in its two
 * modes, and the receipt picker's button. Each test builds activities with Robolectric and reads
 * the intents they start back from their shadows. Where a test goes on into the next screen, it
 * starts that screen through StubServerRule. The analytics checks read the events and user id that
 * FirebaseAnalytics and FirebaseCrashlytics keep in memory.
 */
package no.calvadex.mobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.EmailRegistrationActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.ReceiptSettingsActivity;
import no.calvadex.mobile.activity.SettingsActivity;
import no.calvadex.mobile.activity.StatisticsSettingsActivity;
import no.calvadex.mobile.storage.local.EmailStorage;
import no.calvadex.mobile.view.module.ClickableRow;
import no.calvadex.mobile.activity.PickReceiptsActivity;
import no.calvadex.mobile.activity.fragment.EmailRegistrationFragment;
import no.calvadex.mobile.analytics.AnalyticsEvents;
import no.calvadex.mobile.model.EmailAddress;
import no.calvadex.mobile.storage.user.AnalyticsConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.android.controller.ActivityController;
import android.app.NotificationManager;
import android.view.View;
import no.calvadex.mobile.activity.SplashActivity;
import no.calvadex.mobile.storage.prefs.PreferenceReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric gives null when nothing was started for result, so this then fails with a
     * NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    /**
     * findViewById is generic, so the cast happens at the call site; a view of another type throws
     * ClassCastException.
     */
    private static TextView text(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * From the start: the app id, every row's title, the notifications card following the system
     * setting, and the auto-receipt choice shown back on the receipts row and the e-mail screen.
     */
    @Test
    public void homeOpensSettingsWhoseRowsOpenTheirScreens() {
        EmailStorage.saveEmail("a@b.no", context);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One-element array as a box: the lambda may only capture effectively final locals, yet
        // must hand the started intent out.
        Intent[] home = new Intent[1];
        StubServerRule.idleUntil(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = StubServerRule.start(home[0], MainActivity.class);
        main.findViewById(R.id.main_settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        // Notifications are switched off before settings is built, so the disabled-notifications
        // card is expected visible after the first resume.
        notifications.setNotificationsEnabled(false);
        // The controller is kept so the same settings instance can be paused and resumed later.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        String appId = PreferenceReader.Companion.getInstanceName(context);
        // The id must be non-empty, else the contains(appId) check below would hold for any text.
        assertFalse(appId.isEmpty());
        assertTrue(text(settings.getWindow().getDecorView(), R.id.instance_name_txt).getText().toString().contains(appId));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.instance_name_qr_code_btn).getVisibility());
        // Each of the six rows must show a non-empty title.
        for (int row : new int[]{R.id.receipt_pnl, R.id.email_pnl, R.id.phone_pnl, R.id.statistics_pnl, R.id.survey_pnl, R.id.restore_pnl}) {
            assertFalse(text(settings.findViewById(row), R.id.row_title_txt).getText().toString().isEmpty());
        }
        View card = settings.findViewById(R.id.notification_disabled_pnl);
        assertEquals(View.VISIBLE, card.getVisibility());
        notifications.setNotificationsEnabled(true);
        // Only a pause and resume follows the change, so the card's visibility is expected to be
        // checked again on resume.
        controller.pause().resume();
        assertEquals(View.GONE, card.getVisibility());

        ClickableRow receipts = settings.findViewById(R.id.receipt_pnl);
        // Before any choice the receipts row subtitle is expected to read "Ingen"; idleUntil waits
        // for that text to appear.
        StubServerRule.idleUntil(() -> "Ingen".equals(text(receipts, R.id.row_subtitle_txt).getText().toString()));
        receipts.performClick();
        Intent receiptScreen = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The receipts row's intent is taken from the for-result queue and started for real so its
        // switch can be flipped.
        Activity choice = StubServerRule.start(receiptScreen, ReceiptSettingsActivity.class);
        ((android.widget.CompoundButton) choice.findViewById(R.id.form_switch)).setChecked(true);
        // Pausing and resuming the kept settings instance plays the return to it; the subtitle is
        // then expected to turn to "Alle".
        controller.pause().resume();
        StubServerRule.idleUntil(() -> "Alle".equals(text(receipts, R.id.row_subtitle_txt).getText().toString()));

        settings.findViewById(R.id.statistics_pnl).performClick();
        assertEquals(StatisticsSettingsActivity.class.getName(), next(settings));
        settings.findViewById(R.id.email_pnl).performClick();
        Activity email = StubServerRule.start(shadowOf(settings).getNextStartedActivityForResult().intent, EmailRegistrationActivity.class);
        TextView info = email.findViewById(R.id.receipt_info);
        StubServerRule.idleUntil(() -> info.getText().length() > 0);
        // The e-mail screen must show receipt_settings_all, so the switch turned on above is seen
        // from this screen too.
        assertEquals(context.getString(R.string.receipt_settings_all), info.getText().toString());
    }

    /** Settings left before the phone number arrives: the late answer is dropped; settings opened again show it. */
    @Test
    public void phoneNumberArrivingAfterSettingsClosedIsDropped() {
        // With AsyncTask work paused, nothing the first settings screen queues can run before that
        // screen is destroyed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The first screen goes through its whole lifecycle to destroy while its work is still
        // queued.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the queued work of both screens, so the first screen's answer now comes after its
        // destroy.
        background.runAll();
        // Idling delivers the results; an exception from the destroyed screen's late result would
        // fail the test here.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second screen's phone row must end on the no-number text.
        assertEquals(again.getString(R.string.no_phone_number_registered),
                text(again.findViewById(R.id.phone_pnl), R.id.row_subtitle_txt).getText().toString());
    }

    @Test
    public void clearingPreferencesKeepsSettingsAlive() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clears every default shared preference while the screen is live; commit writes
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().clear().commit();
        // No assertion: the test passes as long as nothing throws while the main looper handles
        // the change.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void statisticsConsentGatesAnalyticsEvents() {
        // getInstance returns one shared object whose events and params lists record every
        // logEvent call in order.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Activity stats = Robolectric.buildActivity(StatisticsSettingsActivity.class).setup().get();
        ClickableRow row = stats.findViewById(R.id.statistics_pnl);

        // One click on the row is expected to turn consent on.
        row.performClick();
        assertTrue(AnalyticsConsent.isEnabled(context));
        // The newest event must be allow_analytics, with allowed true in its parameters.
        assertEquals("allow_analytics", analytics.events.get(analytics.events.size() - 1));
        assertTrue(analytics.params.get(analytics.params.size() - 1).getBoolean("allowed"));
        int count = analytics.events.size();
        AnalyticsEvents.Analytics.trackTicketWidget(context, true, 1);
        // With consent on, one tracking call adds exactly one event.
        assertEquals(count + 1, analytics.events.size());

        // the withdrawal itself is still reported, then nothing more
        row.performClick();
        assertFalse(AnalyticsConsent.isEnabled(context));
        // The default of true makes a missing allowed key fail, so the withdrawal event must carry
        // allowed=false.
        assertFalse(analytics.params.get(analytics.params.size() - 1).getBoolean("allowed", true));
        // The Crashlytics user id is expected cleared to the empty string.
        assertEquals("", FirebaseCrashlytics.getInstance().userId);
        count = analytics.events.size();
        AnalyticsEvents.Analytics.trackTicketWidget(context, true, 1);
        AnalyticsEvents.Analytics.trackPermission(context, "camera", true);
        // Neither tracking call may add an event while consent is off.
        assertEquals(count, analytics.events.size());
    }

    /**
     * Clicks the last child of the registration card and waits until a dialog exists and is
     * showing; getLatestDialog is null before any dialog has been made.
     */
    private static void clickLastRow(Activity activity) {
        ViewGroup card = activity.findViewById(R.id.registration_card);
        card.getChildAt(card.getChildCount() - 1).performClick();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A non-null email is typed into the dialog's view, which must be an EditText or the cast
     * throws; null leaves the field as shown. The positive button is then pressed and the looper
     * idled so its handlers run.
     */
    private static void answer(String email) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (email != null) {
            ((EditText) shadowOf(dialog).getView()).setText(email);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void emailIsAddedThenRemoved() {
        // createIntent gets false here; the fullscreen test below passes true and expects the
        // opposite finishing behaviour.
        Activity activity = Robolectric.buildActivity(EmailRegistrationActivity.class,
                EmailRegistrationFragment.Companion.createIntent(context, false)).setup().get();
        TextView shown = activity.findViewById(R.id.registered_email_txt);
        clickLastRow(activity);
        answer("  kari@example.no ");
        assertEquals("kari@example.no", EmailStorage.readEmailAddress(context).email);
        assertEquals("kari@example.no", shown.getText().toString());
        assertFalse(activity.isFinishing());

        clickLastRow(activity);
        // The same row pressed again with nothing typed is expected to remove the address: storage
        // then reads "" and the screen shows no_email_saved.
        answer(null);
        assertEquals("", EmailStorage.readEmailAddress(context).email);
        assertEquals(activity.getString(R.string.no_email_saved), shown.getText().toString());
    }

    @Test
    public void fullscreenRegistrationReturnsTheAddress() {
        Activity activity = Robolectric.buildActivity(EmailRegistrationActivity.class,
                EmailRegistrationFragment.Companion.createIntent(context, true)).setup().get();
        clickLastRow(activity);
        answer("ola@example.no");
        // With true, saving finishes the screen with RESULT_OK and the address in a bundle under
        // EmailAddress.BUNDLE_KEY.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle returned = shadowOf(activity).getResultIntent().getBundleExtra(EmailAddress.BUNDLE_KEY);
        assertEquals("ola@example.no", new EmailAddress(returned).email);
    }

    /**
     * receiptList goes into the "ContactForm" bundle only when non-null, so null tests the
     * missing-key case.
     */
    private static Activity pickReceipts(Bundle receiptList) {
        Bundle form = new Bundle();
        if (receiptList != null) {
            form.putBundle("receiptList", receiptList);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickReceiptsActivity.class).putExtra("ContactForm", form);
        return Robolectric.buildActivity(PickReceiptsActivity.class, intent).setup().get();
    }

    @Test
    public void pickedButtonFollowsTheReceiptListRule() {
        // An empty receipt list leaves the picked button disabled.
        assertFalse(pickReceipts(new Bundle()).findViewById(R.id.ticketsPickedBtn).isEnabled());

        SparseArray<Bundle> selection = new SparseArray<>();
        // One entry, under key 2, in the "selection" SparseArray is expected to enable the button.
        selection.put(2, new Bundle());
        Bundle list = new Bundle();
        list.putSparseParcelableArray("selection", selection);
        assertTrue(pickReceipts(list).findViewById(R.id.ticketsPickedBtn).isEnabled());

        // With no receiptList at all the activity is expected to finish at once.
        assertTrue(pickReceipts(null).isFinishing());
    }
}
