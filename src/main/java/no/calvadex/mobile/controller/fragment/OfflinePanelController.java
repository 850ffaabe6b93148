/*
 * Shows an indefinite "no network" snackbar with a retry action, anchored to the given panel or
 * else the fragment's root view, and keeps that one notice so a new call or hideOfflinePanel
 * dismisses it.
 */
package no.calvadex.mobile.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import no.calvadex.mobile.R;

/**
 * Tells the user that a panel could not load because the device is offline; retry reports
 * RESULT_OK to the fragment's onActivityResult under the given request code.
 */
public class OfflinePanelController {
    private final Fragment fragment;
    private Snackbar notice;

    public OfflinePanelController(Fragment fragment) {
        this.fragment = fragment;
    }

    public void showOfflinePanel(View panel, final int requestCode, final Bundle returnPackage) {
        // With no panel and no fragment view there is nothing to anchor to, so nothing is shown.
        View anchor = panel != null ? panel : fragment.getView();
        if (anchor == null) {
            return;
        }
        hideOfflinePanel();
        notice = Snackbar.make(anchor, R.string.no_network, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, v -> {
                    Intent data = new Intent();
                    if (returnPackage != null) {
                        data.putExtras(returnPackage);
                    }
                    fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
                });
        notice.show();
    }

    public void hideOfflinePanel() {
        if (notice != null) {
            notice.dismiss();
            notice = null;
        }
    }
}
