/*
 * Inflates the registration_enter_phone_number_activity layout and sets the phone number title,
 * after BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the phone number registration screen.
 */
public class RegistrationEnterPhoneNumberActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.registration_enter_phone_number_activity);
        ActivityHelper.setTitle(this, R.string.title_phone_number);
    }
}
