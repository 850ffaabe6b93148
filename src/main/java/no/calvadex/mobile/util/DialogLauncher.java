package no.calvadex.mobile.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a dialog fragment under a tag (as {@link DialogHelper#show} does).
 */
public final class DialogLauncher {

    private DialogLauncher() {
    }

    public static void show(FragmentManager fragmentManager, String tag, DialogFragment dialog) {
        DialogHelper.show(fragmentManager, tag, dialog);
    }
}
