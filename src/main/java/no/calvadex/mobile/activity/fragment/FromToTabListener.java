/*
 * Click handler that switches the paper ticket description to its from/to tab.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Paper ticket description: show the from/to tab.
 */
public class FromToTabListener implements View.OnClickListener {
    private final TicketMachineAdditionalTicketDescPaperFragment fragment;

    public FromToTabListener(TicketMachineAdditionalTicketDescPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Here the switch is a static helper that takes the fragment, unlike the season route's
        // instance method.
        TicketMachineAdditionalTicketDescPaperFragment.showFromToMode(fragment, true);
    }
}
