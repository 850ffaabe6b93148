package no.calvadex.mobile.activity.fragment;

/**
 * Closes the download screen once the server's error dialog (code 911) has closed.
 */
public class PrePurchasedErrorDialogCallback implements ErrorDialogHelper.Callback {
    private final ConfirmPrePurchasedTicketFragment fragment;

    public PrePurchasedErrorDialogCallback(ConfirmPrePurchasedTicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosed() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
