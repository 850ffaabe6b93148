/*
 * Every public method ends in show, which takes a title and a message and decides whether to
 * report the outcome to the fragment under a request code and whether to finish the activity. At
 * most one dialog is kept open. Several methods are aliases with the same effect, and only
 * showError and showErrorDialog(ServiceError, int) pass a request code.
 */
package no.calvadex.mobile.controller.fragment;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.error.reader.ErrorMessageReader;

/**
 * Shows the error dialogs of a fragment. A dialog shown with a request code reports its answer to
 * the fragment's onActivityResult under that code (OK or CANCELED); "close" dialogs end the screen.
 */
public class DialogController {
    private final Fragment fragment;
    private final ErrorMessageReader errorMessageReader;
    private AlertDialog dialog;

    public DialogController(Fragment fragment, ErrorMessageReader errorMessageReader) {
        this.fragment = fragment;
        this.errorMessageReader = errorMessageReader;
    }

    public void showError(ServiceError error, int requestCode) {
        show(R.string.exception_server_error_title, messageOf(error), requestCode, false);
    }

    public void showErrorDialog(ServiceError error, int requestCode) {
        showError(error, requestCode);
    }

    public void showErrorDialog(ServerException error) {
        show(R.string.exception_server_error_title, messageOf(error), 0, false);
    }

    public void showServiceError(ServiceError error) {
        show(R.string.exception_server_error_title, messageOf(error), 0, false);
    }

    public void showServerError(ServerException error) {
        show(R.string.exception_server_error_title, messageOf(error), 0, false);
    }

    /** Service unavailable (code 904); closeScreen ends the activity when the dialog closes. */
    public void showDialog(boolean closeScreen) {
        showServiceUnavailableDialog(closeScreen);
    }

    public void showServiceUnavailableDialog(boolean closeScreen) {
        show(R.string.service_unavailable_title, fragment.getString(R.string.service_unavailable_message), 0, closeScreen);
    }

    /** System error (code 50). */
    public void showResponseError(ServerException error, boolean closeScreen) {
        showSystemErrorDialog(error, closeScreen);
    }

    /**
     * The error's own message is not shown; the generic server error text is used, as in
     * showSystemErrorNotice.
     */
    public void showSystemErrorDialog(ServerException error, boolean closeScreen) {
        show(R.string.exception_server_error_title, fragment.getString(R.string.exception_server_error), 0, closeScreen);
    }

    /** Error shown without details (code 1009). */
    public void showSystemErrorNotice(ServerException error, boolean closeScreen) {
        show(R.string.exception_server_error_title, fragment.getString(R.string.exception_server_error), 0, closeScreen);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private String messageOf(Throwable error) {
        // A null error or an empty message falls back to the generic server error text.
        String message = error != null ? error.getMessage() : null;
        return TextUtils.isEmpty(message) ? fragment.getString(R.string.exception_server_error) : message;
    }

    private void show(int titleRes, String message, final int requestCode, final boolean closeScreen) {
        final Activity activity = fragment.getActivity();
        // A detached fragment or one without an activity cannot host a dialog, so the call does
        // nothing and no result is reported.
        if (activity == null || !fragment.isAdded()) {
            return;
        }
        // Dismissing the open dialog fires its dismiss listener: it reports CANCELED and, for a
        // close dialog, finishes the activity.
        dismiss();
        // A one-element array lets the button lambda set the outcome that the dismiss lambda
        // reads; closing without the button leaves CANCELED.
        final int[] result = {Activity.RESULT_CANCELED};
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (d, which) -> result[0] = Activity.RESULT_OK)
                .setOnDismissListener(d -> {
                    // Request code 0 means no report; the fragment may have been removed while the
                    // dialog was open, so it is checked again.
                    if (requestCode != 0 && fragment.isAdded()) {
                        fragment.onActivityResult(requestCode, result[0], null);
                    }
                    if (closeScreen) {
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
    }
}
