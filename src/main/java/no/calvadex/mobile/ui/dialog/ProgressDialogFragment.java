/*
 * Subclass of SpinnerDialog whose companion makes new instances through SpinnerDialog's fill
 * helper and looks up a shown one of this exact class through SpinnerDialog.find.
 */
package no.calvadex.mobile.ui.dialog;

import androidx.fragment.app.FragmentManager;

import no.calvadex.mobile.dialog.SpinnerDialog;

/**
 * Non-cancelable spinner dialog with a message (e.g. while a ticket downloads).
 */
public class ProgressDialogFragment extends SpinnerDialog {

    public static final Companion Companion = new Companion();

    /** Kotlin-style factory holder. */
    public static final class Companion {

        private Companion() {
        }

        public ProgressDialogFragment newInstance(String message) {
            return fill(new ProgressDialogFragment(), message, false);
        }

        public ProgressDialogFragment find(FragmentManager fm) {
            return SpinnerDialog.find(fm, ProgressDialogFragment.class);
        }
    }
}
