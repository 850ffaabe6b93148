package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the travel card reader; started by NFC tag intents.
 */
public class ViewTravelcardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.view_travelcard_activity);
        ActivityHelper.setTitle(this, R.string.title_travelcard);
    }
}
