/*
 * Inflates the pick_new_payment_activity layout and sets the new payment title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the new payment method list.
 */
public class PickNewPaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.pick_new_payment_activity);
        ActivityHelper.setTitle(this, R.string.title_new_payment);
    }
}
