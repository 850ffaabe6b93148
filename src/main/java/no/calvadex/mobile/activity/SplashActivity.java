/*
 * Starting screen that shows the splash layout without a title bar and initializes the app
 * configuration with the application context.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;
import android.view.Window;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.AppConfig;

/**
 * Starting activity for the app.
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle toSave) {
        // Window features must be requested before any content is added, which is why this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(toSave);
        setContentView(R.layout.splash_activity);
        AppConfig.initialize(getApplicationContext());
    }
}
