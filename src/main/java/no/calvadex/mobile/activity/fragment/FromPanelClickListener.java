/*
 * Click handler that opens the stop picker for the season ticket route's departure stop. It uses
 * request code 20 on the route fragment.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;
import android.content.Intent;

import no.calvadex.mobile.activity.TicketStopPickerActivity;

/**
 * Season ticket route: pick the departure stop (result 20).
 */
public class FromPanelClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public FromPanelClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 20 differs from the first-zone picker's 22 on the same fragment, so onActivityResult can
        // tell which stop came back.
        fragment.startActivityForResult(new Intent(v.getContext(), TicketStopPickerActivity.class), 20);
    }
}
