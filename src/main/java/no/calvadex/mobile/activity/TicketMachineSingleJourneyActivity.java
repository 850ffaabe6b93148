/*
 * Shows a single journey ticket screen and decides where the toolbar home button leads. If the
 * intent carries a ticket whose details are set, up navigation rebuilds a back stack of the main
 * screen's tickets page followed by the single journey product screen. Otherwise it opens the main
 * activity directly.
 */
package no.calvadex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.TaskStackBuilder;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.model.TicketProduct;
import no.calvadex.mobile.util.ActivityHelper;
import no.calvadex.mobile.util.IntentFactory;

/**
 * Shows a single journey ticket bought from a ticket machine.
 */
public class TicketMachineSingleJourneyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle toSave) {
        super.onCreate(toSave);
        setContentView(R.layout.ticket_machine_single_journey_activity);
        ActivityHelper.setTitle(this, R.string.single_journey_ticket);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home: {

                // Check whether the intent carries a ticket with details.
                boolean calledFromLastMinute = (getIntent().hasExtra("AbstractTicket") &&
                            new SingleJourneyTicket(getIntent().getBundleExtra("AbstractTicket")).getDetails() != null);

                if (calledFromLastMinute) {
                    // Navigate up through main and the single journey ticket product.
                    TaskStackBuilder.create(this)
                            .addNextIntent(
                                    IntentFactory.createMainIntent(this, MainActivity.TICKETS_PAGE, true, null))
                            .addNextIntent(
                                    IntentFactory.createProductIntent(this, TicketProduct.SINGLE_JOURNEY_TICKET))
                            .startActivities();
                } else {
                    // Otherwise just go back to main.
                    Intent intent = ActivityHelper.newActivityIntent(this, MainActivity.class, null);
                    startActivity(intent);
                }
                // Both paths report home as handled, and neither path finishes this activity
                // itself.
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }
}
