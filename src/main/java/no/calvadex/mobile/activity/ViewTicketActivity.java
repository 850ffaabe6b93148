/*
 * Inflates the view_ticket_activity layout and sets the view ticket title, after BaseActivity's
 * onCreate has enabled Up and recorded the screen.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Hosts the ticket view.
 */
public class ViewTicketActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.view_ticket_activity);
        ActivityHelper.setTitle(this, R.string.title_view_ticket);
    }
}
