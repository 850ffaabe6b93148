/*
 * Robolectric tests drive the restore flows against the TicketServerStub backups: restoring from
 * the backup list fetched at splash, restoring by instance name after a wrong password, an unknown
 * name, the summary card after "don't show again", up-navigation and a running transfer's
 * progress. Each test creates one TicketService and registers its binder, so activities that bind
 * reach that instance. Service intents the app starts are only recorded, so tests run them through
 * runServiceCommand after confirming a dialog. Asynchronous server work is awaited by idling the
 * main looper or polling with StubServerRule.idleUntil. Results are checked through started
 * intents, the TicketRepository and the stored app id.
 */
package no.calvadex.mobile.restore;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.RestoreActivity;
import no.calvadex.mobile.activity.RestoreFromInstanceNameActivity;
import no.calvadex.mobile.activity.RestoreSummaryActivity;
import no.calvadex.mobile.activity.SplashActivity;
import no.calvadex.mobile.activity.fragment.ListRestoreFragment;
import no.calvadex.mobile.activity.fragment.RestoreFragment;
import no.calvadex.mobile.activity.fragment.RestoreSummaryFragment;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.restore.RestoreSummary;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.mobile.storage.preferences.PreferencesHolder;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    /**
     * One-ticket backup in the same JSON shape that ticket builds, so a restore from it leaves
     * exactly one ticket in the repository.
     */
    private static final String TICKETS = "[{\"kind\":\"single\",\"id\":7001,\"validFrom\":1,\"validTo\":2}]";

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private TicketService service;

    @Before
    public void bindTicketService() {
        // Building the service through Robolectric runs its create step; registering its binder
        // for the TicketService component makes bindService calls connect to this same instance,
        // which runServiceCommand also feeds, so bound clients and commands share one service's
        // state.
        service = Robolectric.buildService(TicketService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, TicketService.class), service.onBind(null));
    }

    /** Splash fetches the other installs' backups; home -> Restore lists both; one restores its tickets. */
    @Test
    public void restoresFromCloudBackupListFetchedAtStart() {
        // Both backups share a password but differ in ticket count, so the later count of 3 proves
        // the THREETICKETS row, not the other one, was restored.
        TicketServerStub.storeBackup("TWOTICKETS", "secret", "[" + ticket(7101) + "," + ticket(7102) + "]");
        TicketServerStub.storeBackup("THREETICKETS", "secret", "[" + ticket(7201) + "," + ticket(7202) + "," + ticket(7203) + "]");
        MainActivity main = homeFromSplash();
        main.findViewById(R.id.main_section_restore).performClick();
        // Lets the section switch triggered by the click run before the restore views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = main.findViewById(R.id.restore_cloud_device_list_grp);
        // Cloud rows are added only after the server answers, so this polls until at least both
        // backups are listed.
        StubServerRule.idleUntil(() -> rows.getChildCount() >= 2);
        View three = null;
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String title = ((TextView) rows.getChildAt(i).findViewById(R.id.row_title_txt)).getText().toString();
            titles.add(title);
            // Keeps the row titled THREETICKETS; rows with other titles leave the kept value
            // unchanged.
            three = "THREETICKETS".equals(title) ? rows.getChildAt(i) : three;
        }
        assertTrue(titles.containsAll(java.util.Arrays.asList("TWOTICKETS", "THREETICKETS")));
        // Besides the fetched rows, the section shows the cloud group and two fixed rows titled
        // from string resources.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cloud_root_grp).getVisibility());
        assertEquals(context.getString(R.string.restore_from_instance_name), ((TextView) main
                .findViewById(R.id.restore_from_instance_name_row).findViewById(R.id.row_title_txt)).getText().toString());
        assertEquals(context.getString(R.string.restore_from_tel), ((TextView) main
                .findViewById(R.id.restore_from_tel_row).findViewById(R.id.row_title_txt)).getText().toString());

        // The row click opens a confirmation dialog; its positive button sends the restore
        // command, which only runs once runServiceCommand hands it to the service.
        three.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        runServiceCommand();

        Intent summary = assertSummaryStarted(main);
        assertEquals(3, new TicketRepository(context).loadTickets().size());
        // After the restore an app id starting with "APP" is stored, and the summary screen built
        // from the started intent quotes it in its download link text.
        String appId = PreferencesHolder.Companion.getAppId(context);
        assertTrue(appId.startsWith("APP"));
        Activity shown = Robolectric.buildActivity(RestoreSummaryActivity.class, summary).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.download_ticket_link_txt)).getText().toString()
                .contains("app id " + appId + "."));
    }

    /**
     * Returns one ticket object, e.g. ticket(7101) gives
     * {"kind":"single","id":7101,"validFrom":1,"validTo":2}, for joining into a backup array.
     */
    private static String ticket(long id) {
        return "{\"kind\":\"single\",\"id\":" + id + ",\"validFrom\":1,\"validTo\":2}";
    }

    /**
     * Splash starts the home screen only after its start-up work, so this polls for that intent;
     * the one-element array lets the lambda keep the intent it polled, which is then handed to
     * StubServerRule.start.
     */
    private static MainActivity homeFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] home = new Intent[1];
        StubServerRule.idleUntil(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return StubServerRule.start(home[0], MainActivity.class);
    }

    @Test
    public void restoresByInstanceNameAfterWrongPassword() {
        // The backup is stored as OLDPHONE while the test types oldphone, and the later restore
        // with this name still succeeds.
        TicketServerStub.storeBackup("OLDPHONE", "secret", TICKETS);
        FragmentActivity activity = Robolectric.buildActivity(RestoreFromInstanceNameActivity.class).setup().get();
        enterAppId(activity, "oldphone");

        enterPassword(activity, "wrong");
        // The latest dialog here is the password dialog just confirmed; polling until a different
        // dialog is latest waits for the error the server's rejection brings up.
        Dialog error = ShadowDialog.getLatestDialog();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != error);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A rejected password starts no summary screen, so the same activity can be retried.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        enterPassword(activity, "secret");
        assertSummaryStarted(activity);
        assertEquals(1, new TicketRepository(context).loadTickets().size());
    }

    @Test
    public void unknownInstanceNameIsShownOnTheInput() {
        FragmentActivity activity = Robolectric.buildActivity(RestoreFromInstanceNameActivity.class).setup().get();
        enterAppId(activity, "nosuchphone");
        enterPassword(activity, "secret");

        // The input group holds the text field as child 0 and its error text as child 1.
        ViewGroup input = activity.findViewById(R.id.app_id_input);
        StubServerRule.idleUntil(() -> input.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals("No backup for this app id", ((TextView) input.getChildAt(1)).getText().toString());

        ((EditText) input.getChildAt(0)).setText("OLDPHONE");
        // Editing the name hides the error again and re-enables the restore button.
        assertEquals(View.GONE, input.getChildAt(1).getVisibility());
        assertTrue(activity.findViewById(R.id.restore_btn).isEnabled());
    }

    @Test
    public void summaryCardStaysAwayAfterDontShowAgain() {
        // The summary is marked complete, which keeps the uncomplete info group hidden.
        Bundle done = new Bundle();
        done.putBoolean("complete", true);
        Intent intent = RestoreSummaryFragment.createActivityIntent(context, new RestoreSummary(done));
        Activity first = Robolectric.buildActivity(RestoreSummaryActivity.class, intent).setup().get();
        View card = first.findViewById(R.id.card_pnl);
        StubServerRule.idleUntil(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.uncomplete_info_grp).getVisibility());
        assertEquals(first.getString(R.string.title_phone_registration),
                ((TextView) card.findViewById(R.id.card_title_txt)).getText().toString());
        assertEquals(first.getString(R.string.phone_registration_info),
                ((TextView) card.findViewById(R.id.card_message_txt)).getText().toString());
        // The negative button stores the choice, so a second summary screen built from the same
        // intent must keep the card hidden.
        first.findViewById(R.id.card_negative_btn).performClick();

        Activity again = Robolectric.buildActivity(RestoreSummaryActivity.class, intent).setup().get();
        // There is no change to wait for, so the loop idles 50 times with 20 ms sleeps, about one
        // second, giving a delayed show of the card a chance to happen before the assertion.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertEquals(View.GONE, again.findViewById(R.id.card_pnl).getVisibility());
    }

    @Test
    public void restoreScreenGoesToHomeRestoreSectionOnUp() {
        Activity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        // android.R.id.home is the up button; the screen finishes and starts the home intent,
        // which opens MainActivity with ListRestoreFragment in its section content.
        shadowOf(restore).clickMenuItem(android.R.id.home);

        Intent home = shadowOf(restore).getNextStartedActivity();
        assertTrue(restore.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_section_content)
                instanceof ListRestoreFragment);
    }

    /** Reopened without saved state while a transfer runs: the service's progress shows as its step count. */
    @Test
    public void reopenedRestoreScreenShowsRunningTransfersProgress() {
        // A fresh activity has no saved state, so any progress shown must come from the message
        // handed to the fragment.
        FragmentActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        RestoreFragment fragment = (RestoreFragment) restore.getSupportFragmentManager().findFragmentById(R.id.restoreFragment);
        // The message carries arg1 2 and arg2 5, and the dialog it brings up reads "Ticket 2 of
        // 5".
        fragment.handleMessage(Message.obtain(null, 84, 2, 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ticket 2 of 5", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /**
     * Types into the text field that is the first child of the input group.
     */
    private static void enterAppId(Activity activity, String appId) {
        ViewGroup input = activity.findViewById(R.id.app_id_input);
        ((EditText) input.getChildAt(0)).setText(appId);
    }

    /** Types the password into the dialog the restore button opens, confirms, and runs the restore. */
    private void enterPassword(Activity activity, String password) {
        // The restore button opens the password dialog, which exists only after the looper idles.
        activity.findViewById(R.id.restore_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's field is found by searching its view tree rather than by id.
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(password);
        click(DialogInterface.BUTTON_POSITIVE);
        runServiceCommand();
    }

    /** Runs the commands the app sent to TicketService. */
    private void runServiceCommand() {
        // Robolectric records started service intents instead of delivering them; the loop drains
        // each recorded one into onStartCommand, with start id 1, until none remain.
        for (Intent command; (command = shadowOf(context).getNextStartedService()) != null; ) {
            service.onStartCommand(command, 0, 1);
        }
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idling first makes sure the latest dialog is shown and has its buttons; idling after runs
     * whatever the click posts.
     */
    private static void click(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls until the activity starts another, checks that the target is RestoreSummaryActivity
     * carrying a "ReconstructSummary" bundle, and returns the intent so callers can build the
     * summary screen.
     */
    private static Intent assertSummaryStarted(Activity activity) {
        Intent[] next = new Intent[1];
        StubServerRule.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(RestoreSummaryActivity.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(next[0].getBundleExtra("ReconstructSummary"));
        return next[0];
    }
}
