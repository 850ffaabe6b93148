package no.calvadex.mobile.ui.dialog;

import no.calvadex.mobile.dialog.alert.AlertDialogFragment;
import no.calvadex.mobile.dialog.alert.AlertDialogInfo;

/**
 * The "missing password" information dialog of the restore screens (one close button).
 */
public final class MissingPasswordDialogs {

    private MissingPasswordDialogs() {
    }

    public static AlertDialogFragment create(AlertDialogInfo info) {
        return AlertDialogFragment.newInstance(info.title, info.message, info.positive(), info.negative(), null);
    }
}
