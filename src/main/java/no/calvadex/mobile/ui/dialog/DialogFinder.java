package no.calvadex.mobile.ui.dialog;

import no.calvadex.mobile.dialog.alert.AlertDialogInfo;
import no.calvadex.mobile.dialog.alert.SettingsDialog;

/**
 * Creates the "open settings" dialog for an error the user can fix in the settings.
 */
public final class DialogFinder {

    private DialogFinder() {
    }

    public static SettingsDialog create(AlertDialogInfo info) {
        return SettingsDialog.create(info);
    }
}
