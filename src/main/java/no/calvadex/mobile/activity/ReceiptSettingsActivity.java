/*
 * Inflates the receipt_settings_activity layout and sets the receipt settings title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the receipt settings.
 */
public class ReceiptSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.receipt_settings_activity);
        ActivityHelper.setTitle(this, R.string.title_receipt_settings);
    }
}
