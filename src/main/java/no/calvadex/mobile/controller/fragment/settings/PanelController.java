/*
 * Gathers the settings screen's shared controllers and keeps the "notifications disabled" card in
 * step with the system setting. On construction it registers a lifecycle observer on the fragment,
 * so every resume re-checks whether the app's notifications are enabled and shows or hides the
 * card to match.
 */
package no.calvadex.mobile.controller.fragment.settings;

import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import no.calvadex.mobile.R;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentSnackbar;
import no.calvadex.mobile.controller.fragment.OfflinePanelController;
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController;
import no.calvadex.mobile.controller.fragment.PaymentController;
import no.calvadex.mobile.model.PanelProgressDismisser;

/**
 * The rows of the settings screen with the controllers they share (payment, dialogs, offline
 * notices, progress).
 */
public class PanelController {
    /**
     * Package-private, so the settings classes in this package can reach these fields directly.
     */
    final Fragment fragment;
    final PaymentController paymentController;
    final DialogController dialogController;
    final OfflineSnackbarController snackbarController;
    final OfflinePanelController offlinePanelController;
    final FragmentSnackbar fragmentSnackbar;
    final PanelProgressDismisser progressDismisser;

    public PanelController(Fragment fragment, PaymentController paymentController, DialogController dialogController,
                           OfflineSnackbarController snackbarController, OfflinePanelController offlinePanelController,
                           FragmentSnackbar fragmentSnackbar, PanelProgressDismisser progressDismisser) {
        this.fragment = fragment;
        this.paymentController = paymentController;
        this.dialogController = dialogController;
        this.snackbarController = snackbarController;
        this.offlinePanelController = offlinePanelController;
        this.fragmentSnackbar = fragmentSnackbar;
        this.progressDismisser = progressDismisser;
        // Checking on every ON_RESUME catches a change the user made in the system settings while
        // the app was in the background.
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                showNotificationsDisabledPanel();
            }
        });
    }

    /** The "notifications are turned off" card shows only while the system setting is off. */
    private void showNotificationsDisabledPanel() {
        // A missing view or a missing card leaves nothing to update, for example on a fragment
        // without a view or a layout without the card.
        View panel = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.notification_disabled_pnl);
        if (panel != null) {
            // areNotificationsEnabled reflects the app-wide switch, so the card shows whenever the
            // user has turned all of the app's notifications off.
            panel.setVisibility(NotificationManagerCompat.from(fragment.requireContext()).areNotificationsEnabled()
                    ? View.GONE : View.VISIBLE);
        }
    }
}
