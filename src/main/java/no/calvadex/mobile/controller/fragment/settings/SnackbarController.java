/*
 * Holds the collaborators that the settings screen's snackbars use: the FragmentSnackbar that
 * keeps one snackbar on screen, the offline snackbar controller, the dialog controller and the
 * progress dismisser, all set once at construction.
 */
package no.calvadex.mobile.controller.fragment.settings;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentSnackbar;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.model.PanelProgressDismisser;

/**
 * Snackbars of the settings screen, shown through the shared fragment snackbar.
 */
public class SnackbarController {
    /**
     * Package-private, so the other settings classes in this package share these same instances.
     */
    final Fragment fragment;
    final DialogController dialogController;
    final OfflineSnackbarController snackbarController;
    final FragmentSnackbar fragmentSnackbar;
    final PanelProgressDismisser progressDismisser;

    public SnackbarController(Fragment fragment, DialogController dialogController, OfflineSnackbarController snackbarController,
                              FragmentSnackbar fragmentSnackbar, PanelProgressDismisser progressDismisser) {
        this.fragment = fragment;
        this.dialogController = dialogController;
        this.snackbarController = snackbarController;
        this.fragmentSnackbar = fragmentSnackbar;
        this.progressDismisser = progressDismisser;
    }
}
