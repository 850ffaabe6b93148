/*
 * Handles the result of sending a receipt by email for the shown pickup code. Error, offline and
 * request-code handling is left to CacheRequestCallbackBase, which gets request code 4007 and the
 * email bundle. This class only adds a confirmation snackbar on success and routes system
 * exceptions to the fragment.
 */
package no.calvadex.mobile.activity.fragment

import android.content.Context
import android.os.Bundle
import no.calvadex.mobile.R
import no.calvadex.mobile.controller.fragment.DialogController
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.network.request.callback.CacheRequestCallbackBase
import no.calvadex.mobile.util.Logger
import no.calvadex.mobile.util.SnackbarHelper

internal class SendReceiptCallback(
        val context: Context,
        val fragment: ViewPickupCodeFragment,
        dialog: DialogController,
        snackbar: OfflineSnackbarController,
        bundle: Bundle?
) : CacheRequestCallbackBase<Unit>(context, fragment, dialog, snackbar, 4007, bundle) {

    override fun onResponse(data: Unit) {
        val activity = fragment.activity
        // The snackbar is shown only while the fragment is still attached to an activity, because
        // the response can arrive after the user has left the screen.
        if (activity != null) {
            SnackbarHelper.show(R.string.receipt_sent_singular, fragment)
            Logger.debug(ViewPickupCodeFragment.TAG, "Receipt sent on email")
        }
    }

    override fun onSystemException(systemException: AppServerException) {
        fragment.handleSystemException(systemException)
    }
}
