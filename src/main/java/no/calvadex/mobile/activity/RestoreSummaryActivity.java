/*
 * Inflates the restore_summary_activity layout and sets the restore summary title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the restore summary.
 */
public class RestoreSummaryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.restore_summary_activity);
        ActivityHelper.setTitle(this, R.string.title_restore_summary);
    }
}
