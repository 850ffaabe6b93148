/*
 * Shows an exception in an alert dialog for a fragment and reports back when the dialog closes.
 * handle and showError both go to the static show with no details. show does nothing for a
 * detached fragment. It falls back to a generic server-error text when there is no message, and
 * appends any details after a blank line.
 */
package no.calvadex.mobile.activity.fragment;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import no.calvadex.mobile.R;

/**
 * Shows a server or service error of an older screen in a dialog and tells the callback when the
 * dialog has closed.
 */
public class ErrorDialogHelper {
    /** Told when the error dialog has closed. */
    public interface Callback {
        void onClosed();
    }

    private final Fragment fragment;

    public ErrorDialogHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Same as showError; both names call the same path.
     */
    public void handle(Exception error, boolean cancelable, Callback callback) {
        showError(error, cancelable, callback);
    }

    public void showError(Exception error, boolean cancelable, Callback callback) {
        show(fragment, error, null, cancelable, callback);
    }

    static void show(Fragment fragment, Exception error, String details, boolean cancelable, final Callback callback) {
        // Without an attached activity there is no window for a dialog. In that case the callback
        // is never called either, so onClosed does not fire.
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }
        String message = error != null ? error.getMessage() : null;
        // A null exception or an empty message both fall back to the generic server-error string.
        if (TextUtils.isEmpty(message)) {
            message = fragment.getString(R.string.exception_server_error);
        }
        if (!TextUtils.isEmpty(details)) {
            // For example, message "Timeout" and details "retry later" give "Timeout", a blank
            // line, then "retry later".
            message = message + "\n\n" + details;
        }
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.exception_server_error_title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(d -> {
                    // The dismiss listener runs however the dialog closes: the OK button or, when
                    // cancelable, back. A null callback is allowed.
                    if (callback != null) {
                        callback.onClosed();
                    }
                })
                .show();
    }
}
