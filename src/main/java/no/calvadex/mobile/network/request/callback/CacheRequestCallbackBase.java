package no.calvadex.mobile.network.request.callback;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.error.ServiceError;

/**
 * A {@link CacheCallback} for a screen: errors open the error dialog and a missing network
 * shows the offline snackbar, both answering with the request code (and return bundle). The
 * result reaches {@link #onSuccess}, which by default hands it to {@link #onResponse} and that
 * to {@link #onCacheLoaded}; subclasses override the one they use.
 */
public abstract class CacheRequestCallbackBase<T> extends CacheCallback<T> {

    protected final Context context;
    protected final Fragment fragment;
    protected final DialogController dialogController;
    protected final OfflineSnackbarController snackbarController;
    protected final int requestCode;
    protected final Bundle returnPackage;

    public CacheRequestCallbackBase(Context context, Fragment fragment, DialogController dialogController,
                                    OfflineSnackbarController snackbarController) {
        this(context, fragment, dialogController, snackbarController, 0, null);
    }

    public CacheRequestCallbackBase(Context context, Fragment fragment, DialogController dialogController,
                                    OfflineSnackbarController snackbarController, int requestCode) {
        this(context, fragment, dialogController, snackbarController, requestCode, null);
    }

    public CacheRequestCallbackBase(Context context, Fragment fragment, DialogController dialogController,
                                    OfflineSnackbarController snackbarController, int requestCode, Bundle returnPackage) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.dialogController = dialogController;
        this.snackbarController = snackbarController;
        this.requestCode = requestCode;
        this.returnPackage = returnPackage;
    }

    @Override
    public void onSuccess(T data) {
        onResponse(data);
    }

    public void onResponse(T data) {
        onCacheLoaded(data);
    }

    public void onCacheLoaded(Object data) {
    }

    @Override
    public void onError(ServiceError e) {
        if (fragment.isAdded()) {
            dialogController.showError(e, requestCode);
        }
    }

    @Override
    public void onOffline() {
        Snackbar snackbar = fragment.isAdded() ? snackbarController.createSnackbar(requestCode, returnPackage) : null;
        if (snackbar != null) {
            snackbar.show();
        }
    }
}
