package no.calvadex.mobile.dialog.alert;

import androidx.fragment.app.FragmentManager;

/**
 * Alert dialog that points the user to the settings (e.g. a blocked network or permission). Only
 * one is shown at a time: callers check findShown first.
 */
public class SettingsDialog extends AlertDialogFragment {

    public static SettingsDialog create(AlertDialogInfo info) {
        return fill(new SettingsDialog(), info.title, info.message, info.positive(), info.negative(), null);
    }

    public static SettingsDialog findShown(FragmentManager fm) {
        return find(fm, SettingsDialog.class);
    }
}
