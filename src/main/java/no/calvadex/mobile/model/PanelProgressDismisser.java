package no.calvadex.mobile.model;

import no.calvadex.mobile.controller.fragment.OfflinePanelController;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.view.module.ClickableRow;

/**
 * Keeps track of the one settings row showing a load in progress, so that leaving the row's work
 * (opening another screen, an error) takes the progress indicator off again.
 */
public class PanelProgressDismisser {
    private ClickableRow row;

    /** Made with the screen's offline controllers, which share it; it needs nothing from them. */
    public PanelProgressDismisser(OfflinePanelController offlinePanelController,
            OfflineSnackbarController offlineSnackbarController) {
    }

    /** Shows progress on the row, taking it off the row shown before. */
    public void showProgress(ClickableRow row) {
        dismissProgress();
        this.row = row;
        row.setInProgress(true);
    }

    /** Takes the progress indicator off the row that shows it, if any. */
    public void dismissProgress() {
        if (row != null) {
            row.setInProgress(false);
            row = null;
        }
    }
}
