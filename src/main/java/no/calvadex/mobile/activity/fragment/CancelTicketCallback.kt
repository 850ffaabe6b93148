/*
 * Reacts to the server call that cancels a pickup code. It shows progress on the cancel row while
 * the call runs, and it reports failures through the fragment's dialog controller, offline panel
 * or system-exception handler. A successful result does nothing here.
 */
package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.error.ServiceError
import no.calvadex.mobile.model.PickupCodeResponse
import no.calvadex.mobile.network.request.callback.CacheCallback
import no.calvadex.mobile.view.module.ClickableRow

internal class CancelTicketCallback(val context: Context, val row: ClickableRow, val fragment: ViewPickupCodeFragment) : CacheCallback<PickupCodeResponse>(context) {
    override fun onSuccess(data: PickupCodeResponse) {
    }

    override fun onStart() {
        row.setInProgress(true)
    }

    override fun onFinish() {
        row.setInProgress(false)
    }

    override fun onError(e: ServiceError) {
        //Dont show error dialog if error is of following types ..
        if (e is AppServerException) {
            // These server error codes end the handling silently, so the user sees no error
            // dialog. Any other AppServerException code, and any other kind of ServiceError, falls
            // through to the dialog.
            if (e.code in arrayOf(978, 986, 1978, 982, 983)) return
        }

        // 3037 is the same request code that the cancel confirmation dialog uses in
        // ViewPickupCodeFragment.
        fragment.mDialogController.showErrorDialog(e, 3037)
    }

    override fun onOffline() {
        // The offline panel is anchored to the cancel row and carries request code 3037, the code
        // that onActivityResult maps to onCancelConfirmed.
        fragment.mOfflinePanelController.showOfflinePanel(row, 3037, null)
    }

    override fun onSystemException(systemException: AppServerException) {
        fragment.handleSystemException(systemException)
    }
}
