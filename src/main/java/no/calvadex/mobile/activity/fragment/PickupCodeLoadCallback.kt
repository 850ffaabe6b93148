/*
 * Reacts to the request that fetches pickup-code statuses. It sets and clears the in-progress
 * state of the fragment's pickup code panel, which it looks up in the fragment's current view on
 * each callback. Errors go to the fragment's dialog controller under code 2011, and an offline
 * state shows the offline panel on that same panel.
 */
package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.R
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.error.ServiceError
import no.calvadex.mobile.model.PickupCodeResponse
import no.calvadex.mobile.network.request.callback.CacheCallback
import no.calvadex.mobile.view.module.CardContentPanel

internal class PickupCodeLoadCallback(val context: Context, val fragment: ViewPickupCodeFragment) : CacheCallback<PickupCodeResponse>(context) {
    override fun onSuccess(data: PickupCodeResponse) {
    }

    override fun onStart() {
        // requireView throws if the fragment has no view when the request starts.
        fragment.requireView().findViewById<CardContentPanel>(R.id.pickup_code_pnl).setInProgress(true)
    }

    override fun onFinish() {
        fragment.requireView().findViewById<CardContentPanel>(R.id.pickup_code_pnl)?.setInProgress(false)
    }

    override fun onError(e: ServiceError) {
        // 2011 is the request code that ViewPickupCodeFragment.onActivityResult maps back to
        // fetchPickupCodeStatuses.
        fragment.mDialogController.showErrorDialog(e, 2011)
    }

    override fun onOffline() {
        fragment.mOfflinePanelController.showOfflinePanel(fragment.requireView().findViewById<CardContentPanel>(R.id.pickup_code_pnl), 2011, null)
    }

    override fun onSystemException(systemException: AppServerException) {
        fragment.handleSystemException(systemException)
    }
}
