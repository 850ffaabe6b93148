package no.calvadex.mobile.server.request.callback;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentSnackbar;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.error.ErrorInfo;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;

/**
 * Callback of a server request made from a screen with an offline snackbar: a spinner with the
 * given text shows while it runs, the result goes to {@link #onSuccess}, errors open the error
 * dialog (unless their code is in {@link #suppressedErrors}) and a missing network shows the
 * offline snackbar, both answering with the request code.
 */
public abstract class ServerRequest {

    /** Server error codes that show no dialog. */
    public final Map<Integer, Boolean> suppressedErrors = new HashMap<>();
    protected final OfflineSnackbarController snackbarController;
    protected final DialogController dialogController;
    protected final FragmentSnackbar fragmentSnackbar;
    protected final int spinnerTextRes;
    protected final int requestCode;
    protected final Bundle returnPackage;

    public ServerRequest(OfflineSnackbarController snackbarController, DialogController dialogController,
                         FragmentSnackbar fragmentSnackbar, int spinnerTextRes, int requestCode, Bundle returnPackage) {
        this.snackbarController = snackbarController;
        this.dialogController = dialogController;
        this.fragmentSnackbar = fragmentSnackbar;
        this.spinnerTextRes = spinnerTextRes;
        this.requestCode = requestCode;
        this.returnPackage = returnPackage;
    }

    public abstract <T> void onSuccess(T data);

    public void onStart() {
        if (spinnerTextRes != 0) {
            snackbarController.showSpinner(spinnerTextRes, null);
        }
    }

    public void onFinish() {
        if (spinnerTextRes != 0) {
            snackbarController.hideSpinner();
        }
    }

    public void onError(ServiceError error) {
        int code = error instanceof ServerException ? ((ServerException) error).code
                : error instanceof ErrorInfo ? ((ErrorInfo) error).code : 0;
        if (suppressedErrors.containsKey(code)) {
            return;
        }
        dialogController.showError(error, requestCode);
    }

    public void onOffline() {
        fragmentSnackbar.show(snackbarController.createSnackbar(requestCode, returnPackage));
    }
}
