/*
 * Shows a password entry dialog built from the arguments that fill stores, and answers the target
 * fragment through ResultDialog.sendResult. A subclass decides only how the typed password is
 * packed into the OK intent, through putPassword. A third, neutral button appears when link text,
 * or a string resource id under "linkRes", is present in the arguments.
 */
package no.calvadex.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;

/**
 * Password entry dialog. OK answers RESULT_OK with the password (how it is packed is up to the
 * subclass, under extra "p"); the optional link button ("missing password") answers
 * RESULT_MISSING_PASSWORD; cancel answers RESULT_CANCELED.
 */
public abstract class PasswordDialog extends ResultDialog {

    /**
     * Result code of the neutral link button, distinct from RESULT_OK (-1) and RESULT_CANCELED (0)
     * so the target can tell all three answers apart.
     */
    public static final int RESULT_MISSING_PASSWORD = 10;

    /**
     * Keeps every text in the arguments bundle so that a recreated fragment rebuilds the same
     * dialog. A null positive or negative text falls back to the platform OK/Cancel labels, and
     * null link text leaves out the link button.
     */
    protected static <T extends PasswordDialog> T fill(T dialog, boolean cancelable, String title, String message,
                                                       String positive, String negative, String linkText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putString("link", linkText);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Puts the entered password into the result as extra "p". */
    protected abstract void putPassword(Intent result, String password);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        EditText input = new EditText(requireContext());
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        String positive = args.getString("positive");
        String negative = args.getString("negative");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setView(input)
                .setPositiveButton(positive != null ? positive : getString(android.R.string.ok), (d, w) -> {
                    Intent result = new Intent();
                    // The field is read when the button is pressed, so the intent carries whatever
                    // text is in it at that moment.
                    putPassword(result, input.getText().toString());
                    sendResult(Activity.RESULT_OK, result);
                })
                .setNegativeButton(negative != null ? negative : getString(android.R.string.cancel),
                        (d, w) -> sendResult(Activity.RESULT_CANCELED, null));
        String link = args.getString("link");
        // getInt returns 0 for an absent key, and 0 counts as no resource.
        if (link == null && args.getInt("linkRes") != 0) {
            link = getString(args.getInt("linkRes"));
        }
        if (link != null) {
            builder.setNeutralButton(link, (d, w) -> sendResult(RESULT_MISSING_PASSWORD, null));
        }
        return builder.create();
    }
}
