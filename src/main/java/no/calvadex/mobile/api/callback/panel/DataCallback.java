/*
 * Ties a server request's progress to a settings row: the row shows progress from onStart until
 * onFinish, while the snackbars, dialogs, request code and returned bundle are handled by
 * ServerRequest.
 */
package no.calvadex.mobile.api.callback.panel;

import android.os.Bundle;

import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentSnackbar;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.server.request.callback.ServerRequest;
import no.calvadex.mobile.view.module.ClickableRow;

/**
 * A {@link ServerRequest} whose progress shows on a settings row instead of a spinner.
 */
public abstract class DataCallback extends ServerRequest {

    /**
     * The row whose progress state follows the request; onStart and onFinish use it without a null
     * check, so it must be non-null.
     */
    protected final ClickableRow panel;

    public DataCallback(OfflineSnackbarController snackbarController, DialogController dialogController,
                        FragmentSnackbar fragmentSnackbar, ClickableRow panel, int requestCode, Bundle returnPackage) {
        super(snackbarController, dialogController, fragmentSnackbar, 0, requestCode, returnPackage);
        this.panel = panel;
    }

    @Override
    public void onStart() {
        panel.setInProgress(true);
    }

    @Override
    public void onFinish() {
        panel.setInProgress(false);
    }
}
