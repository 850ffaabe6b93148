/*
 * Inflates the list_restore_activity layout and sets the restore list title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the restore choices.
 */
public class ListRestoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.list_restore_activity);
        ActivityHelper.setTitle(this, R.string.title_list_restore);
    }
}
