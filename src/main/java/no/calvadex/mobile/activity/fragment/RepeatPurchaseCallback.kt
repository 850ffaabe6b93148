/*
 * Relies on the shared pickup-code callback for errors, offline state and system exceptions, and
 * adds only success: the prepared purchase details open the purchase confirmation activity.
 */
package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.controller.fragment.DialogController
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController
import no.calvadex.mobile.repository.purchase.PurchaseDetails

/**
 * "Buy again" on the pickup-code screen: with the new purchase prepared, opens its confirmation.
 */
internal class RepeatPurchaseCallback(
    context: Context,
    fragment: ViewPickupCodeFragment,
    dialogController: DialogController,
    snackbarController: OfflineSnackbarController
) : PickupCodeScreenCallback<PurchaseDetails>(context, fragment, dialogController, snackbarController) {

    override fun onSuccess(data: PurchaseDetails) {
        // The intent is built with the callback's request context, and the fragment is used only
        // to start the activity.
        fragment.startActivity(ConfirmPurchaseFragment.createActivityIntent(requestContext(), data))
    }
}
