/*
 * Shows a horizontal progress bar for a stepwise transfer whose state lives in the fragment
 * arguments. setProgress and setMessage write the arguments first and then update the live dialog
 * if there is one. A dialog rebuilt by onCreateDialog after recreation therefore shows the latest
 * values. The user cannot cancel it.
 */
package no.calvadex.mobile.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * Progress dialog for a transfer in steps ("2 of 5"): a bar from 0 to the total step count, with
 * a title and a message the caller updates.
 */
public class TransferProgressDialog extends ResultDialog {

    public static TransferProgressDialog newInstance(DialogBuilder texts, int totalSteps) {
        TransferProgressDialog dialog = new TransferProgressDialog();
        Bundle args = new Bundle();
        args.putString("title", texts.title);
        args.putString("message", texts.message);
        args.putInt("total", totalSteps);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    public static TransferProgressDialog find(FragmentManager fm) {
        return find(fm, TransferProgressDialog.class);
    }

    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(requireContext());
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(args.getString("title"));
        dialog.setMessage(args.getString("message"));
        dialog.setMax(args.getInt("total"));
        // "step" is absent until setProgress is first called, so a fresh dialog starts at 0.
        dialog.setProgress(args.getInt("step"));
        return dialog;
    }

    /** Shows step of total; kept in the arguments so a recreated dialog shows the same. */
    @SuppressWarnings("deprecation")
    public void setProgress(int step, int total) {
        // The total is stored as well, so a changed step count survives recreation. For example,
        // setProgress(2, 5) followed by a rotation rebuilds the bar at 2 of 5.
        requireArguments().putInt("step", step);
        requireArguments().putInt("total", total);
        android.app.ProgressDialog dialog = (android.app.ProgressDialog) getDialog();
        // getDialog is null before onCreateDialog runs or after dismissal; in that case only the
        // arguments change.
        if (dialog != null) {
            dialog.setMax(total);
            dialog.setProgress(step);
        }
    }

    @SuppressWarnings("deprecation")
    public void setMessage(String message) {
        requireArguments().putString("message", message);
        android.app.ProgressDialog dialog = (android.app.ProgressDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }
}
