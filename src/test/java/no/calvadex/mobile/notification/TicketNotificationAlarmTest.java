package no.calvadex.mobile.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.calvadex.mobile.activity.TicketNotificationActivity;
import no.calvadex.mobile.broadcastreceiver.TicketNotificationAlarmReceiver;
import no.calvadex.mobile.model.AbstractTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J8: the expiry alarm of a ticket posts the notification that opens the notification screen. */
@RunWith(RobolectricTestRunner.class)
public class TicketNotificationAlarmTest {
    @Test
    public void alarmPostsNotificationAndCancelRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractTicket ticket = AbstractTicket.fromJson(new JSONObject().put("kind", "season").put("id", 42)
                .put("validTo", System.currentTimeMillis() + 600000).put("travelers", new JSONObject()));
        TicketNotificationAlarmReceiver.createAlarmIntent(app, ticket).send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(42);
        assertNotNull(n);
        assertEquals(1, n.actions.length);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TicketNotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(42, AbstractTicket.fromBundle(open.getBundleExtra("AbstractTicket")).id);

        TicketNotificationAlarmReceiver.cancelNotification(app, ticket);
        assertNull(shadowOf(nm).getNotification(42));
    }
}
