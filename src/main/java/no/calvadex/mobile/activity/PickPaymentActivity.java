/*
 * Inflates the pick_payment_activity layout and sets the pick payment title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the saved payment method list.
 */
public class PickPaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.pick_payment_activity);
        ActivityHelper.setTitle(this, R.string.title_pick_payment);
    }
}
