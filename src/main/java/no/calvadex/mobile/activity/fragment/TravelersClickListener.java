/*
 * Click listener on the season ticket route screen that only asks the route fragment to show its
 * traveller-type dialog; the choice is handled there.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Season ticket route: choose the traveller type.
 */
public class TravelersClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public TravelersClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showChooseTravelerDialog();
    }
}
