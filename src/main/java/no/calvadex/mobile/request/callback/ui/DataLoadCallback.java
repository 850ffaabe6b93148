package no.calvadex.mobile.request.callback.ui;

import android.content.Context;
import android.os.Bundle;

import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.network.request.callback.CacheCallback;

/**
 * A {@link CacheCallback} for a page that loads its content: the page's loading spinner (with
 * the given text) shows while the load runs, the data goes to {@link #onDataLoaded}, errors and
 * a missing network open the error dialog with the retry request code.
 */
public abstract class DataLoadCallback extends CacheCallback<Object> {

    protected final OfflinePageController offlinePageController;
    protected final DialogController dialogController;
    protected final int spinnerTextRes;
    protected final int requestCode;
    protected final Bundle returnPackage;

    public DataLoadCallback(OfflinePageController offlinePageController, DialogController dialogController,
                            int spinnerTextRes, int requestCode, Bundle returnPackage) {
        this(null, offlinePageController, dialogController, spinnerTextRes, requestCode, returnPackage);
    }

    /** With a context the runner checks the network and passes it to the request. */
    protected DataLoadCallback(Context context, OfflinePageController offlinePageController,
                               DialogController dialogController, int spinnerTextRes, int requestCode,
                               Bundle returnPackage) {
        super(context);
        this.offlinePageController = offlinePageController;
        this.dialogController = dialogController;
        this.spinnerTextRes = spinnerTextRes;
        this.requestCode = requestCode;
        this.returnPackage = returnPackage;
    }

    public abstract <T> void onDataLoaded(T data);

    public void onFinished() {
        offlinePageController.hideLoading();
    }

    @Override
    public void onStart() {
        offlinePageController.showLoading(spinnerTextRes);
    }

    @Override
    public final void onSuccess(Object data) {
        onDataLoaded(data);
    }

    @Override
    public void onError(ServiceError error) {
        dialogController.showError(error, requestCode);
    }

    @Override
    public void onOffline() {
        offlinePageController.showOfflinePage(requestCode, returnPackage);
    }

    @Override
    public final void onFinish() {
        onFinished();
    }
}
