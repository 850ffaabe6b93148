/*
 * Shows a single-line e-mail field prefilled from the given address, and answers the target
 * fragment with either the trimmed text or a cancel. The texts and the starting address live in
 * the arguments. The field is kept in an instance field so that the button listener can read it.
 */
package no.calvadex.mobile.dialog.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;

import no.calvadex.mobile.dialog.ResultDialog;
import no.calvadex.mobile.model.EmailAddress;

/**
 * Dialog with an e-mail input, prefilled with the given address. Positive answers RESULT_OK with
 * the entered address (trimmed) as the String extra "resultEmail".
 */
public class EmailDialogFragment extends ResultDialog {

    /**
     * Created anew in each onCreateDialog and valid only while that dialog exists.
     */
    private EditText input;

    /** The registration flag (stored address vs. one-off use) does not change the dialog. */
    public static EmailDialogFragment create(AlertDialogInfo info, EmailAddress current, boolean registration) {
        EmailDialogFragment dialog = new EmailDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", info.title);
        args.putString("message", info.message);
        args.putString("positive", info.positive());
        args.putString("negative", info.negative());
        // A null address stores null, which leaves the field empty.
        args.putString("email", current == null ? null : current.address);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setSingleLine(true);
        if (savedInstanceState == null) {
            input.setText(args.getString("email"));
        }
        String positive = args.getString("positive");
        String negative = args.getString("negative");
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setView(input)
                .setPositiveButton(positive != null ? positive : getString(android.R.string.ok), (d, w) ->
                        sendResult(Activity.RESULT_OK, new Intent().putExtra("resultEmail", input.getText().toString().trim())))
                .setNegativeButton(negative != null ? negative : getString(android.R.string.cancel), (d, w) ->
                        sendResult(Activity.RESULT_CANCELED, null))
                .create();
    }
}
