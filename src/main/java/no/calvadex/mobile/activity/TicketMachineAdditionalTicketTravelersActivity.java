/*
 * Shows the traveler screen for an additional ticket, under the additional ticket title. It closes
 * on the toolbar home button and leaves other items to the base class.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

public class TicketMachineAdditionalTicketTravelersActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.ticket_machine_additonal_ticket_travelers_activity);
        ActivityHelper.setTitle(this, R.string.additional_ticket);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes and returns true. Every other item returns whatever the base class
        // decides.
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
