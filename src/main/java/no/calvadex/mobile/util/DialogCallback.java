package no.calvadex.mobile.util;

import android.os.Message;

/**
 * Answers from a dialog to the screen that opened it, by the dialog's request code. A dialog calls
 * {@link #onPositiveClick}/{@link #onNegativeClick}; screens implement either those or the
 * onDialog* forms, which the click methods pass on to by default.
 */
public interface DialogCallback {

    default void onPositiveClick(int requestCode) {
        onDialogPositiveButton(requestCode);
    }

    default void onNegativeClick(int requestCode) {
        onDialogNegativeButton(requestCode);
    }

    default void onDialogPositiveButton(int requestCode) {
    }

    default void onDialogNegativeButton(int requestCode) {
    }

    /** A dialog's result with data (e.g. a chosen item). */
    default void onDialogMessage(int requestCode, Message message) {
    }
}
