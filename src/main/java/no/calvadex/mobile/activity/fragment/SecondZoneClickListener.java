/*
 * Starts the stop picker for the second zone of the season ticket zones step, holding only the
 * fragment that launched it.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.content.Intent;

import no.calvadex.mobile.activity.TicketStopPickerActivity;

/**
 * Season ticket zones: pick the second zone (result 23).
 */
public class SecondZoneClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public SecondZoneClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The picker is started through the fragment, not the view's context, so the picked stop
        // comes back to that fragment under request code 23.
        fragment.startActivityForResult(new Intent(v.getContext(), TicketStopPickerActivity.class), 23);
    }
}
