/*
 * Pickup-code screen callback for a delete request. Only success is overridden here: it ignores
 * the Int result and navigates the fragment up. Any other outcome follows
 * PickupCodeScreenCallback.
 */
package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.controller.fragment.DialogController
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController

/**
 * The pickup code was deleted: the pickup-code screen closes.
 */
internal class DeleteConfirmedCallback(
    context: Context,
    fragment: ViewPickupCodeFragment,
    dialogController: DialogController,
    snackbarController: OfflineSnackbarController
) : PickupCodeScreenCallback<Int>(context, fragment, dialogController, snackbarController) {

    override fun onSuccess(data: Int) {
        // The Int result is not read; any success leaves the screen.
        fragment.navigateUp()
    }
}
