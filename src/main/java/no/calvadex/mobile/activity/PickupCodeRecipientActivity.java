/*
 * Shows the screen that asks who should receive a pickup code. Creation loads its layout and
 * title, and the toolbar home button closes the activity.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Activity that asks for the recipient of a pickup code.
 */
public class PickupCodeRecipientActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle toSave) {
        super.onCreate(toSave);
        setContentView(R.layout.pickup_code_recipient_activity);
        ActivityHelper.setTitle(this, R.string.pickup_code_recipient);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is consumed here. Every other item id falls through to the base class, and its
        // return value is passed on.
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
