/*
 * Shows the route selection screen for an additional ticket, under the additional ticket title.
 * The toolbar home button closes it, and other menu items go to the base class.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Select the route for an additional ticket.
 */
public class TicketMachineAdditionalTicketRouteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.ticket_machine_additional_ticket_route_activity);
        ActivityHelper.setTitle(this, R.string.additional_ticket);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is consumed here by finishing. Other item ids fall through to the base class,
        // whose result is returned.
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
