package no.calvadex.mobile.controller.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import no.calvadex.mobile.activity.fragment.PaymentInputFragment;
import no.calvadex.mobile.model.DeviceStore;
import no.calvadex.mobile.model.PaymentReference;
import no.calvadex.mobile.model.paymenttype.PaymentMethod;
import no.calvadex.mobile.util.AppConfig;

/**
 * Saves a new payment method: opens the payment page for the chosen method, which reports back
 * to the fragment's onActivityResult under 4073 with the new reference as "returnPackage".
 * isSaving tells of a save running in the background; here the page itself saves, so it stays
 * false (a true value would keep the list hidden after the page is cancelled).
 */
public class PaymentController {
    private final Fragment fragment;
    private final DialogController dialogController;
    private final OfflineSnackbarController snackbarController;
    public boolean isSaving;

    public PaymentController(Fragment fragment, DialogController dialogController,
                             OfflineSnackbarController snackbarController, DeviceStore deviceStore) {
        this.fragment = fragment;
        this.dialogController = dialogController;
        this.snackbarController = snackbarController;
    }

    public PaymentController(Fragment fragment, DialogController dialogController,
                             OfflineSnackbarController snackbarController, FragmentSnackbar fragmentSnackbar) {
        this.fragment = fragment;
        this.dialogController = dialogController;
        this.snackbarController = snackbarController;
    }

    public void selectPaymentMethod(PaymentMethod method) {
        String url = AppConfig.getServerUrl(fragment.requireContext()) + "payment/agreement?method=" + method.name;
        Bundle reference = new PaymentReference(method.name, method.id, null, 0).toBundle();
        fragment.startActivityForResult(
                PaymentInputFragment.createActivityIntent(fragment.requireContext(), url, true, reference), 4073);
    }
}
