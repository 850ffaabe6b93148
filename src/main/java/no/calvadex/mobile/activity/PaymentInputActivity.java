/*
 * Inflates the payment_input_activity layout and sets the payment title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the card payment page.
 */
public class PaymentInputActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.payment_input_activity);
        ActivityHelper.setTitle(this, R.string.title_payment);
    }
}
