package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Paper ticket description: pick the route (via) between the stops.
 */
public class ViaClickListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public ViaClickListener(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TicketMachineAdditionalTicketDescPaperFragment.pickRoute(fragment);
    }
}
