package no.calvadex.mobile.restore;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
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
import no.calvadex.mobile.activity.ListRestoreActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.RestoreActivity;
import no.calvadex.mobile.activity.RestoreFromInstanceNameActivity;
import no.calvadex.mobile.activity.RestoreSummaryActivity;
import no.calvadex.mobile.activity.fragment.ListRestoreFragment;
import no.calvadex.mobile.activity.fragment.RestoreSummaryFragment;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.restore.RestoreSummary;
import no.calvadex.mobile.service.TicketService;
import no.calvadex.stub.TicketServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    private static final String TICKETS = "[{\"kind\":\"single\",\"id\":7001,\"validFrom\":1,\"validTo\":2}]";

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private TicketService service;

    @Before
    public void bindTicketService() {
        service = Robolectric.buildService(TicketService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, TicketService.class), service.onBind(null));
    }

    @Test
    public void restoresFromCloudBackupList() {
        TicketServerStub.storeBackup("OLDPHONE", "secret", TICKETS);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cloudDevices",
                "{\"fetchTime\":" + System.currentTimeMillis() + ",\"devices\":[{\"id\":\"cloud-OLDPHONE\","
                        + "\"name\":\"Old phone\",\"instanceName\":\"OLDPHONE\",\"backupTime\":5}]}").commit();
        FragmentActivity activity = Robolectric.buildActivity(ListRestoreActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.restore_cloud_device_list_grp);
        StubServerRule.idleUntil(() -> rows.getChildCount() == 1);

        rows.getChildAt(0).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        runServiceCommand();

        assertSummaryStarted(activity);
        assertEquals(7001, new TicketRepository(context).loadTickets().get(0).id);
    }

    @Test
    public void restoresByInstanceNameAfterWrongPassword() {
        TicketServerStub.storeBackup("OLDPHONE", "secret", TICKETS);
        FragmentActivity activity = Robolectric.buildActivity(RestoreFromInstanceNameActivity.class).setup().get();
        enterAppId(activity, "oldphone");

        enterPassword(activity, "wrong");
        Dialog error = ShadowDialog.getLatestDialog();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != error);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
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

        ViewGroup input = activity.findViewById(R.id.app_id_input);
        StubServerRule.idleUntil(() -> input.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals("No backup for this app id", ((TextView) input.getChildAt(1)).getText().toString());
    }

    @Test
    public void summaryCardStaysAwayAfterDontShowAgain() {
        Bundle done = new Bundle();
        done.putBoolean("complete", true);
        Intent intent = RestoreSummaryFragment.createActivityIntent(context, new RestoreSummary(done));
        Activity first = Robolectric.buildActivity(RestoreSummaryActivity.class, intent).setup().get();
        View card = first.findViewById(R.id.card_pnl);
        StubServerRule.idleUntil(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.uncomplete_info_grp).getVisibility());
        first.findViewById(R.id.card_negative_btn).performClick();

        Activity again = Robolectric.buildActivity(RestoreSummaryActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertEquals(View.GONE, again.findViewById(R.id.card_pnl).getVisibility());
    }

    @Test
    public void restoreScreenGoesToHomeRestoreSectionOnUp() {
        Activity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        shadowOf(restore).clickMenuItem(android.R.id.home);

        Intent home = shadowOf(restore).getNextStartedActivity();
        assertTrue(restore.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_section_content)
                instanceof ListRestoreFragment);
    }

    private static void enterAppId(Activity activity, String appId) {
        ViewGroup input = activity.findViewById(R.id.app_id_input);
        ((EditText) input.getChildAt(0)).setText(appId);
    }

    /** Types the password into the dialog the restore button opens, confirms, and runs the restore. */
    private void enterPassword(Activity activity, String password) {
        activity.findViewById(R.id.restore_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(password);
        click(DialogInterface.BUTTON_POSITIVE);
        runServiceCommand();
    }

    /** Runs the commands the app sent to TicketService. */
    private void runServiceCommand() {
        for (Intent command; (command = shadowOf(context).getNextStartedService()) != null; ) {
            service.onStartCommand(command, 0, 1);
        }
    }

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

    private static void click(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSummaryStarted(Activity activity) {
        Intent[] next = new Intent[1];
        StubServerRule.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(RestoreSummaryActivity.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(next[0].getBundleExtra("ReconstructSummary"));
    }
}
