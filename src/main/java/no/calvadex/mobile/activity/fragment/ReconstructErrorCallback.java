package no.calvadex.mobile.activity.fragment;

/**
 * After a restore error is shown on the restore screen, closes what is left of the transfer
 * progress.
 */
public class ReconstructErrorCallback implements ErrorDialogHelper.Callback {
    private final RestoreFragment fragment;

    public ReconstructErrorCallback(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClosed() {
        if (fragment.isAdded()) {
            fragment.dismissProgress();
        }
    }
}
