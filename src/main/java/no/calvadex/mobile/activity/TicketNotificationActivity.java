/*
 * Shows the ticket notification screen. The toolbar home button returns to the main activity
 * opened on its notification page rather than closing, and other items go to the base class.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;
import no.calvadex.mobile.util.IntentFactory;

public class TicketNotificationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle toSave) {
        super.onCreate(toSave);
        setContentView(R.layout.ticket_notification_activity);
        ActivityHelper.setTitle(this, R.string.notification);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case android.R.id.home:
                // This is the same factory call that RestoreActivity makes with RESTORE_PAGE, here
                // with NOTIFICATION_PAGE selected, so main opens on the notification page.
                startActivity(IntentFactory.createMainIntent(this,
                        MainActivity.NOTIFICATION_PAGE,
                        true, null));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
