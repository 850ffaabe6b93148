package no.calvadex.mobile.activity.fragment;

import no.calvadex.mobile.dialog.ProgressDialog;

/**
 * After the server's error 963 (wrong password) is shown on the restore screen, closes the
 * password dialog and asks for the password again.
 */
public class ErrorCode963Callback implements ErrorDialogHelper.Callback {
    private final RestoreFragment fragment;
    private final ProgressDialog dialog;

    public ErrorCode963Callback(RestoreFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClosed() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        if (fragment.isAdded()) {
            fragment.showPasswordDialog();
        }
    }
}
