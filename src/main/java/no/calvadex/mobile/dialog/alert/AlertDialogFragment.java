/*
 * Builds an alert dialog from texts stored in its arguments and answers the target fragment
 * through answer, which attaches the caller's return bundle. fill is generic so that subclasses
 * such as SettingsDialog get their own type back.
 */
package no.calvadex.mobile.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import no.calvadex.mobile.dialog.ResultDialog;

/**
 * Alert dialog with a title, a message and up to two buttons. Positive answers RESULT_OK
 * (= AlertDialog.BUTTON_POSITIVE), negative or back answers RESULT_CANCELED; the result intent
 * carries the caller's bundle as "returnPackage".
 */
public class AlertDialogFragment extends ResultDialog {

    public static AlertDialogFragment newInstance(String title, String message, String positive, String negative, Bundle returnPackage) {
        return fill(new AlertDialogFragment(), title, message, positive, negative, returnPackage);
    }

    static <T extends AlertDialogFragment> T fill(T dialog, String title, String message, String positive, String negative, Bundle returnPackage) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        // A null bundle is stored as null, and answer then leaves the extra out.
        args.putBundle("returnPackage", returnPackage);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        String positive = args.getString("positive");
        String negative = args.getString("negative");
        // The positive button is always shown and is labelled OK when no text is given.
        builder.setPositiveButton(positive != null ? positive : getString(android.R.string.ok),
                (d, which) -> answer(Activity.RESULT_OK));
        // The negative button exists only when it has a label. Declining otherwise goes through
        // ResultDialog.onCancel, which sends RESULT_CANCELED with an empty intent that lacks the
        // return bundle.
        if (negative != null) {
            builder.setNegativeButton(negative, (d, which) -> answer(Activity.RESULT_CANCELED));
        }
        return builder.create();
    }

    /**
     * Reads the bundle from the arguments at click time, so the bundle survives recreation of the
     * fragment.
     */
    private void answer(int resultCode) {
        Intent data = new Intent();
        Bundle returnPackage = requireArguments().getBundle("returnPackage");
        if (returnPackage != null) {
            data.putExtra("returnPackage", returnPackage);
        }
        sendResult(resultCode, data);
    }
}
