package no.calvadex.mobile.dialog;

import no.calvadex.mobile.dialog.alert.AlertDialogFragment;

/**
 * Yes/no confirmation dialog from a DialogBuilder: positive answers RESULT_OK.
 */
public final class ConfirmDialog {

    private ConfirmDialog() {
    }

    public static AlertDialogFragment newInstance(DialogBuilder builder) {
        return AlertDialogFragment.newInstance(builder.title, builder.message,
                builder.positiveButtonText, builder.negativeButtonText, null);
    }
}
