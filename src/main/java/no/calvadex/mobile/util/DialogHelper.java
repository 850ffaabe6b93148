package no.calvadex.mobile.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and dismisses dialog fragments by tag. The dialogs passed in call back into the screen
 * that created them.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static void showDialog(FragmentManager fragmentManager, String tag, DialogFragment dialog) {
        dialog.show(fragmentManager, tag);
    }

    /** Same as {@link #showDialog}. */
    public static void show(FragmentManager fragmentManager, String tag, DialogFragment dialog) {
        showDialog(fragmentManager, tag, dialog);
    }

    /** Dismisses the dialog shown under tag, if there is one. */
    public static void dismissDialog(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
