/*
 * Shows the screen for downloading a ticket that was bought in advance. Creation loads its layout
 * and title, and the toolbar home button simply closes the activity.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Allows for a pre-purchased ticket to be downloaded.
 */
public class ConfirmPrePurchasedTicketActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle toSave) {
        super.onCreate(toSave);
        setContentView(R.layout.pre_purchased_ticket_download_activity);
        ActivityHelper.setTitle(this, R.string.nav_download_ticket);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and reports the item as handled. Every other item id goes to
        // the base class, and its answer is returned unchanged.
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
