/*
 * Click handler that passes a tap straight to the fragment's downloadTicket. The clicked view
 * itself is not used.
 */
package no.calvadex.mobile.activity.fragment;

import android.view.View;

/**
 * Download button of the pre-purchased ticket screen.
 */
public class DownloadTicketClickListener implements View.OnClickListener {
    private final ConfirmPrePurchasedTicketFragment fragment;

    public DownloadTicketClickListener(ConfirmPrePurchasedTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.downloadTicket();
    }
}
