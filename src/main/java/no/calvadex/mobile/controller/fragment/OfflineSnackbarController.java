package no.calvadex.mobile.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import no.calvadex.mobile.R;

/**
 * Offline notices and progress as snackbars on the fragment's view. The offline snackbar's retry
 * reports RESULT_OK to the fragment's onActivityResult under the given request code.
 */
public class OfflineSnackbarController {
    private final Fragment fragment;
    private Snackbar spinner;

    public OfflineSnackbarController(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The "no network" snackbar; retry delivers returnPackage as the result's extras. */
    public Snackbar createSnackbar(final int requestCode, final Bundle returnPackage) {
        View view = fragment.getView();
        if (view == null) {
            return null;
        }
        return Snackbar.make(view, R.string.no_network, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, v -> {
                    Intent data = new Intent();
                    if (returnPackage != null) {
                        data.putExtras(returnPackage);
                    }
                    fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
                });
    }

    public void showSpinner(int textRes, Bundle returnPackage) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        hideSpinner();
        spinner = Snackbar.make(view, textRes, Snackbar.LENGTH_INDEFINITE);
        spinner.show();
    }

    public void hideSpinner() {
        if (spinner != null) {
            spinner.dismiss();
            spinner = null;
        }
    }
}
