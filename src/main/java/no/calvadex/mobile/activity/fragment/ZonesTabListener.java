/*
 * Switches the paper ticket description to its zones tab through the fragment's static
 * showFromToMode with false, the same flag ZonesTabClickListener passes on the season ticket
 * route.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Paper ticket description: show the zones tab.
 */
public class ZonesTabListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public ZonesTabListener(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TicketMachineAdditionalTicketDescPaperFragment.showFromToMode(fragment, false);
    }
}
