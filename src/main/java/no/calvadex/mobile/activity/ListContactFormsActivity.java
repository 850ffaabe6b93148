/*
 * Inflates the list_contact_forms_activity layout and sets the contact forms title, after
 * BaseActivity's onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the contact forms list.
 */
public class ListContactFormsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.list_contact_forms_activity);
        ActivityHelper.setTitle(this, R.string.title_contact_forms);
    }
}
