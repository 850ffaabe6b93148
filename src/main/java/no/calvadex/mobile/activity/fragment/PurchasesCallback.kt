/*
 * A cache callback that, on success, takes the first purchase in the returned list as the
 * pickup-code screen's purchase and redraws the screen. System exceptions go to the screen's own
 * handler.
 */
package no.calvadex.mobile.activity.fragment

import android.content.Context
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.network.request.callback.CacheCallback
import no.calvadex.mobile.viewmodel.PurchasesViewModel

/**
 * The stored pickup-code purchase was read again: the pickup-code screen shows its latest state.
 */
internal class PurchasesCallback(context: Context, private val fragment: ViewPickupCodeFragment) :
    CacheCallback<PurchasesViewModel.Purchases>(context) {

    override fun onSuccess(data: PurchasesViewModel.Purchases) {
        // An empty list leaves the purchase already shown unchanged instead of failing on index 0.
        if (data.list.isNotEmpty()) {
            fragment.purchase = data.list[0]
            fragment.redraw()
        }
    }

    override fun onSystemException(systemException: AppServerException) {
        fragment.handleSystemException(systemException)
    }
}
