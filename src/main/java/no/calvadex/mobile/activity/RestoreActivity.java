/*
 * Shows the ticket restore screen after ActivityHelper.configureActivity has prepared the
 * activity. It handles the toolbar home button so that leaving this screen does not empty the
 * task.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;
import no.calvadex.mobile.util.IntentFactory;

/**
 * Allows for restoration of tickets.
 */
public class RestoreActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle toSave) {
        super.onCreate(toSave);
        ActivityHelper.configureActivity(this);
        setContentView(R.layout.restore_activity);
        ActivityHelper.setTitle(this, R.string.restore);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // success starts as true, so the home branch reports the item as handled without setting
        // it.
        boolean success = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // When this activity is the root of its task, finishing alone would leave the task
                // empty. So the main screen is started on its restore page before finishing.
                if (this.isTaskRoot()) {
                    startActivity(
                            IntentFactory.createMainIntent(
                                    this,
                                    MainActivity.RESTORE_PAGE,
                                    true, null));
                }
                finish();
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }
}
