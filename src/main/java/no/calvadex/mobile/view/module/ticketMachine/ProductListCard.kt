/*
 * Shows a vertical card of product option rows, each with a name, a subtext and a price, and
 * writes the chosen product into a shared PurchaseDetails. setProducts is the entry point. It
 * filters the offered products and rebuilds the rows only when the set of products has changed. It
 * then fills in prices when feature 3 is on and decides whether the card is visible. When rows are
 * rebuilt, the selection is restored by priority. Both a rebuild and a row click end by calling
 * onChange so the owner can read the updated PurchaseDetails.
 */
package no.calvadex.mobile.view.module.ticketMachine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import no.calvadex.mobile.R
import no.calvadex.mobile.model.cache.data.products.ProductTemplate
import no.calvadex.mobile.model.purchase.PurchasePrices
import no.calvadex.mobile.model.ticket.selection.EnteredRoute
import no.calvadex.mobile.model.purchase.product.ProductSelection
import no.calvadex.mobile.model.ticket.selection.SelectableProduct
import no.calvadex.mobile.repository.purchase.PurchaseDetails
import no.calvadex.mobile.storage.user.AnalyticsConsent
import no.calvadex.mobile.util.CurrencyFormatter
import no.calvadex.mobile.util.LinkTextHelper
import no.calvadex.mobile.util.Logger
import no.calvadex.mobile.util.SetUtils
import no.calvadex.mobile.util.analytics.AnalyticsTracker
import org.json.JSONObject

class ProductListCard(context: Context, newPurchaseDetails: PurchaseDetails, private val onChange: () -> Unit) : LinearLayout(context) {
   /**
    * Template id of the last selected product, 0 until one is chosen. It survives rebuilds, so an
    * earlier choice wins when rows are drawn again, and clearing the selection does not reset it.
    */
   private var selectedProductTypeId = 0
   private val purchaseDetails = newPurchaseDetails
   /**
    * Maps each shown product to its row in display order. It is refilled only by drawOptions, and
    * the click listener finds products here by row identity.
    */
   private val productMap = LinkedHashMap<SelectableProduct, ViewGroup>()

   init {
      val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
      inflater?.inflate(R.layout.product_list_card, this, true)
      LinkTextHelper.applyStyle(findViewById<CardView>(R.id.product_list_card), 0)

      orientation = LinearLayout.VERTICAL
      // Starts hidden; setProducts alone decides when the card is shown.
      visibility = View.GONE
   }


   fun setProducts(selectableProducts: Map<SelectableProduct, ProductSelection>, enteredRoute: EnteredRoute) {

      // Show no products when the route has no zone and there are several options
      val allOptionsInCategoryFiltered = if (enteredRoute.zone == null && selectableProducts.size > 1) emptyMap() else selectableProducts

      // When SetUtils reports the same set of products, the existing rows, their checked state and
      // the selection in PurchaseDetails are left untouched.
      if (!SetUtils.isSameSet(allOptionsInCategoryFiltered.keys, productMap.keys)) {
         val startTime = System.currentTimeMillis()
         redraw(allOptionsInCategoryFiltered, enteredRoute)
         val endTime = System.currentTimeMillis() - startTime
         Logger.debug(TAG, "All options redrawn in $endTime ms")
      } else {
         Logger.debug(TAG, "No changes, not redrawing")
      }

      // Prices are refreshed on every call, even without a rebuild, because they depend on the
      // route's return-trip flag.
      if (purchaseDetails.config.features.isEnabled(3)) {
         setPrices(enteredRoute)
      }
      // Visible only with a zone, at least one row and purchaseDetails.isEnabled(3); otherwise the
      // card is hidden, even if rows were drawn.
      visibility = if (enteredRoute.zone != null && productMap.size > 0 && purchaseDetails.isEnabled(3)) View.VISIBLE else View.GONE
   }

   private fun redraw(allOptionsInCategory: Map<SelectableProduct, ProductSelection>, enteredRoute: EnteredRoute) {
      // Select rules in priority order
      val matchingOption: SelectableProduct? = allOptionsInCategory.keys.firstOrNull { it.productTemplate.id == selectedProductTypeId }
         ?: allOptionsInCategory.keys.firstOrNull { it.productTemplate.id == purchaseDetails.selectedTemplate?.id }
         ?: allOptionsInCategory.keys.firstOrNull { enteredRoute.zone != null && enteredRoute.zone!!.productTemplateId == it.productTemplate.id }
         ?: if (allOptionsInCategory.size == 1) allOptionsInCategory.keys.last() else null

      drawOptions(allOptionsInCategory, matchingOption?.productTemplate)
   }

   private fun drawOptions(allOptionsInCategory: Map<SelectableProduct, ProductSelection>, selectedPt: ProductTemplate?) {
      // Every row is rebuilt from scratch, so all checked state comes only from selectedPt.
      findViewById<LinearLayout>(R.id.product_list_grp).removeAllViews()
      productMap.clear()

      val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
      val productList = allOptionsInCategory.keys

      var previousGroup = 0
      val iterator = productList.iterator()
      while (iterator.hasNext()) {
         val selectableProduct = iterator.next()
         val productTemplate = selectableProduct.productTemplate
         val productOption = ProductOptionView(context)
         productOption.findViewById<TextView>(R.id.title_txt).text = productTemplate.name()

         val subtext = StringBuilder()
         val desc = productTemplate.desc
         // The subtext is the description plus the zone text, joined by ", ". Free products get no
         // zone text, so a free product with a blank description gets an empty subtext.
         if (desc.isNotBlank()) {
            subtext.append(productTemplate.desc)
         }
         if (!selectableProduct.isFree) {
            if (subtext.isNotEmpty()) subtext.append(", ")
            subtext.append(selectableProduct.zoneInfo.describe(true, 1))
         }
         productOption.setSubText(subtext)

         // This runs before the deactivation checks, so a deactivated template can still end up
         // checked and selected.
         if (selectableProduct.productTemplate == selectedPt) {
            productOption.findViewById<RadioButton>(R.id.radio_btn).isChecked = true
            setSelectedProduct(selectableProduct)
         }

         when {
            // Deactivated rows are disabled and get no click listener, so they cannot be picked by
            // tapping. Soon-deactivated rows stay clickable, and both cases replace the subtext
            // with a notice.
            productTemplate.isDeactivated() -> {
               productOption.isEnabled = false
               val text = productOption.context.getString(R.string.product_deactivated, productOption.context.getString(R.string.app_name))
               productOption.setSubText(text)
            }
            productTemplate.isDeactivatedSoon() -> {
               val deactivationDate = productTemplate.deactivationDate(productOption.context)
               val text = productOption.context.getString(R.string.product_deactivated_soon, productOption.context.getString(R.string.app_name), deactivationDate)
               productOption.setSubText(text)
               productOption.setOnClickListener(clickListener)
            }
            else -> {
               productOption.setOnClickListener(clickListener)
            }
         }

         // previousGroup starts at 0, so the first row never gets an extra separator. For groups
         // 1, 1, 2 the layout is A, separator, B, separator, separator, C.
         if (previousGroup != 0 && previousGroup != selectableProduct.group) {
            // Extra separator where the group changes
            findViewById<LinearLayout>(R.id.product_list_grp).addView(inflater.inflate(R.layout.listview_separator, this, false))
         }
         findViewById<LinearLayout>(R.id.product_list_grp).addView(productOption)
         productMap[selectableProduct] = productOption
         if (iterator.hasNext()) {
            // Separator between options
            findViewById<LinearLayout>(R.id.product_list_grp).addView(inflater.inflate(R.layout.listview_separator, this, false))
            previousGroup = selectableProduct.group
         }
      }

      // Text
      findViewById<TextView>(R.id.headline_txt).setText(if (productMap.size == 1) R.string.ticket_cap else R.string.choose_product)

      // Clear the selection when no option is checked
      val selectedProductView: ViewGroup? = productMap.values.firstOrNull { it.findViewById<RadioButton>(R.id.radio_btn).isChecked }
      // No checked row, whether from an empty list or no matching rule, clears the template and
      // sets productId to 0 in PurchaseDetails.
      if (selectedProductView == null) {
         setSelectedProduct(null)
      }

      // The owner is notified after every rebuild, including one that cleared the selection.
      onChange()
   }

   // Select and notify others
   private val clickListener by lazy {
      View.OnClickListener { view ->

         val entry = productMap.entries.firstOrNull { it.value == view } ?: return@OnClickListener
         val key = entry.key

         // Analytics errors are logged and swallowed so the selection below still happens.
         try {
            if (AnalyticsConsent.isEnabled(context)) {
               val properties = JSONObject()
               properties.put("ticketType", key.productTemplate.name())
               AnalyticsTracker.logEvent("Ticket: selected ticket", properties)
            }
         } catch (e: Exception) {
            Logger.error(AnalyticsTracker.TAG, "Ticket: selected ticket Amplitude event failed with: ", e)
         }

         setSelectedProduct(key)
         setSelectedView(view)
         onChange()
      }
   }

   private fun setSelectedProduct(selectableProduct: SelectableProduct?) {
      purchaseDetails.setProductTemplate(selectableProduct?.productTemplate)
      // A null product stores productId 0.
      purchaseDetails.productId = selectableProduct?.productId ?: 0

      if (selectableProduct != null) {
         val productTemplate = selectableProduct.productTemplate
         if (productTemplate != null) {
            selectedProductTypeId = productTemplate.id
         }
      }
      Logger.debug(TAG, "Selected PT ${purchaseDetails.selectedTemplate?.id}, P ${purchaseDetails.productId}")
   }

   private fun setSelectedView(view: View?) {
      for (group in productMap.values) {
         val chk = group.findViewById<RadioButton>(R.id.radio_btn)
         // Leaves exactly the clicked row checked; passing null unchecks every row.
         chk.setChecked(group == view)
      }
   }

   private fun setPrices(enteredRoute: EnteredRoute) {
      // Missing prices fall back to an empty PurchasePrices, so each row still gets a formatted
      // value.
      val prices: PurchasePrices = purchaseDetails.prices ?: PurchasePrices()
      for (item in productMap.entries) {
         val pt: ProductTemplate = item.key.productTemplate
         val price = PurchaseDetails.PriceCalculator.calculate(prices, pt, enteredRoute.isReturnTrip)
         item.value.findViewById<TextView>(R.id.price_txt).text = CurrencyFormatter.format(price.price, context)
      }
   }

   companion object {
      val TAG = ProductListCard::class.java.name
   }
}
