/*
 * Shows the purchase confirmation screen for a ticket passed in the launching intent. It picks one
 * of three layouts by the ticket's concrete type, then sets the confirm purchase title.
 */
package no.calvadex.mobile.activity;

import android.os.Bundle;

import no.calvadex.mobile.R;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.AdditionalTicket;
import no.calvadex.mobile.model.SeasonTicket;
import no.calvadex.mobile.model.SingleJourneyTicket;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Allows for a ticket to be purchased.
 */
public class ConfirmTicketActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The ticket arrives as a bundle under the "AbstractTicket" extra and is rebuilt by the
        // model's factory. Only its runtime class decides which layout is shown below.
        AbstractTicket ticket = AbstractTicket.fromBundle(getIntent().getBundleExtra("AbstractTicket"));
        if (ticket instanceof SingleJourneyTicket) {
            setContentView(R.layout.confirm_single_journey_ticket_activity);
        } else if (ticket instanceof SeasonTicket) {
            setContentView(R.layout.confirm_season_ticket_activity);
        } else if (ticket instanceof AdditionalTicket) {
            setContentView(R.layout.confirm_additional_ticket_activity);
        } else {
            // Any other ticket type fails creation here, and so does a null result, because
            // instanceof is false for null.
            throw new IllegalArgumentException();
        }
        ActivityHelper.setTitle(this, R.string.confirm_purchase);
    }
}
