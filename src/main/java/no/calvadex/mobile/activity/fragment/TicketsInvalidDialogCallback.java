package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.R;

/**
 * Splash dialog telling that stored tickets are no longer valid; closing it opens the home screen.
 */
public class TicketsInvalidDialogCallback extends SplashMessageDialog {

    public TicketsInvalidDialogCallback(SplashFragment fragment) {
        super(fragment, R.string.tickets_invalid);
    }

    @Override
    void onClosed() {
        TicketSummaryListener.openHome(fragment);
    }
}
