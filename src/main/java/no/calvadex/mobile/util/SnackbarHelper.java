package no.calvadex.mobile.util;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages at the bottom of a fragment's screen.
 */
public final class SnackbarHelper {

    private SnackbarHelper() {
    }

    public static void show(int stringRes, Fragment fragment) {
        if (fragment.getView() != null) {
            Snackbar.make(fragment.getView(), stringRes, Snackbar.LENGTH_SHORT).show();
        }
    }
}
