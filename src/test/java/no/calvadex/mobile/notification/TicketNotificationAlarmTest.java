/*
 * Saves two tickets with expiry times, changes the notification settings through the home screen's
 * Notifications section, and checks AlarmManager's scheduled alarms ticket by ticket. ticket
 * builds tickets whose product renewalDate equals validTo. alarms maps each alarm whose saved
 * intent carries an "AbstractTicket" bundle to that ticket's id and ignores the others. Firing the
 * single ticket's alarm posts notification 5001. Its content intent opens
 * TicketNotificationActivity and its first action opens HandleNotificationButtonActivity; both
 * paths must reach a RenewTicketActivity showing the ticket's name, which shownName reads.
 */
package no.calvadex.mobile.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.HandleNotificationButtonActivity;
import no.calvadex.mobile.activity.MainActivity;
import no.calvadex.mobile.activity.RenewTicketActivity;
import no.calvadex.mobile.activity.TicketNotificationActivity;
import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.model.AbstractTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expiry alarms follow the notification settings; a fired alarm's notification opens the
 * notification screen, and renew now the renew screen of that ticket's product.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketNotificationAlarmTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * The Robolectric application for this test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The product's id and ptId both take ptId, validFrom is now, and renewalDate equals validTo.
     */
    private static AbstractTicket ticket(String kind, long id, int ptId, String name, long validTo) throws Exception {
        return AbstractTicket.fromJson(new JSONObject().put("kind", kind).put("id", id)
                .put("validFrom", System.currentTimeMillis()).put("validTo", validTo).put("travelers", new JSONObject())
                .put("product", new JSONObject().put("id", ptId).put("name", name).put("ptId", ptId)
                        .put("renewalDate", validTo)));
    }

    /** The notification alarms AlarmManager holds, by ticket id. */
    private Map<Long, ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Keyed by ticket id: if two alarms share an id, the one met later in the list wins.
        Map<Long, ShadowAlarmManager.ScheduledAlarm> byTicket = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Recovers the intent wrapped in the alarm's PendingIntent.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.hasExtra("AbstractTicket")) {
                byTicket.put(AbstractTicket.fromBundle(intent.getBundleExtra("AbstractTicket")).id, alarm);
            }
        }
        // Alarms without a ticket bundle never enter the map.
        return byTicket;
    }

    private static String shownName(View screen) {
        // The ticket name shown in the summary view.
        return ((TextView) screen.findViewById(R.id.summary_name_txt)).getText().toString();
    }

    @Test
    public void alarmsFollowSettingsAndNotificationLeadsToRenewScreen() throws Exception {
        // Times in ms: single ends 90 min ahead (5,400,000), season 7 days ahead (604,800,000).
        long now = System.currentTimeMillis();
        long singleEnd = now + 90 * 60000L;
        long seasonEnd = now + 7 * 86400000L;
        // Single uses ptId 18 and season uses ptId 4; separate repository instances write to the
        // same storage.
        new TicketRepository(app).save(ticket("single", 5001, 18, "Enkeltbillett", singleEnd));
        new TicketRepository(app).save(ticket("season", 5002, 4, "7-dagersbillett", seasonEnd));

        // Home -> Notifications: the 7/30-day group at "1 h before", the single-ticket group (off by default) on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking Notifications fills list_grp inside the home screen.
        home.findViewById(R.id.main_section_notifications).performClick();
        // This list is filled asynchronously, so its rows are awaited before use.
        ViewGroup list = home.findViewById(R.id.list_grp);
        StubServerRule.idleUntil(() -> list.getChildCount() == 3);
        // Row 0 is the 7/30-day group; the settings test shows index 2 of its spinner is "1 h
        // before".
        ViewGroup season = (ViewGroup) list.getChildAt(0);
        ((Spinner) season.getChildAt(1)).setSelection(2);
        ((Switch) ((ViewGroup) list.getChildAt(2)).getChildAt(0)).performClick();
        // One hour before the season end is seasonEnd − 3,600,000 ms.
        StubServerRule.idleUntil(() -> alarms().size() == 2 && alarms().get(5002L).triggerAtTime == seasonEnd - 3600000L);
        // The single ticket alarms 5 minutes before its end, singleEnd − 300,000 ms, without any
        // choice made.
        assertEquals(singleEnd - 5 * 60000L, alarms().get(5001L).triggerAtTime);

        // The 7/30-day group off: its ticket has no alarm any more.
        ((Switch) season.getChildAt(0)).performClick();
        // Switching the season group off must remove only that ticket's alarm.
        StubServerRule.idleUntil(() -> !alarms().containsKey(5002L));
        // The single ticket's alarm is kept so it can be fired.
        ShadowAlarmManager.ScheduledAlarm single = alarms().get(5001L);

        // Sends the alarm's PendingIntent; idling the main looper delivers it.
        single.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the ticket id, 5001.
        Notification n = shadowOf(nm).getNotification(5001);
        // The notification's content intent is launched as the notification screen.
        TicketNotificationActivity screen = StubServerRule.start(shadowOf(n.contentIntent).getSavedIntent(),
                TicketNotificationActivity.class);
        assertEquals("Enkeltbillett", shownName(screen.getWindow().getDecorView()));
        // The renew button must open the renew screen for the same ticket.
        screen.findViewById(R.id.renew_btn).performClick();
        // Launches the renew screen from the notification screen's next started intent.
        RenewTicketActivity renew = StubServerRule.start(shadowOf(screen).getNextStartedActivity(), RenewTicketActivity.class);
        assertEquals("Enkeltbillett", shownName(renew.getWindow().getDecorView()));

        // actions[0] is the renew-now button; its saved intent is launched as the handler.
        HandleNotificationButtonActivity renewNow = StubServerRule.start(
                shadowOf(n.actions[0].actionIntent).getSavedIntent(), HandleNotificationButtonActivity.class);
        // Opening the handler cancels the ticket's notification.
        assertNull(shadowOf(nm).getNotification(5001));
        // The handler passes control on to the renew screen.
        renew = StubServerRule.start(shadowOf(renewNow).getNextStartedActivity(), RenewTicketActivity.class);
        // isShown requires the view and all its ancestors to be visible.
        assertTrue(renew.findViewById(R.id.summary_name_txt).isShown());
        assertEquals("Enkeltbillett", shownName(renew.getWindow().getDecorView()));
    }
}
