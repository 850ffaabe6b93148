/*
 * Click handler that adds one zone to the season ticket and shows the new count.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Season ticket zones: one zone more.
 */
public class IncreaseZonesClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public IncreaseZonesClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // There is no upper bound here, unlike the decrease handler, which stops at 1.
        int count = fragment.ticket.getZoneCount() + 1;
        fragment.ticket.setZoneCount(count);
        fragment.updateZoneCountFromListener(fragment.getView(), count);
    }
}
