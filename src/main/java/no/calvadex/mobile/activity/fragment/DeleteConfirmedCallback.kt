package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.controller.fragment.DialogController
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController
import no.calvadex.mobile.error.ServiceError
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.network.request.callback.CacheCallback

/**
 * The pickup code was deleted: the pickup-code screen closes.
 */
internal class DeleteConfirmedCallback(
    context: Context,
    private val fragment: ViewPickupCodeFragment,
    private val dialogController: DialogController,
    private val snackbarController: OfflineSnackbarController
) : CacheCallback<Int>(context) {

    override fun onSuccess(data: Int) {
        fragment.navigateUp()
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
