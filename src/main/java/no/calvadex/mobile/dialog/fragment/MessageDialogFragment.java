/*
 * Shows a message with one close button and a "do not show again" box, and reports the state of
 * the box to the target fragment. The button and cancelling both end in answer, so either way the
 * target receives RESULT_OK with the box state, not RESULT_CANCELED.
 */
package no.calvadex.mobile.dialog.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import no.calvadex.mobile.R;
import no.calvadex.mobile.dialog.MessageDialogBuilder;
import no.calvadex.mobile.dialog.ResultDialog;

/**
 * Message dialog with a close button and a "do not show again" box. Closing answers RESULT_OK
 * with the box state as boolean extra "resultChecked".
 */
public class MessageDialogFragment extends ResultDialog {

    /**
     * Set in onCreateDialog and null before that.
     */
    private CheckBox checkBox;

    public static MessageDialogFragment newInstance(MessageDialogBuilder builder) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", builder.title);
        args.putString("message", builder.message);
        // A null close text falls back to the platform OK label.
        args.putString("close", builder.closeButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        checkBox = new CheckBox(requireContext());
        checkBox.setText(R.string.dlg_do_not_show_again);
        String close = args.getString("close");
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setView(checkBox)
                .setPositiveButton(close != null ? close : getString(android.R.string.ok), (d, w) -> answer())
                .create();
    }

    /**
     * Replaces the base class's RESULT_CANCELED answer, so backing out still reports the state of
     * the box.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        answer();
    }

    private void answer() {
        // A missing box counts as not ticked.
        sendResult(Activity.RESULT_OK, new Intent().putExtra("resultChecked", checkBox != null && checkBox.isChecked()));
    }
}
