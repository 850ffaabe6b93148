/*
 * Renders the details block of one purchase, either a ticket or a pickup code, and lets the user
 * expand or collapse it with a toggle button. setup must run first to hand over the container for
 * transitions, the scroll view, the activity and the receipt callback; populate does nothing until
 * all four are set. populate fills the text rows, hides rows whose text is blank, and applies the
 * expanded flag read from DetailsPrefs. Toggle clicks go to onDetailsToggle in the companion,
 * which flips and stores that flag, animates the group, scrolls after short delays and logs
 * analytics events.
 */
package no.calvadex.mobile.view.module

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.util.Locale
import kotlin.math.max
import no.calvadex.mobile.R
import no.calvadex.mobile.storage.user.AnalyticsConsent
import no.calvadex.mobile.data.preferences.DetailsPrefs
import no.calvadex.mobile.analytics.AnalyticsEvents
import no.calvadex.mobile.util.analytics.AnalyticsLog
import no.calvadex.mobile.util.DateDefaults
import no.calvadex.mobile.util.DrawableUtils
import no.calvadex.mobile.util.LinkTextHelper
import no.calvadex.mobile.util.Logger
import no.calvadex.mobile.util.ScrollTarget
import no.calvadex.mobile.util.transition.ViewTransitionUtils
import no.calvadex.mobile.model.validity.ValidityState
import no.calvadex.mobile.model.status.PurchaseStatus
import no.calvadex.mobile.model.room.PickupCodePurchase
import no.calvadex.mobile.model.room.Purchase
import no.calvadex.mobile.model.room.Ticket
import no.calvadex.mobile.view.ScrollViewExt
import org.json.JSONObject

class PurchaseDetailsView : LinearLayout {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * ViewGroup passed to ViewTransitionUtils when the details group is shown or hidden.
     */
    private var container: ViewGroup? = null
    private var scrollView: ScrollViewExt? = null
    private var activity: FragmentActivity? = null
    private var onReceiptClick: (() -> Unit)? = null

    /**
     * Resolved once in the constructor and read by the companion through getDetailsGroup,
     * ensureDetailsVisible and the toggle code.
     */
    private val detailsGroup: LinearLayout

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {

        // Attaches the layout to this view, so the returned view is this and details_grp is found
        // among its children.
        val view = LayoutInflater.from(context).inflate(R.layout.purchase_details_view, this, true)
        orientation = VERTICAL

        detailsGroup = view.findViewById(R.id.details_grp)
    }

    /**
     * Stores the four values that populate and the toggle code read; call it before populate, or
     * populate leaves every child untouched.
     */
    fun setup(
        onReceiptClick: () -> Unit,
        contentLayout: ViewGroup,
        scrollView: ScrollViewExt,
        act: FragmentActivity
    ) {
        container = contentLayout
        this.scrollView = scrollView
        this.activity = act
        this.onReceiptClick = onReceiptClick
    }

    fun populate(purchase: Purchase, now: Long) {

        // The nested lets make the whole body a no-op while any setup value is still null.
        container?.let { container ->
            scrollView?.let { scrollView ->
                activity?.let { activity ->
                    onReceiptClick?.let { onReceiptClick ->
                        val detailsView = this@PurchaseDetailsView
                        // The click listener is replaced on each populate, so it captures the
                        // latest purchase for the analytics events in onDetailsToggle.
                        findCachedView(R.id.show_details_btn)!!.let {
                            val detailsBtn = it as Button

                            detailsBtn.setCompoundDrawablesWithIntrinsicBounds(
                                null, null, DrawableUtils.getDrawable(R.drawable.ic_expand_more, detailsBtn.context), null
                            )
                            detailsBtn.setOnClickListener {
                                onDetailsToggle(detailsBtn, detailsView, purchase, it)
                            }

                            // find length of longest button text
                            val original = detailsBtn.text

                            // Measures the button with each label in turn and then restores the
                            // text, so the fixed width fits the longer label and the button does
                            // not resize when its label toggles; for example, measured widths of
                            // 180 and 210 give a width of 210.
                            detailsBtn.text = activity.getString(R.string.show_details)
                            val showWidth = LinkTextHelper.measureWidth(detailsBtn, activity)

                            detailsBtn.text = activity.getString(R.string.hide_details)
                            val hideWidth = LinkTextHelper.measureWidth(detailsBtn, activity)

                            detailsBtn.text = original
                            detailsBtn.width = max(showWidth, hideWidth)

                            if (purchase is Ticket) {
                                val ticket = purchase

                                // set the title of the ticket
                                (findCachedView(R.id.product_name) as TextView).text = ticket.productName()

                                // Computed once from the now argument and used by both date rows
                                // below.
                                val validity = ticket.validityState(now)

                                (findCachedView(R.id.valid_info_txt) as TextView).let {

                                    // Dates
                                    val expires: String? =
                                        when (validity) {
                                            ValidityState.VALID -> {
                                                // A valid ticket with no end (validTo of 0) shows
                                                // when it takes effect, including the time;
                                                // otherwise it shows only the expiry day. Every
                                                // other validity state gives an empty string, which
                                                // hides the row.
                                                if (ticket.validTo() == 0L) activity.getString(
                                                    R.string.validates_cap_colon,
                                                    DateDefaults.formatDate(
                                                        ticket.validFrom(),
                                                        dateOnly = false
                                                    )
                                                ) else activity.getString(
                                                    R.string.expires_cap_colon,
                                                    DateDefaults.formatDate(
                                                        ticket.validTo(),
                                                        dateOnly = true
                                                    )
                                                )
                                            }
                                            else -> ""
                                        }
                                    it.text = expires
                                    it.visibility = if (it.text.isBlank()) View.GONE else View.VISIBLE
                                }


                                (findCachedView(R.id.purchased_time_txt) as TextView).let {
                                    // Shows the start time only for a valid fixed-duration ticket
                                    // that has an end; a ticket that is not fixed duration but has
                                    // an end shows its purchase time instead. For a valid ticket
                                    // with validTo of 0 neither branch applies, so this row is
                                    // empty and hidden while valid_info_txt above shows the start.
                                    val time =
                                        if (validity == ValidityState.VALID && ticket.product.variant.isFixedDuration() && ticket.validTo() != 0L) {
                                            activity.getString(
                                                R.string.validates_cap_colon, DateDefaults.formatDate(
                                                    ticket.validFrom(),
                                                    dateOnly = false
                                                )
                                            )
                                        } else {

                                            if (!ticket.product.variant.isFixedDuration() && ticket.validTo() != 0L)
                                                activity.getString(
                                                    R.string.purchased_cap_color,
                                                    DateDefaults.formatDate(
                                                        ticket.purchaseTime(),
                                                        dateOnly = false
                                                    )
                                                ) else ""

                                        }

                                    it.text = time
                                    it.visibility = if (it.text.isBlank()) View.GONE else View.VISIBLE
                                }

                            }

                            // This is not an else of the Ticket check, so a purchase that is
                            // neither type skips both blocks and only gets the shared rows below.
                            if (purchase is PickupCodePurchase) {
                                val pickupCode = purchase
                                (findCachedView(R.id.product_name) as TextView).visibility = View.GONE

                                (findCachedView(R.id.valid_info_txt) as TextView).let {

                                    // The row is shown only for cancelled pickup codes and uses
                                    // the purchase time as the cancel date; for other statuses its
                                    // old text stays but is hidden.
                                    val isCancelled = pickupCode.status == PurchaseStatus.CANCELLED
                                    it.visibility = if (isCancelled) View.VISIBLE else View.GONE
                                    if (isCancelled) {

                                        // Dates
                                        it.text = activity.getString(R.string.cancelled_cap_colon) + " " +
                                                DateDefaults.formatDate(pickupCode.purchaseTime(), false)
                                    }
                                }


                                (findCachedView(R.id.purchased_time_txt) as TextView).let {
                                    it.text = activity.getString(
                                        R.string.purchased_cap_color, DateDefaults.formatDate(
                                            pickupCode.purchaseTime(),
                                            dateOnly = false
                                        )
                                    )

                                }
                            }

                            (findCachedView(R.id.price_txt) as TextView).let {
                                // A blank price hides its row, and the payment row below follows
                                // the same rule.
                                it.text = purchase.price()
                                it.visibility = if (it.text.isBlank()) View.GONE else View.VISIBLE
                            }

                            (findCachedView(R.id.payment_txt) as TextView).let {
                                it.text = purchase.paymentMethod()
                                it.visibility = if (it.text.isBlank()) View.GONE else View.VISIBLE
                            }

                            (findCachedView(R.id.order_id_txt) as TextView).text = activity.getString(R.string.order_id, purchase.orderId())

                            (findCachedView(R.id.receipt_btn) as Button).let {
                                // Hidden when there is no receipt; a click calls the
                                // onReceiptClick callback given to setup, through
                                // onReceiptClicked.
                                it.visibility = if (purchase.hasReceipt()) View.VISIBLE else View.GONE
                                it.setOnClickListener { onReceiptClicked(detailsView, it) }
                            }

                            // The flag returned by DetailsPrefs, not the group's current
                            // visibility, decides what is shown; updateToggleButton then makes the
                            // label and icon match it.
                            context?.let { DetailsPrefs.isExpanded(it) }?.let { isExpanded ->

                                (findCachedView(R.id.details_grp) as LinearLayout).visibility =
                                    if (isExpanded) View.VISIBLE else View.GONE

                                updateToggleButton(isExpanded)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Lets the companion functions reach the private group field.
         */
        fun getDetailsGroup(view: PurchaseDetailsView) = view.detailsGroup

        /**
         * Passes the current time as now, so ticket validity is worked out for this moment.
         */
        fun bindPurchase(view: PurchaseDetailsView, purchase: Purchase) =
            view.populate(purchase, System.currentTimeMillis())

        private fun onDetailsToggle(
            button: Button,
            detailsView: PurchaseDetailsView,
            purchase: Purchase,
            v: View
        ) {
            // Flips the flag read from DetailsPrefs rather than the view's visibility, and updates
            // the label and icon at once, before any animation runs.
            val isExpanded = DetailsPrefs.isExpanded(button.context)
            val newState = !isExpanded
            detailsView.updateToggleButton(newState)

            // Expanding shows the group inside a transition, then after 250 ms scrolls only if the
            // group is not already visible; Handler() posts on the looper of the thread that
            // delivered the click.
            if (newState) {
                detailsView.container?.let {
                    ViewTransitionUtils.runWithTransition(it) {
                        getDetailsGroup(detailsView).visibility = View.VISIBLE
                    }
                }

                // Scroll to the details once they have had time to expand
                Handler().postDelayed({
                    ensureDetailsVisible(detailsView)
                }, 250)
                
            } else {
                // Keep the bottom of the button in the same place on the screen
                val position = LinkTextHelper.ScrollPosition(
                    detailsView.activity,
                    ScrollTarget(
                        detailsView.scrollView as ScrollViewExt
                    ),
                    button
                )
                // Scrolls to the target minus the button's height as ScrollPosition reports it;
                // for example, target 900, top 400 and bottom 460 give 840. The group is hidden
                // 200 ms later, once the scroll has run.
                detailsView.scrollView?.let {
                    it.smoothScrollTo(0, position.target - (position.bottom - position.top))
                }

                // Hide the content after the scroll has had time to finish
                Handler().postDelayed({
                    hideDetailsGroup(detailsView)
                }, 200)
            }
            // Saved right away, so a second tap before the delayed steps run flips back from the
            // new value.
            DetailsPrefs.setExpanded(newState, button.context)

            // Analytics event
            if (AnalyticsConsent.isEnabled(button.context)) {
                // Both events are sent only when AnalyticsConsent is enabled; this one fires on
                // every toggle with the action and the product ids.
                val bundle = Bundle()
                bundle.putString("action", if (newState) "show" else "hide")
                bundle.putString("product_template_name", purchase.productTemplate().name())
                bundle.putInt("product_template_id", purchase.productTemplate().id)
                bundle.putInt("product_id", purchase.productId())
                AnalyticsEvents.Analytics.logEvent(button.context, "ticket_details_btn", bundle)
            }

            // The second event fires only on expand. Lowercasing with Locale.ENGLISH keeps the
            // state name independent of the device locale, and any exception while building or
            // sending the event is logged instead of thrown.
            if (newState) {
                try {
                    // Amplitude event
                    if (AnalyticsConsent.isEnabled(button.context)) {

                        // Tickets report their validity at this moment, pickup codes report their
                        // status, and any other purchase reports unknown.
                        val ticketState = when (purchase) {
                            is Ticket -> purchase.validityState(System.currentTimeMillis()).name.lowercase(
                                Locale.ENGLISH
                            )
                            is PickupCodePurchase -> {
                                purchase.status.name.lowercase(
                                    Locale.ENGLISH
                                )
                            }
                            else -> "unknown"
                        }

                        AnalyticsLog.log("Ticket: viewed details", JSONObject().apply {
                            put("ticketType", purchase.productTemplate().name())
                            put("ticketState", ticketState)
                        })
                    }
                } catch (e: Exception) {
                    Logger.error(
                        AnalyticsLog.tag,
                        "Ticket: viewed details Amplitude event failed with: ",
                        e
                    )
                }
            }
        }

        /**
         * Runs from the delayed post and scrolls to the group only when LinkTextHelper reports
         * that it is not visible within the scroll view.
         */
        private fun ensureDetailsVisible(detailsView: PurchaseDetailsView) {
            if (!LinkTextHelper.isViewVisible(
                    detailsView.activity,
                    ScrollTarget(detailsView.scrollView),
                    detailsView.detailsGroup
                )
            ) {
                LinkTextHelper.scrollToView(
                    detailsView.activity,
                    detailsView.scrollView,
                    detailsView.detailsGroup
                )
            }
        }

        /**
         * Delayed collapse step that uses the same container transition as expanding.
         */
        private fun hideDetailsGroup(detailsView: PurchaseDetailsView) {
            detailsView.container?.let {
                ViewTransitionUtils.runWithTransition(it) {
                    getDetailsGroup(detailsView).visibility = View.GONE
                }
            }
        }

        private fun onReceiptClicked(detailsView: PurchaseDetailsView, v: View) {

            detailsView.onReceiptClick?.let {
                it()
            }
        }
    }

    /**
     * Sets the label and arrow icon from the flag: expanded shows hide_details with
     * ic_expand_less, and collapsed shows show_details with ic_expand_more.
     */
    private fun updateToggleButton(isExpanded: Boolean) {
        (findCachedView(R.id.show_details_btn) as Button).let {
            it.setText(if (isExpanded) R.string.hide_details else R.string.show_details)

            it.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                DrawableUtils.getDrawable(
                    if (isExpanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more,
                    context
                ),
                null
            )
        }
    }

    /**
     * Caches each found child by id; a missing id returns null straight from the function and is
     * not stored, so it is searched again next time.
     */
    private fun findCachedView(resId: Int): View? {
        return viewCache.getOrPut(resId) {
            findViewById(resId) ?: return null
        }
    }

}
