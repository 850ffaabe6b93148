/*
 * Inflates the statistics_settings_activity layout and sets the statistics title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the statistics consent setting.
 */
public class StatisticsSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.statistics_settings_activity);
        ActivityHelper.setTitle(this, R.string.title_statistics);
    }
}
