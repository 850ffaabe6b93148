/*
 * Shows the season ticket product screen. Its toolbar home button opens the route screen and hands
 * over this activity's intent extras, so the data this screen received goes back to the route
 * screen.
 */
package no.calvadex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

public class TicketMachineSeasonTicketProductActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.ticket_machine_season_ticket_product_activity);
        ActivityHelper.setTitle(this, R.string.season_ticket);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case android.R.id.home:
                // The extras are forwarded as they are, even when there are none. finish is not
                // called here, so whether this screen stays below the route screen depends on the
                // intent that ActivityHelper builds.
                Intent intent = ActivityHelper.newActivityIntent(this,
                        TicketMachineSeasonTicketRouteActivity.class, getIntent().getExtras());
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
