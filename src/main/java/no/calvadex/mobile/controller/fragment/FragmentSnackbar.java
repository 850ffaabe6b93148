package no.calvadex.mobile.controller.fragment;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows one snackbar at a time for a fragment; a new one replaces the one on screen.
 */
public class FragmentSnackbar {
    private final Fragment fragment;
    private Snackbar current;

    public FragmentSnackbar(Fragment fragment) {
        this.fragment = fragment;
    }

    public void show(Snackbar snackbar) {
        if (snackbar == null || fragment.getView() == null) {
            return;
        }
        if (current != null) {
            current.dismiss();
        }
        current = snackbar;
        snackbar.show();
    }
}
