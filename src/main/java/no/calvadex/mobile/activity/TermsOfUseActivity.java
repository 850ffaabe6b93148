/*
 * Shows the terms of use screen. Leaving through the toolbar home button finishes it with a
 * cancelled result, so a caller that started it for a result receives RESULT_CANCELED.
 */
package no.calvadex.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Shows the terms of use for the app.
 */
public class TermsOfUseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle toSave) {
        super.onCreate(toSave);
        setContentView(R.layout.terms_of_use_activity);
        ActivityHelper.setTitle(this, R.string.terms_of_use);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set before finish so that it is delivered with the closing
                // activity. Other items go to the base class.
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
