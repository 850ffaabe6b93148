/*
 * Maps server failures to one of two fixed alert dialogs, a server-error one and an unavailable
 * one, and can end the hosting activity once the dialog goes away. Several entry points share
 * these two dialogs, so the exception's own content does not change the text shown.
 */
package no.calvadex.mobile.controller.pickup;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.error.ServerException;

/**
 * Shows the server's "system error" (code 50) and "service unavailable" (code 904) answers of a
 * purchase or download screen; closeScreen ends the activity when the dialog closes.
 */
public class PrePurchaseController {
    private final Fragment fragment;

    public PrePurchaseController(Fragment fragment) {
        this.fragment = fragment;
    }

    public void handleError(ServerException exception, boolean closeScreen) {
        show(R.string.exception_server_error_title, R.string.exception_server_error, closeScreen);
    }

    public void handleServerError(ServerException exception, boolean closeScreen) {
        handleError(exception, closeScreen);
    }

    public void handleUnavailable(boolean closeScreen) {
        show(R.string.service_unavailable_title, R.string.service_unavailable_message, closeScreen);
    }

    public void handleLocalError(boolean closeScreen) {
        handleUnavailable(closeScreen);
    }

    private void show(int titleRes, int messageRes, final boolean closeScreen) {
        final Activity activity = fragment.getActivity();
        // A detached fragment shows nothing, and the activity is then not finished either.
        if (activity == null || !fragment.isAdded()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(d -> {
                    if (closeScreen) {
                        activity.finish();
                    }
                })
                .show();
    }
}
