/*
 * Shows one pickup-code purchase as a selectable summary row, with the inflated content held by an
 * inner root layout. Click and long-click listeners, the stored purchase and the check styling all
 * go through that root, which is found through a per-panel view cache. The purchase is kept in a
 * field and also as a Bundle in the root's tag, so it can be rebuilt from the tag when the field
 * is empty. setBanners and setChecked only restyle existing children and can be called in any
 * order after construction.
 */
package no.calvadex.mobile.view.module

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import no.calvadex.mobile.R
import no.calvadex.mobile.model.PurchaseSelectable
import no.calvadex.mobile.model.status.BannerStyle
import no.calvadex.mobile.model.status.PurchaseStatus
import no.calvadex.mobile.model.room.PickupCodePurchase

class PickupCodeSummaryPanel(context: Context, attrs: AttributeSet?):
    LinearLayout(context, attrs), PurchaseSelectable {
    /**
     * Sends the listener to the inflated root instead of this LinearLayout, so taps on the row's
     * content reach it; long clicks below work the same way.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        (findCachedView(R.id.pickup_code_summary_root) as ConstraintLayout)
            .setOnClickListener(listener)
    }

    override fun setOnLongClickListener(listener: OnLongClickListener?) {
        (findCachedView(R.id.pickup_code_summary_root) as ConstraintLayout)
            .setOnLongClickListener(listener)
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.pickup_code_summary_panel, this, true)
    }

    override val viewInstance: PickupCodeSummaryPanel get() = this
    /**
     * When the field is null but the root's tag holds a Bundle, each read builds a new
     * PickupCodePurchase from that Bundle and does not store it; setting null also clears the tag.
     */
    override var purchase: PickupCodePurchase? = null
        get() = if (field == null && bundle != null) PickupCodePurchase(bundle!!) else field
        set(value) {
            field = value
            bundle = value?.toBundle()
        }
    /**
     * Backed by the root view's tag, so any other tag on that view is overwritten, and a tag that
     * is not a Bundle reads as null.
     */
    var bundle: Bundle?
        get() = (findCachedView(R.id.pickup_code_summary_root) as ConstraintLayout).getTag() as? Bundle
        set(value) = (findCachedView(R.id.pickup_code_summary_root) as ConstraintLayout).setTag(value)

    fun setBanners(ticket: PickupCodePurchase) {
        // Only UNUSED gets the UNUSED style; every other status, cancelled included, colours the
        // banner as INVALID.
        val style = when(ticket.status) {
            PurchaseStatus.UNUSED -> BannerStyle.UNUSED
            else -> BannerStyle.INVALID
        }

        (findCachedView(R.id.banner)!!.background as? GradientDrawable?)?.setColor(
            this.context.getColor(style.colorRes))
    }
    /**
     * CHECKED and UNCHECKED show the matching circle icon and HIDDEN removes the icon from layout;
     * the root uses the selected background only for CHECKED.
     */
    override fun setChecked(checkState: PurchaseSelectable.CheckState) {
        when (checkState) {
            PurchaseSelectable.CheckState.CHECKED -> {
                (findCachedView(R.id.ic_checked_img) as ImageView).setImageDrawable(
                    context.getDrawable(R.drawable.ic_circle_checked)
                )
                (findCachedView(R.id.ic_checked_img) as ImageView).setVisibility(View.VISIBLE)
            }
            PurchaseSelectable.CheckState.UNCHECKED -> {
                (findCachedView(R.id.ic_checked_img) as ImageView).setImageDrawable(
                    context.getDrawable(R.drawable.ic_circle_unchecked)
                )
                (findCachedView(R.id.ic_checked_img) as ImageView).setVisibility(View.VISIBLE)
            }
            PurchaseSelectable.CheckState.HIDDEN -> {
                (findCachedView(R.id.ic_checked_img) as ImageView).setVisibility(View.GONE)
            }
            else -> {

            }
        }

        (findCachedView(R.id.pickup_code_summary_root) as ConstraintLayout)
            .setBackgroundResource(
                if (checkState == PurchaseSelectable.CheckState.CHECKED) R.drawable.panel_item_selector_selected else R.drawable.panel_item_selector
            )
    }

    companion object {
        /**
         * Finds the PickupCodeSummaryPanel that is the direct parent of the given view.
         * @param view A view whose parent may be a PickupCodeSummaryPanel.
         * @return The view's parent if it is a PickupCodeSummaryPanel, otherwise null.
         */
        fun findPanel(view: View?): PickupCodeSummaryPanel? {
            return view?.parent as? PickupCodeSummaryPanel?
        }
    }

    /**
     * Looks up a child once and keeps it; a missing id returns null from the whole function
     * without storing anything, so later calls search again.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache.getOrPut(resId) {
            findViewById(resId) ?: return null
        }
    }
}
