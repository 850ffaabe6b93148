package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.controller.fragment.DialogController
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController
import no.calvadex.mobile.error.ServiceError
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.network.request.callback.CacheCallback
import no.calvadex.mobile.repository.purchase.PurchaseDetails

/**
 * "Buy again" on the pickup-code screen: with the new purchase prepared, opens its confirmation.
 */
internal class RepeatPurchaseCallback(
    context: Context,
    private val fragment: ViewPickupCodeFragment,
    private val dialogController: DialogController,
    private val snackbarController: OfflineSnackbarController
) : CacheCallback<PurchaseDetails>(context) {

    override fun onSuccess(data: PurchaseDetails) {
        fragment.startActivity(ConfirmPurchaseFragment.createActivityIntent(requestContext(), data))
    }

    override fun onError(e: ServiceError) {
        dialogController.showErrorDialog(e, 0)
    }

    override fun onOffline() {
        fragment.fragmentSnackbar.show(snackbarController.createSnackbar(0, null))
    }

    override fun onSystemException(systemException: AppServerException) {
        fragment.handleSystemException(systemException)
    }
}
