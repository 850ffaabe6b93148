/*
 * Inflates the view_pickup_code_activity layout under the pickup code title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Shows one pickup code.
 */
public class ViewPickupCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.view_pickup_code_activity);
        ActivityHelper.setTitle(this, R.string.title_pickup_code);
    }
}
