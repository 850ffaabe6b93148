/*
 * Shows an indeterminate spinner with a message kept in the arguments. It sends no answer of its
 * own; the only answer is the base class's RESULT_CANCELED when a cancelable instance is
 * cancelled.
 */
package no.calvadex.mobile.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * Indeterminate progress ("spinner") dialog with a message, shown while work runs in the
 * background. Found again with find() and closed by the caller.
 */
public class SpinnerDialog extends ResultDialog {

    public static SpinnerDialog newInstance(String message, boolean cancelable) {
        return fill(new SpinnerDialog(), message, cancelable);
    }

    /**
     * Takes only the message and the cancelable flag. It is generic so that subclasses can reuse
     * it and get their own type back.
     */
    protected static <T extends SpinnerDialog> T fill(T dialog, String message, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static SpinnerDialog find(FragmentManager fm) {
        return find(fm, SpinnerDialog.class);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        dialog.setMessage(requireArguments().getString("message"));
        return dialog;
    }
}
