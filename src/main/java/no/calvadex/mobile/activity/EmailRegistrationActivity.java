/*
 * Inflates the email_registration_activity layout and sets the e-mail title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the receipt e-mail registration.
 */
public class EmailRegistrationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.email_registration_activity);
        ActivityHelper.setTitle(this, R.string.title_email);
    }
}
