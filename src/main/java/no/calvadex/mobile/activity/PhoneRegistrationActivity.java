/*
 * Inflates the phone_registration_activity layout and sets the phone registration title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the phone registration screen.
 */
public class PhoneRegistrationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.phone_registration_activity);
        ActivityHelper.setTitle(this, R.string.title_phone_registration);
    }
}
