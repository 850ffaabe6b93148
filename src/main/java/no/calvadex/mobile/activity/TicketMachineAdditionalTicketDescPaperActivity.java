/*
 * Shows the paper description screen for an additional ticket, under the additional ticket title.
 * It closes on the toolbar home button and passes every other menu item to the base class.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Shows the paper description for an additional ticket.
 */
public class TicketMachineAdditionalTicketDescPaperActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.ticket_machine_additonal_ticket_desc_paper_activity);
        ActivityHelper.setTitle(this, R.string.additional_ticket);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes and reports the item as handled. Any other item returns the base class's
        // answer unchanged.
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
