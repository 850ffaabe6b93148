package no.calvadex.mobile.model

import android.view.View
import no.calvadex.mobile.model.room.PickupCodePurchase

/**
 * A view in a purchase list that shows one purchase and can be marked for selection. It is a
 * Kotlin interface because its implementers override [viewInstance] and [purchase] as properties.
 */
interface PurchaseSelectable {
    /** The view itself. */
    val viewInstance: View

    /** The purchase shown, or null. */
    var purchase: PickupCodePurchase?

    fun setChecked(checkState: CheckState)

    /** The selection mark: checked, unchecked, or not shown (no selection going on). */
    enum class CheckState {
        CHECKED,
        UNCHECKED,
        HIDDEN
    }
}
