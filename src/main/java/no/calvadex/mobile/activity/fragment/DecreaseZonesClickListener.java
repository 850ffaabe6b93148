/*
 * Click handler that takes one zone off the season ticket, never going below one, and shows the
 * new count.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Season ticket zones: one zone less (at least one).
 */
public class DecreaseZonesClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public DecreaseZonesClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The count is clamped at 1: for a count of 1, max(1, 0) keeps it at 1.
        int count = Math.max(1, fragment.ticket.getZoneCount() - 1);
        fragment.ticket.setZoneCount(count);
        // The model is updated first, then the view gets the same count.
        fragment.updateZoneCountFromListener(fragment.getView(), count);
    }
}
