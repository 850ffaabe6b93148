package no.calvadex.mobile.screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.InfoActivity;
import no.calvadex.mobile.activity.ListContactFormsActivity;
import no.calvadex.mobile.activity.PickDateActivity;
import no.calvadex.mobile.activity.PickReceiptsActivity;
import no.calvadex.mobile.activity.fragment.PickDateFragment;
import no.calvadex.mobile.activity.fragment.RealtimeSituationsBottomSheet;
import no.calvadex.mobile.model.PickDateSetup;
import no.calvadex.mobile.model.TimeOffset;
import no.calvadex.mobile.model.realtime.RealtimeDeparture;
import no.calvadex.mobile.util.TimeZones;

import static org.junit.Assert.assertEquals;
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

    private Activity pickDate(long start) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(start);
        PickDateSetup setup = new PickDateSetup(time, "Date", "Time", "info", "OK", new TimeOffset(0));
        return Robolectric.buildActivity(PickDateActivity.class,
                PickDateFragment.createActivityIntent(context, setup, "extra")).setup().get();
    }

    @Test
    public void pickDateReturnsPickedDateAndTime() {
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
        assertTrue(shown, shown.startsWith("9:45"));

        activity.findViewById(R.id.confirmBtn).performClick();
        start.set(start.get(Calendar.YEAR), 4, 17, 9, 45);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(start.getTimeInMillis(), shadowOf(activity).getResultIntent().getLongExtra("time", 0));
    }

    @Test
    public void pickedDateInThePastBecomesNow() {
        long before = System.currentTimeMillis();
        Activity activity = pickDate(before + 86_400_000L);
        activity.findViewById(R.id.date_pnl).performClick();
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2001, 0, 1);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.confirmBtn).performClick();
        long picked = shadowOf(activity).getResultIntent().getLongExtra("time", 0);
        assertTrue(picked >= before && picked <= System.currentTimeMillis());
    }

    @Test
    public void infoPageLoadsServerHtmlAndLinksToContactForms() throws Exception {
        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        WebView web = info.findViewById(R.id.webView);
        StubServerRule.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        File page = new File(info.getFilesDir(), "info.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(page.getPath()));
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("Kundeservice"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ruter://contactForm");
        Intent forms = shadowOf(info).getNextStartedActivity();
        assertEquals(ListContactFormsActivity.class.getName(), forms.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(ListContactFormsActivity.class, forms).setup().get();
        list.findViewById(R.id.g3b_done_btn).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(PickReceiptsActivity.class.getName(), pick.getComponent().getClassName());
        Activity receipts = Robolectric.buildActivity(PickReceiptsActivity.class, pick).setup().get();
        assertTrue(receipts.findViewById(R.id.ticketsPickedBtn) != null);
    }

    @Test
    public void bottomSheetListsTheDeparturesSituations() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RealtimeSituationsBottomSheet sheet = new RealtimeSituationsBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(RealtimeDeparture.getKey(), new RealtimeDeparture(Arrays.asList("Sporarbeid", "Forsinkelser")));
        sheet.setArguments(args);
        sheet.show(host.getSupportFragmentManager(), RealtimeSituationsBottomSheet.getTAG());
        StubServerRule.idleUntil(() -> sheet.getView() != null);
        RecyclerView list = sheet.getView().findViewById(R.id.realtime_situations_list_grp);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
