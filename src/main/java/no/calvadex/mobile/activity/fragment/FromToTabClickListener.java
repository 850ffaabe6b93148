/*
 * Click handler that switches the season ticket route fragment to its from/to tab.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Season ticket route: show the from/to tab.
 */
public class FromToTabClickListener implements View.OnClickListener {
    private final TicketMachineSeasonTicketRouteFragment fragment;

    public FromToTabClickListener(TicketMachineSeasonTicketRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // true selects the from/to tab rather than the other mode.
        fragment.showFromTo(true);
    }
}
