/*
 * Acts on a button pressed in a ticket notification without showing a screen of its own. It reads
 * a ticket and an action code from the intent, dismisses that ticket's notification, may start
 * renewal, and then finishes. createIntent builds the intent that onCreate expects, so both
 * methods must agree on the two extra keys and on the action codes.
 */
package no.calvadex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import no.calvadex.mobile.broadcastreceiver.TicketNotificationAlarmReceiver;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.RenewableTicket;
import no.calvadex.mobile.util.Analytics;
import no.calvadex.mobile.util.IntentFactory;

/**
 * Handles ticket notification actions.
 */
public class HandleNotificationButtonActivity extends BaseActivity {
    public static Intent createIntent(Context context, AbstractTicket ticket) {
        Intent intent = new Intent(context, HandleNotificationButtonActivity.class);
        // The ticket travels as a bundle so that onCreate can rebuild it with
        // AbstractTicket.fromBundle.
        intent.putExtra("AbstractTicket", ticket.toBundle());

        // determine what button was pressed
        intent.putExtra("testerActionString", 1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        Bundle extras = getIntent().getExtras();

        // If either extra is missing there is nothing to act on, so the activity closes without
        // touching any notification.
        if (!extras.containsKey("AbstractTicket")) {
            finish();
        } else if (!extras.containsKey("testerActionString")) {
            finish();
        } else {
            AbstractTicket ticket = AbstractTicket.fromBundle(extras.getBundle("AbstractTicket"));
            // The notification is cancelled before the action code is read, so it goes away even
            // when the code matches no case below.
            TicketNotificationAlarmReceiver.cancelNotification(this, ticket);
            int action = extras.getInt("testerActionString");
            switch (action) {
                case 1: /* renew now */
                    Analytics.trackEvent(this, "renewNow", ticket.id);
                    // Renewal starts only when the ticket's renewal is a RenewableTicket.
                    // Otherwise the press is only tracked and the activity closes.
                    if (ticket.renewal instanceof RenewableTicket) {
                        RenewableTicket renewalTicket = (RenewableTicket) ticket.renewal;
                        Intent renewIntent = IntentFactory.createRenewIntent(this,
                                ticket.copy(true).toBundle(),
                                renewalTicket.getRenewalDate());
                        // CLEAR_TOP removes any activities above an existing instance of the
                        // renewal target, rather than stacking another copy on top.
                        renewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(renewIntent);
                    }
                    break;
                default:
                    break;
            }
            // finish runs after every action code, including unknown ones, so this activity never
            // stays open.
            finish();
        }
    }
}
