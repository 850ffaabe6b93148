/*
 * Inflates the confirm_purchase_activity layout and sets the purchase confirmation title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the purchase confirmation.
 */
public class ConfirmPurchaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.confirm_purchase_activity);
        ActivityHelper.setTitle(this, R.string.title_confirm_purchase);
    }
}
