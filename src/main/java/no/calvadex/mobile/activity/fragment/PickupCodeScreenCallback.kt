package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.controller.fragment.DialogController
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController
import no.calvadex.mobile.error.ServiceError
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.network.request.callback.CacheCallback

/**
 * A request from the pickup-code screen: errors show the error dialog, offline the offline
 * snackbar, system exceptions go to the screen; the subclass handles success.
 */
internal abstract class PickupCodeScreenCallback<T>(
    context: Context,
    protected val fragment: ViewPickupCodeFragment,
    private val dialogController: DialogController,
    private val snackbarController: OfflineSnackbarController
) : CacheCallback<T>(context) {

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
