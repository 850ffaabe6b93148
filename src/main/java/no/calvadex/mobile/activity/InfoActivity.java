/*
 * Inflates the info_activity layout and sets the info title, after BaseActivity's onCreate has
 * enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the information page.
 */
public class InfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.info_activity);
        ActivityHelper.setTitle(this, R.string.title_info);
    }
}
