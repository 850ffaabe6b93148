/*
 * Shows the season ticket route screen. The toolbar home button opens the main activity instead of
 * just finishing, and other items go to the base class.
 */
package no.calvadex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

public class TicketMachineSeasonTicketRouteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.ticket_machine_season_ticket_route_activity);
        ActivityHelper.setTitle(this, R.string.season_ticket);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case android.R.id.home:
                // No extras are passed, so the main activity gets no page or ticket from this
                // screen. Home is still reported as handled.
                Intent intent = ActivityHelper.newActivityIntent(this, MainActivity.class, null);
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
