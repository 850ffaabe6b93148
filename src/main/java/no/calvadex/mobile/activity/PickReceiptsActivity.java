/*
 * Shows the receipt picking screen under the ticket title. The toolbar home button closes it, and
 * other menu items are left to the base class.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Lets the user pick receipts.
 */
public class PickReceiptsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.pick_receipts_activity);
        ActivityHelper.setTitle(this, R.string.ticket_cap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is reported as handled after finishing. Other items return whatever the base class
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
