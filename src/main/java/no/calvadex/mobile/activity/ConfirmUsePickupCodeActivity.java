/*
 * Inflates the confirm_use_pickup_code_activity layout under the use-pickup-code title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen in the stack.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the pickup code confirmation.
 */
public class ConfirmUsePickupCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.confirm_use_pickup_code_activity);
        ActivityHelper.setTitle(this, R.string.title_use_pickup_code);
    }
}
