/*
 * Shows one pickup-code purchase, taken from the hosting activity's intent, and drives the actions
 * on it: share, cancel, delete, repeat and send receipt. redraw fills the views from the purchase
 * property. A PurchasesViewModel query watches the same purchase, and onResume may refresh
 * statuses from the server. Each confirming dialog or child screen returns through
 * onActivityResult under a request code, which then starts the service call with one of the
 * callback classes in this package. Those callbacks reach back into the internal controllers and
 * handleSystemException, so the lateinit controllers must be set in onCreate before any request
 * runs.
 */
package no.calvadex.mobile.activity.fragment

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import no.calvadex.mobile.R
import no.calvadex.mobile.activity.MainActivity
import no.calvadex.mobile.activity.ViewPickupCodeActivity
import no.calvadex.mobile.application.DataApplication
import no.calvadex.mobile.broadcastreceiver.ShareBroadcastReceiver
import no.calvadex.mobile.controller.fragment.DialogController
import no.calvadex.mobile.controller.fragment.FragmentControllerBase
import no.calvadex.mobile.controller.fragment.OfflinePanelController
import no.calvadex.mobile.controller.fragment.OfflineSnackbarController
import no.calvadex.mobile.db.query.PurchaseQuery
import no.calvadex.mobile.dialog.alert.AlertDialogBuilder
import no.calvadex.mobile.dialog.alert.AlertDialogInfo
import no.calvadex.mobile.dialog.alert.EmailDialogFragment
import no.calvadex.mobile.exception.AppServerException
import no.calvadex.mobile.error.ErrorInfo
import no.calvadex.mobile.model.EmailAddress
import no.calvadex.mobile.model.room.PickupCodePurchase
import no.calvadex.mobile.model.status.PurchaseStatus
import no.calvadex.mobile.loader.UpdateModes.UpdateMode
import no.calvadex.mobile.service.purchase.PickupCodeRepeat
import no.calvadex.mobile.service.purchase.PickupCodeService
import no.calvadex.mobile.service.purchase.PurchaseActions
import no.calvadex.mobile.service.purchase.ReceiptSender
import no.calvadex.mobile.repository.purchase.TicketOrigin
import no.calvadex.mobile.storage.local.EmailStorage
import no.calvadex.mobile.storage.prefs.PickupCodePrefs
import no.calvadex.mobile.storage.prefs.RegistrationPrompt
import no.calvadex.mobile.util.ActivityUtils
import no.calvadex.mobile.util.FileUtil
import no.calvadex.mobile.util.Logger
import no.calvadex.mobile.util.TextStyleUtil
import no.calvadex.mobile.util.ViewUtil
import no.calvadex.mobile.view.ScrollViewExt
import no.calvadex.mobile.view.module.CardContentPanel
import no.calvadex.mobile.view.module.CardNotificationPanel
import no.calvadex.mobile.view.module.ClickableRow
import no.calvadex.mobile.view.module.PurchaseDetailsView
import no.calvadex.mobile.viewmodel.PurchasesViewModel

class ViewPickupCodeFragment : FragmentControllerBase() {

    /**
     * Loaded by addDbObserver with a query for this purchase only. onResume reads its purchases to
     * decide whether statuses need refreshing.
     */
    private lateinit var listPurchasesModel: PurchasesViewModel

    /**
     * Built lazily from the activity intent and cached in _purchase. The setter writes the purchase
     * back into the intent, so a later rebuild from the intent sees the latest value.
     */
    internal var purchase: PickupCodePurchase
        get() {
            if (_purchase != null) return _purchase!!

            var bundle: Bundle? = null
            val a = activity
            if (a != null) {
                val intent = a.intent
                if (intent != null) {
                    bundle = intent.getBundleExtra(PickupCodePurchase.key())
                }
            }
            // Reading purchase before an activity is attached, or from an intent without the
            // purchase bundle, throws. Every view-building path depends on this succeeding.
            if (bundle == null) throw IllegalStateException()

            val ticket = PickupCodePurchase(bundle)
            _purchase = ticket

            return ticket
        }
        set(ticket) {
            _purchase = ticket
            // When the fragment is detached, only the cached value changes, and the intent keeps
            // the older bundle.
            val a = activity ?: return
            val intent = a.intent ?: return
            intent.putExtra(PickupCodePurchase.key(), ticket.bundle())
        }
    private var _purchase: PickupCodePurchase? = null

    /**
     * These are internal so that the callback classes in this package can show dialogs and offline
     * panels through the fragment.
     */
    internal lateinit var mDialogController: DialogController
    internal lateinit var mOfflinePanelController: OfflinePanelController
    private lateinit var mOfflineSnackbarController: OfflineSnackbarController

    override fun onCreate(savedInstanceState: Bundle?) {
        // The controllers are assigned before any request can start, since every callback
        // dereferences these lateinit fields.
        mDialogController = addController(DialogController(this, this.errorMessageReader))
        mOfflinePanelController = addController(OfflinePanelController(this))
        mOfflineSnackbarController = addController(OfflineSnackbarController(this))

        super.onCreate(savedInstanceState)

        // A ViewModel from ViewModelProviders.of(this) is scoped to this fragment and survives
        // configuration changes.
        listPurchasesModel = ViewModelProviders.of(this).get<PurchasesViewModel>(PurchasesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.view_pickup_code_fragment, container, false) as ViewGroup

        TextStyleUtil.applyTextStyles(inflater, root.findViewById<TextView>(R.id.pickup_code_txt))

        val a = activity
        if (a != null) {
            val intent = a.intent
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    // Runs on each view creation, but handleIntentExceptions removes the exception
                    // extra it acts on, so its dialog is not repeated on the next recreation.
                    handleIntentExceptions(extras)
                }
            }
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewUtil.hideKeyboard(requireView().findViewById<LinearLayout>(R.id.layout_root))

        val activity = activity
        if (activity != null) {
            // The details view gets onReceiptClicked as its receipt action, which starts the email
            // flow that ends in sendReceipt.
            requireView()
                    .findViewById<PurchaseDetailsView>(R.id.purchase_details_view).setup({ this@ViewPickupCodeFragment.onReceiptClicked() }, requireView().findViewById<ViewGroup>(R.id.layout_root), requireView().findViewById<ScrollViewExt>(R.id.scroll_view_ext), activity)
        }

        // redraw needs the view, which exists by now. The observer is added after the first draw
        // so that the purchase from the intent is shown first.
        this.redraw()
        addDbObserver()
    }

    private fun addDbObserver() {
        // Add db observer
        val c = context
        if (c == null) {
            return
        }

        val query = PurchaseQuery()
        // The query is limited to this purchase's id and to the pickup-code type.
        query.setPurchases(listOf(purchase.raw.id))
        query.type = PurchaseQuery.Type.PICKUP_CODES

        listPurchasesModel.load(query, UpdateMode.WITH_FALLBACK, PurchasesCallback(c, this))
    }

    fun navigateUp() {
        activity?.setResult(Activity.RESULT_CANCELED)

        // If MainActivity is not in the app's activity stack, it is started so the user is not
        // left without a home screen. Otherwise only this activity is finished. RESULT_CANCELED is
        // set in both cases.
        if (context != null && !DataApplication.get(context!!).activityStack.contains(MainActivity::class.java.name)) {
            startActivity(ActivityUtils.createIntent(context!!, MainActivity::class.java, null))
        } else {
            val activity = activity ?: return
            activity.finish()
        }

    }

    /**
     * Called on every resume, so the card reflects the current registration prompt state each time
     * the screen returns.
     */
    private fun setupRegistrationCard(view: View) {
        val ctx = view.context
        val showNotification = RegistrationPrompt.isRegistrationNeeded(ctx)

        val registerCardPanel = view.findViewById<CardNotificationPanel>(R.id.card_pnl)
        registerCardPanel.visibility = if (showNotification) View.VISIBLE else View.GONE

        if (showNotification) {
            registerCardPanel.withIcon().withTitle().withMessage().withButtons().setButtonTexts(R.string.add, R.string.dont_show_again)
            registerCardPanel.setPositiveClickListener(View.OnClickListener {
                val ctx = view.context
                // onActivityResult has no branch for 2021, so its result goes to the superclass.
                startActivityForResult(PhoneRegistrationFragment.createIntent(ctx, RegistrationEnterPhoneNumberFragment.Source.PICKUP_CODE_VIEW), 2021)
            })
            registerCardPanel.setNegativeClickListener(View.OnClickListener {
                val fragmentView = this@ViewPickupCodeFragment.view
                if (fragmentView != null) {
                    // Declining clears the prompt so isRegistrationNeeded stops showing the card
                    // on later resumes, and the card is hidden right away.
                    RegistrationPrompt.clearRegistration(fragmentView.context)
                    this@ViewPickupCodeFragment.requireView().findViewById<CardNotificationPanel>(R.id.card_pnl).visibility = View.GONE
                }
                // After a decline, any scroll switches the panel to compact mode.
                this@ViewPickupCodeFragment.requireView().findViewById<ScrollViewExt>(R.id.scroll_view_ext).setOnScrollListener { _, _, _, _, _ -> registerCardPanel.setMode(CardNotificationPanel.CompactMode.COMPACT) }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        val view = view
        if (view != null) {
            setupRegistrationCard(view)
        }

        // Statuses are fetched only when a loaded purchase is still unused. Null purchases count
        // as none.
        if (listPurchasesModel.purchases?.hasUnused() ?: false) {
            fetchPickupCodeStatuses()
        }
    }

    private fun fetchPickupCodeStatuses() {
        val ctx = context
        if (ctx == null) {
            return
        }
        // Skip when the statuses were fetched less than two minutes ago
        if (PickupCodePrefs.lastFetch(ctx) + 1000 * 60 * 2 > System.currentTimeMillis()) {
            return
        }
        // Any stale offline panel is hidden before the new request. PickupCodeLoadCallback shows
        // it again if the device is still offline.
        mOfflinePanelController.hideOfflinePanel()

        val cacheRequestCallback = PickupCodeLoadCallback(ctx, this)
        PickupCodeService.fetchStatuses(cacheRequestCallback)
    }

    /**
     * This is a no-op without a view. Otherwise it rebuilds the card text, the buttons for the
     * current status and the purchase details, and refreshes the options menu.
     */
    fun redraw() {
        if (view == null) {
            return
        }

        setupPickupCodeCardText()
        setupPickupCodeCardButtons()

        PurchaseDetailsView.bindPurchase(requireView()
                .findViewById<PurchaseDetailsView>(R.id.purchase_details_view), purchase)

        activity?.invalidateOptionsMenu()

        val bundle = activity?.intent?.extras
        // A missing extras bundle, or a missing flag, counts as false.
        val showShareUI = bundle?.getBoolean(SHARE_PICKUP_CODE) ?: false
        if (showShareUI) {
            showSharePickupCode()
            val activity = activity ?: return
            val intent = activity.intent ?: return
            // The share flag is removed after the chooser opens once, so later redraws of the same
            // intent do not open it again.
            intent.removeExtra(SHARE_PICKUP_CODE)
        }
    }

    private fun setupPickupCodeCardButtons() {
        // UNUSED gets share and cancel, CANCELLED gets repeat and delete, and every other status
        // gets repeat only.
        when (purchase.status()) {
            PurchaseStatus.UNUSED -> requireView()
                    .findViewById<CardContentPanel>(R.id.pickup_code_pnl)
                    .setButtons(createShareBtn(), createCancelBtn())
            PurchaseStatus.CANCELLED -> requireView()
                    .findViewById<CardContentPanel>(R.id.pickup_code_pnl)
                    .setButtons(createRepeatPurchaseBtn(), createDeleteBtn())
            else -> requireView()
                    .findViewById<CardContentPanel>(R.id.pickup_code_pnl)
                    .setButtons(createRepeatPurchaseBtn())
        }
    }

    private fun createShareBtn(): ClickableRow {
        val context = context
        // Buttons need a context. Without one this throws instead of returning a button. The tag
        // is the localized title, which other code can use to find the row with findViewWithTag.
        val button = if (context == null) null else ClickableRow(context).apply {
            setTitle(getString(R.string.share))
            setTextColor(context.getColor(R.color.secondary_flat))
            inProgressInteractionEnabled = false
            tag = getString(R.string.share)
            setOnClickListener(createShareClickListener())
        }
        return button ?: throw IllegalStateException()
    }

    private fun createDeleteBtn(): ClickableRow {
        val context = context
        val button = if (context == null) null else ClickableRow(context).apply {
            setTitle(getString(R.string.delete))
            setTextColor(context.getColor(R.color.text_dialog_neg_btn))
            inProgressInteractionEnabled = false
            tag = getString(R.string.delete)
            setOnClickListener(createDeleteClickListener())
        }
        return button ?: throw IllegalStateException()

    }

    private fun createDeleteClickListener(): View.OnClickListener = View.OnClickListener {
        // Clicks can arrive after the fragment is removed, and getString and the dialog need an
        // attached fragment.
        if (!this@ViewPickupCodeFragment.isAdded) {
            return@OnClickListener
        }

        this@ViewPickupCodeFragment.mOfflinePanelController.hideOfflinePanel()

        val info = AlertDialogInfo()
        info.setTitle(this@ViewPickupCodeFragment.getString(R.string.delete))
        info.setMessage(this@ViewPickupCodeFragment.getString(R.string.confirm_delete_ticket_singular))
        info.positiveButtonText = this@ViewPickupCodeFragment.getString(R.string.confirm)
        info.negativeButtonText = this@ViewPickupCodeFragment.getString(R.string.close)
        // Confirming this dialog returns RESULT_OK under 3038, and onActivityResult then calls
        // onDeleteConfirmed.
        AlertDialogBuilder.create(info).show(this@ViewPickupCodeFragment, 3038)
    }

    private fun createShareClickListener(): View.OnClickListener = View.OnClickListener {
        if (!this@ViewPickupCodeFragment.isAdded) {
            return@OnClickListener
        }

        this@ViewPickupCodeFragment.mOfflinePanelController.hideOfflinePanel()
        this@ViewPickupCodeFragment.showSharePickupCode()
    }

    private fun createCancelBtn(): ClickableRow {
        val context = context
        val button = if (context == null) null else ClickableRow(context).apply {
            setTitle(getString(R.string.cancel_ticket))
            inProgressInteractionEnabled = false
            setTextColor(context.getColor(R.color.text_dialog_neg_btn))
            id = View.generateViewId()
            // onCancelConfirmed finds this row by its tag and passes it to CancelTicketCallback,
            // which shows progress on it.
            tag = getString(R.string.cancel_ticket)
            setOnClickListener(createCancelClickListener())
        }
        return button ?: throw IllegalStateException()
    }

    private fun createCancelClickListener(): View.OnClickListener = View.OnClickListener {
        this@ViewPickupCodeFragment.mOfflinePanelController.hideOfflinePanel()

        val info = AlertDialogInfo()
                .setTitle(this@ViewPickupCodeFragment.getString(R.string.dialog_cancelTicket_title))
                .setMessage(this@ViewPickupCodeFragment.getString(R.string.dialog_cancelTicket_message))

        info.positiveButtonText = this@ViewPickupCodeFragment.getString(R.string.confirm)
        info.negativeButtonText = this@ViewPickupCodeFragment.getString(R.string.close)

        // Confirming returns RESULT_OK under 3037, which leads to onCancelConfirmed.
        AlertDialogBuilder.create(info).show(this@ViewPickupCodeFragment, 3037)
    }

    private fun createRepeatPurchaseBtn(): ClickableRow {
        val context = context
        val button = if (context == null) null else ClickableRow(context).apply {
            setTitle(getString(R.string.repeat_purchase))
            setTextColor(context.getColor(R.color.secondary_flat))
            inProgressInteractionEnabled = false
            tag = getString(R.string.repeat_purchase)
            setOnClickListener {
                this@ViewPickupCodeFragment.mOfflinePanelController.hideOfflinePanel()

                this@ViewPickupCodeFragment.onRepeatPurchaseClick()
            }
        }
        return button ?: throw IllegalStateException()
    }

    private fun onRepeatPurchaseClick() {
        val context = context ?: return

        // The repeat is marked as coming from the details page. A RESULT_OK under
        // TicketOrigin.RETRY_REQUEST_CODE runs this method again.
        val origin = PickupCodeRepeat(purchase, TicketOrigin.DETAILS_PAGE)
        PurchaseActions.repeat(origin, RepeatPurchaseCallback(context, this, mDialogController, mOfflineSnackbarController))
    }

    private fun setupPickupCodeCardText() {
        val ctx = context ?: return

        requireView().findViewById<TextView>(R.id.status_txt).setText(purchase.status().label)
        requireView().findViewById<TextView>(R.id.status_txt).setBackgroundColor(ctx.getColor(purchase.status().color))
        requireView().findViewById<TextView>(R.id.passengers_txt).text = purchase.getPassengers(", ")
        // The false argument is passed through to zone unchanged. The returned object supplies
        // both the label and the value text.
        val zoneDisplay = purchase.zone(ctx, false)
        requireView().findViewById<TextView>(R.id.zone_label_txt).setText(zoneDisplay.label)
        requireView().findViewById<TextView>(R.id.zone_txt).setText(zoneDisplay.value())
        requireView().findViewById<TextView>(R.id.pickup_code_txt).text = purchase.raw.pickupCode
    }

    private fun onReceiptClicked() {
        val ctx = context ?: return
        // With a stored email, the email screen opens under 4078, and its result bundle is sent.
        // Without one, an input dialog opens under 3010, and its result string is sent. Both paths
        // end in sendReceipt.
        if (EmailStorage.get(ctx).hasEmail()) {
            startActivityForResult(EmailRegistrationFragment.IntentFactory.createIntent(ctx, true), 4078)
        } else {
            displayInputEmailDialog()
        }
    }

    private fun displayInputEmailDialog() {
        val ctx = context ?: return
        val dialogInfo = AlertDialogInfo()
        dialogInfo.setTitle(this.getString(R.string.send_receipt_singular))
        dialogInfo.setMessage(this.getString(R.string.dialog_enter_email_message_view_ticket))
        dialogInfo.positiveButtonText = this.getString(R.string.send_cap)
        dialogInfo.negativeButtonText = this.getString(R.string.cancel)

        // On confirmation, this dialog returns the typed address as the "resultEmail" string
        // extra, which the 3010 branch reads.
        EmailDialogFragment.create(dialogInfo, EmailStorage.get(ctx), false).show(this, 3010)
    }

    /**
     * Routes each request code to its action. Code 2011 retries the status fetch. Codes 3010,
     * 4078, 4 and 4007 send a receipt. Code 3037 cancels, 3038 deletes, and the retry code repeats
     * the purchase. Codes other than 3030 and 2011 act only on RESULT_OK, and unknown codes go to
     * the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.debug(TAG, "Got activityResult requestCode " + requestCode
                + "/ resultCode: " + resultCode)

        if (requestCode == 3030) {
            navigateUp()
        } else if (requestCode == 2011) {
            fetchPickupCodeStatuses()
        } else if (requestCode == 3010) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing email string ends the handling without sending anything.
                val email = intent?.getStringExtra("resultEmail") ?: return

                sendReceipt(EmailAddress(email))
            }
        } else if (requestCode == 4078) {
            if (resultCode == Activity.RESULT_OK) {

                val args = intent?.getBundleExtra(EmailAddress.KEY) ?: return

                sendReceipt(EmailAddress(args))
            }
        } else if (requestCode == 3037) {
            if (resultCode == Activity.RESULT_OK) {
                onCancelConfirmed()
            }
        } else if (requestCode == 3038) {
            if (resultCode == Activity.RESULT_OK) {
                onDeleteConfirmed()
            }
        } else if (requestCode == 4) {
            if (resultCode != Activity.RESULT_OK) {
                return
            }

            val data = EmailAddress(intent!!.getBundleExtra(EmailAddress.KEY))

            sendReceipt(data)
        } else if (requestCode == TicketOrigin.RETRY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                onRepeatPurchaseClick()
            }
        } else if (requestCode == 4007) {
            if (resultCode != Activity.RESULT_OK) {
                return
            }

            // The 4007 result carries the address bundle under "returnPackage". A missing bundle
            // ends the handling quietly.
            val dataBundle = intent?.getBundleExtra("returnPackage") ?: return

            sendReceipt(EmailAddress(dataBundle))
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    private fun onDeleteConfirmed() {
        val ctx = context ?: return

        // The delete and receipt services take lists, so this single purchase is wrapped in a
        // one-element list.
        val purchases = listOf(purchase)

        PurchaseActions.delete(purchases, DeleteConfirmedCallback(ctx, this, mDialogController, mOfflineSnackbarController))
    }

    private fun sendReceipt(data: EmailAddress) {
        val ctx = context ?: return
        val purchases = listOf(purchase)

        // The address bundle goes to the callback base together with request code 4007, the code
        // that onActivityResult uses to send the receipt again from its "returnPackage" bundle.
        ReceiptSender.send(data, purchases, SendReceiptCallback(ctx, this, mDialogController, mOfflineSnackbarController, data.bundle()))
    }

    private fun showSharePickupCode() {
        val context = context ?: return
        // The image file is created only on Android 10 (API 29) and later. On older versions file
        // stays null, so no preview is attached.
        val file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) FileUtil.createFile(context, "logo", R.color.ic_launcher_background) else null
        val uri = if (file != null) {
            try {
                // The authority must match a FileProvider declared in the manifest with this
                // package name plus ".fileprovider". If getUriForFile throws, sharing continues
                // with text only.
                FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            } catch (e: Exception) {
                Logger.error(TAG, "Error getting uri for file.", e)
                null
            }
        } else null

        val message = getString(R.string.resend_message,
                purchase.title(),
                getString(R.string.app_owner),
                getString(R.string.app_name),
                purchase.raw.pickupCode,
                purchase.raw.pickupUrl)

        // The PendingIntent's IntentSender goes to the chooser, so ShareBroadcastReceiver is
        // called when the user picks a target. FLAG_UPDATE_CURRENT reuses one PendingIntent for
        // request code 0.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, Intent(context, ShareBroadcastReceiver::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TITLE, purchase.title())
        if (uri != null) {

            // Attaching the URI as ClipData with FLAG_GRANT_READ_URI_PERMISSION lets the receiving
            // app read the file. The flags assignment replaces any earlier flags.
            intent.clipData = ClipData.newUri(context.contentResolver, context.getString(R.string.app_name), uri)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }

        startActivity(Intent.createChooser(intent, null, pendingIntent.intentSender))
    }

    private fun onCancelConfirmed() {
        val ctx = context ?: return

        // The cancel row exists only while the purchase is UNUSED. If the view or the row is gone,
        // the cancel request is not sent.
        val cancelBtn = view
                ?.findViewWithTag<ClickableRow>(getString(R.string.cancel_ticket)) ?: return

        PickupCodeService.cancel(purchase, CancelTicketCallback(ctx, cancelBtn, this))
    }

    /**
     * Only codes 904, 50 and 1009 get a dialog or notice, and any other code is ignored here.
     */
    fun handleSystemException(e: AppServerException) {
        when (e.code) {
            904 -> mDialogController.showServiceUnavailableDialog(false)
            50 -> mDialogController.showSystemErrorDialog(e, false)
            1009 -> mDialogController.showSystemErrorNotice(e, true)
        }
    }

    /**
     * Only an AppServerException with code 932 is shown, and its extra is then removed from the
     * intent. Other exceptions stay in the intent and are not shown.
     */
    private fun handleIntentExceptions(extras: Bundle) {
        if (!extras.containsKey(SERVICE_EXCEPTION)) {
            return
        }

        val eb = extras.getBundle(SERVICE_EXCEPTION) ?: return
        val e = ErrorInfo(eb).exception

        if (e is AppServerException) {
            when (e.code) {
                932 -> {
                    activity?.intent?.removeExtra(SERVICE_EXCEPTION)
                    mDialogController.showErrorDialog(e)
                }
            }
        }
    }

    companion object {

        /**
         * Puts the purchase bundle under PickupCodePurchase.key(), the key the purchase getter
         * reads, and the share flag that redraw consumes. The exception bundle is added only when
         * present.
         */
        fun createIntent(context: Context, ticket: PickupCodePurchase, serviceException: Bundle?, sharePickupCode: Boolean): Intent {
            val intent = Intent(context, ViewPickupCodeActivity::class.java)
            intent.putExtra(PickupCodePurchase.key(), ticket.bundle())
            intent.putExtra(SHARE_PICKUP_CODE, sharePickupCode)

            if (serviceException != null) {
                intent.putExtra(SERVICE_EXCEPTION, serviceException)
            }

            return intent
        }

        private const val SERVICE_EXCEPTION = "serviceException"
        /**
         * redraw reads this flag from the intent extras and removes it once the share chooser is
         * shown.
         */
        const val SHARE_PICKUP_CODE = "spc"

        val TAG = ViewPickupCodeFragment::class.java.getName()
    }
}
