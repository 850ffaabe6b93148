package no.calvadex.mobile.async.task.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;

/**
 * A {@link DataLoadCallback} built for a fragment: runs with the fragment's context (for the
 * network check) and shows the page spinner with the given text.
 */
public abstract class SpinnerRequest extends DataLoadCallback {

    protected final Context context;
    protected final Fragment fragment;

    public SpinnerRequest(Context context, Fragment fragment, DialogController dialogController,
                          OfflinePageController offlinePageController, int requestCode, Bundle returnPackage,
                          int spinnerTextRes) {
        super(context, offlinePageController, dialogController, spinnerTextRes, requestCode, returnPackage);
        this.context = context;
        this.fragment = fragment;
    }
}
