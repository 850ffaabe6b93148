/*
 * Switches the season ticket route screen to its zones tab by calling the fragment's showFromTo
 * with false.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Season ticket route: show the zones tab.
 */
public class ZonesTabClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public ZonesTabClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showFromTo(false);
    }
}
