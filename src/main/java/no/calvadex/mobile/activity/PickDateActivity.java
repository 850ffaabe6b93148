/*
 * Inflates the pick_date_activity layout and sets the pick date title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the date and time picker.
 */
public class PickDateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.pick_date_activity);
        ActivityHelper.setTitle(this, R.string.title_pick_date);
    }
}
