/*
 * Inflates the new_password_activity layout and sets the new password title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the new password screen.
 */
public class NewPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.new_password_activity);
        ActivityHelper.setTitle(this, R.string.title_new_password);
    }
}
