/*
 * Holds the collaborators that the settings screen's error handling uses: the fragment, its
 * error-text reader, the dialog controller, the offline panel notice and the progress dismisser,
 * each fixed at construction.
 */
package no.calvadex.mobile.controller.fragment.settings;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.OfflinePanelController;
import no.calvadex.mobile.error.reader.ErrorMessageReader;
import no.calvadex.mobile.model.PanelProgressDismisser;

/**
 * Error handling of the settings screen: its rows' errors go through the shared dialog and
 * offline-panel controllers.
 */
public class ErrorController {
    /**
     * Package-private so the settings classes in this package can reach these fields directly.
     */
    final Fragment fragment;
    final ErrorMessageReader errorMessageReader;
    final DialogController dialogController;
    final OfflinePanelController offlinePanelController;
    final PanelProgressDismisser progressDismisser;

    /**
     * Nothing is checked or copied here; each argument is stored as given.
     */
    public ErrorController(Fragment fragment, ErrorMessageReader errorMessageReader, DialogController dialogController,
                           OfflinePanelController offlinePanelController, PanelProgressDismisser progressDismisser) {
        this.fragment = fragment;
        this.errorMessageReader = errorMessageReader;
        this.dialogController = dialogController;
        this.offlinePanelController = offlinePanelController;
        this.progressDismisser = progressDismisser;
    }
}
