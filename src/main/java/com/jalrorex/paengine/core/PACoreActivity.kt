/*
 * Base Android activity for payment screens: it holds the shared transaction state (receipt,
 * transaction, payment info and many flags) and adds helpers for printing, cart entry, overlays
 * and second-screen and reader control. onCreate calls initializeCore, which resolves saleService
 * and transactionService from Koin and registers the event bus and overlay manager as lifecycle
 * observers; those lateinit services can't be read before that runs. Every activity started
 * through startActivity or startActivityForResult gets the invoice number, payment info, offline
 * and instant-funding values added as extras, and a receiving subclass reads them back with
 * getCommonIntentValue. All addAmountToCart overloads end in a CartApi call, and the second-screen
 * helpers pass a lambda to readerHelper.performSecondScreenAction.
 */
package com.jalrorex.paengine.core

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.IntentCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed

import com.google.android.material.snackbar.Snackbar
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.PaymentInfo
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.transaction.factory.TransactionServiceFactory
import com.jalrorex.core.UICoreActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.Processor
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.interfaces.SnackBarPresenter
import com.jalrorex.paengine.R
import com.jalrorex.paengine.interfaces.ExitReceiptListener
import com.jalrorex.paengine.interfaces.IPACoreActivity
import com.jalrorex.paengine.models.PrintRequestWithAction
import com.jalrorex.paengine.tasks.payment.ProcessOfflineTransactionCountTask
import com.jalrorex.paengine.tasks.printer.OpenCashDrawerTask
import com.jalrorex.paengine.tasks.receipt.PrintTask
import com.jalrorex.paengine.transaction.IPendingTxnRetrieveListener
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogManager
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.secondscreen.SecondScreenStringProvider
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.listeners.OnPrinterChangedListener
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.utils.ReaderHelper
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.tasks.core.TaskCallbackWithResponseAndAction
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tutorial.TutorialActivity
import com.jalrorex.tutorial.TutorialData
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.EventBusWrapper

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

@Suppress("LongParameterList")
open class PACoreActivity : UICoreActivity(),
    IPACoreActivity,
    SnackBarPresenter {

    /**
     * Koin's inject() is lazy, so each of these services is resolved on first access rather than
     * when the activity is constructed.
     */
    val generalApi: GeneralApi by inject()
    val settingsApi : SettingsApi by inject()
    val loginApi : LoginApi by inject()
    protected val deviceUtil: DeviceUtil by inject()
    protected val eventBusWrapper: EventBusWrapper by inject()

    @JvmField
    var receipt: Receipt? = null
    @JvmField
    protected var receiptId: Long = 0
    @JvmField
    protected var authorizedAmount: Money? = null

    @JvmField
    var isOfflineTransaction = false
    @JvmField
    var isPartialAuth = false

    /**
     * Cleared by the OK button of the account setup error dialog.
     */
    var isDialogShowing = false
    /**
     * Guards showSystemPermissionsAlert so only one permission alert is queued at a time; it is
     * cleared when the alert's button is pressed.
     */
    internal var isRequestPermsDialogShowing = false

    @JvmField
    var transaction: ReceiptTransaction? = null
    @JvmField
    var paymentInfo: PaymentInfo? = null
    /**
     * Loading indicator shown and hidden by printerChangeListener during a printer refresh; while
     * it is null the safe calls skip the visibility change.
     */
    @JvmField
    internal var printersLoadingLL: View? = null

    @JvmField
    var transactionId: Long = 0

    @JvmField
    var invoiceNumber: String? = null

    @JvmField
    var isInstantFundingSale = false


    @JvmField
    var declinedReceipt: Receipt? = null


    @JvmField
    protected var transactionUniqueId: String? = null

    @JvmField
    var isSplitTender = false

    @JvmField
    var isChangingActivity = false

    @JvmField
    protected var userInteracted = false

    /**
     * Assigned only in initializeCore, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var transactionService: ITransactionService
        private set

    @JvmField
    var selectedTipAmount: Money? = null

    /**
     * Starts as a new Money instead of null; isSplitPaymentAmount reports a split only once this
     * is greater than zero.
     */
    @JvmField
    var paymentAmount: Money? = Money()

    //the tender
    @JvmField
    protected var tenderAmount: Money? = null

    /**
     * Set by either button of the awaiting-receipt overlay, after which the second-screen request
     * is cancelled.
     */
    @JvmField
    protected var customerAwaitingUICancelClicked = false

    @JvmField
    protected var isOfflineDeclineForPinDebit = false

    @JvmField
    internal var isAppInitFromPermAcceptance = false

    @JvmField
    var isEmv = false

    @JvmField
    var isQuickEmv = false

    /**
     * Both this and shouldInteractWithReader must be true for commonReaderStartTask and
     * commonReaderStopTask to start or stop the reader; the listeners are set either way.
     */
    @JvmField
    protected var shouldInteractWithSecondScreen = true

    @JvmField
    protected var shouldInteractWithReader = true

    protected val secondScreenStringProvider: SecondScreenStringProvider by inject()

    /**
     * Assigned in initializeCore from Koin, like transactionService.
     */
    lateinit var saleService: ISaleService

    val overlayDialogManager: OverlayDialogManager by inject()

    /*
    * Listener that is notified when printers are changed, removed or added.
    * Activities can override onPrinterRefreshCompleted() to refresh their list of printers
    */
    @JvmField
    protected val printerChangeListener: OnPrinterChangedListener = object : OnPrinterChangedListener {
        // Single-printer updates are ignored; only refresh start and completion change the UI.
        override fun onUpdate(printer: Printer?) = Unit

        override fun onRefreshStarted() {
            NABLog.d(TAG2, "showPrinterLoading mPrinterChangeListener onRefreshStarted")
            // lifecycleScope runs on the main dispatcher, so the view change happens on the UI
            // thread and is dropped once the activity is destroyed.
            lifecycleScope.launch { printersLoadingLL?.visibility = View.VISIBLE }
        }

        override fun onRefreshCompleted() {
            lifecycleScope.launch {
                printersLoadingLL?.visibility = View.GONE
                // Runs after the indicator is hidden, still on the main thread, so subclasses can
                // rebuild their printer lists there.
                onPrinterRefreshCompleted()
            }
        }
    }

    val readerHelper : ReaderHelper by inject()

    /**
     * Default does nothing; subclasses override it to refresh printer lists when a search
     * finishes.
     */
    open fun onPrinterRefreshCompleted() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so that the lifecycle and supportFragmentManager are ready for
        // initializeCore.
        initializeCore()

    }

    /**
     * The overlay manager gets the fragment manager before it is added as a lifecycle observer.
     * Registering both observers ties the event bus and overlay handling to this activity's
     * lifecycle.
     */
    fun initializeCore() {
        saleService = get()

        transactionService = get<TransactionServiceFactory>().transactionService

        lifecycle.addObserver(eventBusWrapper)

        // Common overlay handling
        overlayDialogManager.dialogFragmentManager = supportFragmentManager
        lifecycle.addObserver(overlayDialogManager)
    }

    override fun onDestroy() {
        // Drops the second-screen reader listener that setReaderAndSecondScreenListener may have
        // registered, so the injected helper no longer holds this destroyed activity.
        readerHelper.setSecondScreenReaderListener(null)
        super.onDestroy()
    }

    fun showSystemPermissionsAlert() {
        // The flag is set before the coroutine starts, so repeated calls made before the alert
        // appears don't queue more alerts.
        if (!isRequestPermsDialogShowing) {
            isRequestPermsDialogShowing = true
            lifecycleScope.launch {
                // withResumed waits until the activity is at least RESUMED, so stored credentials
                // are cleared and the alert shown only while the screen is in the foreground.
                lifecycle.withResumed {
                    loginApi.clearUserCredentialsAndJWTInfo()
                    showAlertDialog(R.string.request_perms_msg, false,
                        R.string.grant_access, DialogInterface.OnClickListener { dialog, _ ->
                            isRequestPermsDialogShowing = false
                            dialog.dismiss()
                        })
                }
            }
        }
    }

    /**
     * The ISaleService lookup runs on the compute dispatcher; the count task is then created back
     * on the main dispatcher with the listener wrapped in PendingTxnRetrieveCallBack, and a null
     * listener is passed through as is.
     */
    fun retrieveTotalPendingOfflineTxn(listener: IPendingTxnRetrieveListener?) {
        lifecycleScope.launch {
            val offlineSaleService = withContext(get<CoroutineDispatchers>().compute) {
                get<ISaleService>()
            }
            ProcessOfflineTransactionCountTask(
                PendingTxnRetrieveCallBack(listener),
                offlineSaleService).execute()
        }
    }

    /*
    * Registers the listener and starts searching for printers
    */
    fun startPrinterSearch(api: IPrinterApi?, listener: OnPrinterChangedListener?) {
        // A null listener makes the whole call a no-op, and a null api is skipped by the safe
        // calls. The listener is attached before loadPrinters so that changes reported during the
        // load reach it.
        if (listener != null) {
            //Listen to printer list changes
            api?.setOnPrinterChangedListener(listener)

            //Start to search for printers
            api?.loadPrinters(this)
        }
    }

    /**
     * Stops the search first, then detaches the listener so no further change events arrive.
     */
    fun stopPrinterSearch(api: IPrinterApi?) {
        api?.stopPrinterSearch()
        api?.setOnPrinterChangedListener(null)
    }

    /**
     * A null action is ignored and nothing is recorded.
     */
    fun appendMappedUserAction(actions: UserActions?) {
        actions ?: return
        generalApi.appendMappedUserAction(actions)
    }

    /**
     * Uses Snackbar.LENGTH_SHORT as the default duration.
     */
    override fun showSnackBar(resId: Int) {
        showSnackBar(resId, Snackbar.LENGTH_SHORT)
    }

    override fun showSnackBar(text: String?, duration: Int): Snackbar? {
        return super.showSnackBar(text, duration)
    }

    /**
     * open cash drawer
     * @param printer the printer whose cash drawer is opened
     */
    fun openCashDrawer(printer: Printer?) {
        // The user action is recorded before the drawer task runs, whatever its result.
        appendMappedUserAction(UserActions.ACTION_OPEN_CD)

        val openCashDrawerTask = OpenCashDrawerTask(printer, object : TaskCallBackWithResponse {
            override fun taskStart() = Unit
            override fun taskComplete() = Unit
            override fun handleResponse(response: Any?) {
                // A null or non-Boolean response shows no dialog; true shows the request message
                // and false the cannot-open message.
                if (response !is Boolean) return

                if (response) {
                    showAlertDialog(R.string.request_cash_drawer)
                } else {
                    showAlertDialog(R.string.drawer_cant_open)
                }
            }
        })
        openCashDrawerTask.execute()

    }

    /**
     * Prints without splitting customer and merchant copies.
     */
    fun printReceipt(receiptInfo: PrintRequestWithAction?) {
        printReceipt(receiptInfo, false, false)
    }

    /**
     * Print receipt with ability to choose a custom action to be ran after this completes and receive a task response
     * @param receiptInfo the print request and its callback actions
     * @param customerCopy when true, the customer and merchant copies are printed separately
     * @param merchantCopy whether the separately printed copy is the merchant copy
     */
    fun printReceipt(
        receiptInfo: PrintRequestWithAction?,
        customerCopy: Boolean,
        merchantCopy: Boolean
    ) {
        // A null request prints nothing.
        receiptInfo ?: return
        // An explicit taskCallback in the request takes priority; otherwise one is built from the
        // request's start, complete and response actions.
        val callback = receiptInfo.taskCallback
            ?: TaskCallbackWithResponseAndAction(
                receiptInfo.taskStartAction, receiptInfo.taskCompleteAction,
                receiptInfo.taskHandleResponseAction)

        val receiptOptionInfo = ReceiptOptionInfo(
            receiptInfo.copies, receiptInfo.isDeclineReceipt,
            receiptInfo.isOfflineReceipt)
        // With customerCopy false, merchantCopy is ignored and the option info keeps its defaults.
        // For example, customerCopy true and merchantCopy false asks for a split print marked as
        // the customer copy.
        if (customerCopy) {
            receiptOptionInfo.isMerchantCopy = merchantCopy
            receiptOptionInfo.shouldSplitCustomerVsMerchantCopy = true
        }

        val printTask = PrintTask(this, callback, null,
            receiptInfo.transaction,
            receiptInfo.receipt, receiptOptionInfo)
        printTask.execute()
    }

    /**
     * Shows nothing while the stored processor is NOT_SET. The view is inflated with the given
     * activity's inflater, but the message text comes from this activity's resources.
     */
    fun showAccountSetupErrorDialog(activity: Activity) {
        lifecycleScope.launch {
            if(loginApi.storedProcessor != Processor.NOT_SET) {
                val view = activity.layoutInflater.inflate(R.layout.custom_dialog, null)
                val mTextViewMessage = view.findViewById<TextView>(R.id.messageView)
                val simpleWebsite: SpannableString =
                    SpannableString(getString(R.string.acct_setup_error))
                // Linkify marks phone numbers, and LinkMovementMethod below makes those spans
                // tappable in the TextView.
                Linkify.addLinks(simpleWebsite, Linkify.PHONE_NUMBERS)
                val builder = AlertDialog.Builder(activity)
                builder.setView(view)
                // Not cancelable, so only the OK button closes the dialog and clears
                // isDialogShowing.
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                    isDialogShowing = false
                    dialog.dismiss()
                }
                builder.setTitle(R.string.error)
                mTextViewMessage.text = simpleWebsite
                mTextViewMessage.movementMethod = LinkMovementMethod.getInstance()
                builder.show()
            }
        }
    }

    /**
     * prepares the common intent to add common elements
     */
    fun prepareCommonIntent(intent: Intent): Intent {
        // invoiceNumber is always written, even when null, while the other three are written only
        // when set or true. A receiver whose key is missing keeps its own default; for example, an
        // offline flag of false adds no extra and the receiver stays false.
        intent.putExtra("invoiceNumber", invoiceNumber)

        if (null != paymentInfo) {
            intent.putExtra("paymentInfo", paymentInfo)
        }

        if (isOfflineTransaction) {
            intent.putExtra("offlineTransaction", isOfflineTransaction)
        }

        if (isInstantFundingSale) {
            intent.putExtra("instantFunding", isInstantFundingSale)
        }

        return intent
    }

    /**
     * Each field is overwritten only when its key is present. Because prepareCommonIntent always
     * writes invoiceNumber, a null sent by the caller replaces this activity's value with null.
     */
    protected open fun getCommonIntentValue() {
        if (intent?.extras?.containsKey("invoiceNumber") == true) {
            invoiceNumber = intent.getStringExtra("invoiceNumber")
        }

        if (intent?.extras?.containsKey("paymentInfo") == true) {
            paymentInfo = IntentCompat.getParcelableExtra(intent,
                    "paymentInfo", PaymentInfo::class.java)
        }

        if (intent?.extras?.containsKey("instantFunding") == true) {
            // The non-null assertion holds because containsKey on extras just returned true.
            isInstantFundingSale = intent.extras!!.getBoolean("instantFunding", false)
        }

        if (intent?.extras?.containsKey("offlineTransaction") == true) {
            isOfflineTransaction = intent.extras!!.getBoolean("offlineTransaction", false)
        }
    }

    /**
     * Every launch from this activity goes through prepareCommonIntent. A failure, such as no
     * matching activity, is logged and shown as an alert instead of crashing.
     */
    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(prepareCommonIntent(intent))
        } catch (e: Exception) {
            NABLog.e(TAG2, "Unable to start activity", e)
            showAlertDialog(R.string.error_activity_start)
        }
    }

    /**
     * Same common extras and error handling as startActivity, keeping the request code.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(prepareCommonIntent(intent), requestCode)
        } catch (e: Exception) {
            NABLog.e(TAG2, "Unable to start activity", e)
            showAlertDialog(R.string.error_activity_start)
        }
    }

    /**
     * True only when the receipt and its pre-auth list are non-null and the list has at least one
     * entry.
     */
    fun isPreAuthReceipt(receipt: Receipt?): Boolean {
        return (receipt?.preAuthTransaction?.isNullOrEmpty() == false)
    }

    /**
     * True when a credit card transaction is itself partial or its pre-auth is partial, or when
     * the transaction is a partial pre-auth. Any other transaction type, or null, gives false.
     */
    fun isPartialAuthorization(transaction: ReceiptTransaction?): Boolean {
        val creditCardTransaction = transaction as? ReceiptCreditCardTransaction
        return creditCardTransaction?.isPartialAuthorization == true ||
                creditCardTransaction?.preauthTransaction?.isPartialAuthorization == true ||
                (transaction as? ReceiptPreAuthTransaction)?.isPartialAuthorization == true
    }

    fun isSplitPaymentAmount(): Boolean {
        return paymentAmount?.isGreaterThanZero() == true
    }

    fun isSecondScreenTaskNotSuccessful(secondScreenReceivedTask: SecondScreenTask,
                                        expectedSecondScreenTask: SecondScreenTask?,
                                        receivedResponseCode: ResponseCode?): Boolean {
        // True only when the received task is the one expected and the code is not OK. A failure
        // on a different task, or a null expected task, gives false.
        return secondScreenReceivedTask === expectedSecondScreenTask && receivedResponseCode !== ResponseCode.OK
    }

    fun showAlertDialogDeclineSecondScreen(title: String, msg: String) {
        showAlertDialog(title, msg)
        // Mirrors the alert on the second screen with no tertiary text, for a display time of 1,
        // the same value as SECOND_SCREEN_MSG_DISPLAY_TIME.
        showSecondScreenDeclineView(title, msg, null, 1)
    }

    fun showAwaitingCustomerSignView() {
        NABLog.d(TAG2, "showAwaitingCustomerSignView")

        val config = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_SIGNATURE)
            .build(resources)
        // The only action cancels the pending second-screen request and then closes the overlay.
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                cancelSecondScreenRequest()
                overlayDialogManager.dismissOverlayDialog()
            }
        })
    }

    open fun showAwaitingCustomerTipsView() {
        NABLog.d(TAG2, "showAwaitingCustomerTipsView")

        val config = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_TIP)
            .build(resources)
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                cancelSecondScreenRequest()
                overlayDialogManager.dismissOverlayDialog()
            }
        })
    }

    @JvmOverloads
    fun showAwaitingCustomerReceiptInputView(exitReceiptListener: ExitReceiptListener? = null) {
        NABLog.d(TAG2, "showAwaitingCustomerReceiptInputView")

        val config = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_RECEIPT)
            .build(resources)
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                customerAwaitingUICancelClicked = true
                cancelSecondScreenRequest()

                overlayDialogManager.dismissOverlayDialog()
                exitReceiptListener?.exitReceipt()
                this@PACoreActivity.finish()
            }

            override fun onAction2Clicked() {
                customerAwaitingUICancelClicked = true
                cancelSecondScreenRequest()
                overlayDialogManager.dismissOverlayDialog()
            }
        })
    }

    fun showAwaitingCustomerPaymentView() {
        NABLog.d(TAG2, "showAwaitingCustomerPaymentView")

        val config = OverlayDialogConfig.Builder(OverlayDialogType.AWAITING_CUSTOMER_PAYMENT)
            .build(resources)
        // Unlike the other awaiting overlays, the action stops the second-screen reader rather
        // than cancelling a second-screen request, and it does so only in single payment view
        // mode.
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                stopSecondScreenReader()
                overlayDialogManager.dismissOverlayDialog()
            }
        })
    }

    /**
     * Dismisses whatever overlay the manager is showing, not only the payment one.
     */
    fun hideAwaitingCustomerPaymentView() {
        overlayDialogManager.dismissOverlayDialog()
    }

    fun clearCart() {
        NABLog.d(TAG2, "clearCart")
        // Destroying and then re-initializing leaves a fresh empty cart; the order matters because
        // init follows the destroy.
        CartApi.destroyCart()
        CartApi.init()
    }

    /**
     * Adds an open, non-custom item; the chain continues into the overload that sets no name,
     * ItemQuantity.ONE and no category.
     */
    fun addAmountToCart(a: Money?, taxable: Boolean, discountable: Boolean) {
        NABLog.d(TAG2, "addAmountToCart $a taxable $taxable")
        addAmountToCart(a, taxable, discountable, true, false)
    }

    fun addAmountToCart(a: Money?, name: String?, quantity: ItemQuantity, category: Category?,
                        taxable: Boolean, discountable: Boolean, openItem: Boolean, customItem: Boolean) {
        NABLog.d(TAG2, "addAmountToCart $a name $name")
        // A null amount adds nothing to the cart.
        a ?: return
        CartApi.addAmountToCart(a, name, quantity, category, taxable, discountable, openItem, customItem)
    }

    open fun addAmountToCart(a: String?) {
        NABLog.d(TAG2, "addAmountToCart $a")
        // Null or blank text adds nothing; otherwise the amount is neither taxable nor
        // discountable.
        if (a.isNullOrBlank()) return

        addAmountToCart(Money(a))
    }

    fun addAmountToCart(a: Money?) {
        NABLog.d(TAG2, "addAmountToCart $a")
        // Defaults to not taxable and not discountable.
        addAmountToCart(a, false, false)
    }

    fun addAmountToCart(a: Money?, name: String?) {
        // Passes the amount and name straight to CartApi, with no null check or logging.
        CartApi.addAmountToCart(a, name)
    }

    fun addAmountToCart(amountString: String?, name: String?,
                        taxable: Boolean, discountable: Boolean,
                        category: Category?, quantity: ItemQuantity) {
        NABLog.d(TAG2, "addAmountToCart $amountString name $name")
        // Blank input adds nothing; otherwise it adds an open, non-custom item through the String
        // overload that adds the dollar sign.
        if (amountString.isNullOrBlank()) return

        addAmountToCart(amountString, name, quantity, category, taxable, discountable, true, false)
    }

    fun addAmountToCart(
        a: Money?, taxable: Boolean, discountable: Boolean,
        openItem: Boolean, customItem: Boolean,
    ) {
        NABLog.d(TAG2, "addAmountToCart $a taxable $taxable")
        // No name, a quantity of one and no category.
        addAmountToCart(a, null, ItemQuantity.ONE, null, taxable, discountable, openItem, customItem)
    }

    fun addAmountToCart(
        a: Money?, name: String?, taxable: Boolean,
        category: Category?, quantity: ItemQuantity,
    ) {
        NABLog.d(TAG2, "addAmountToCart $a name $name")
        // A null amount is ignored; CartApi's five-argument overload receives no discountable,
        // open or custom flags.
        a ?: return

        CartApi.addAmountToCart(a, name, taxable, category, quantity)
    }

    fun addAmountToCart(amountString: String?, name: String?, taxable: Boolean,
                        category: Category?, quantity: ItemQuantity) {
        NABLog.d(TAG2, "addAmountToCart $amountString name $name")
        if (amountString.isNullOrBlank()) return

        var fixedAmountString = amountString
        // For example, "12.50" becomes "$12.50", while "$12.50" is passed through unchanged.
        if (!fixedAmountString.contains("$")) {
            //needs $ for Money object
            fixedAmountString = "$$fixedAmountString"
        }

        addAmountToCart(Money(fixedAmountString), name, taxable, category, quantity)
    }

    fun addAmountToCart(amount: String, name: String?, quantity: ItemQuantity, category: Category?,
                        taxable: Boolean, discountable: Boolean, openItem: Boolean, customItem: Boolean) {
        NABLog.d(TAG2, "addAmountToCart $amount name $name")
        // Has no blank check of its own; blank input is filtered out only by the overload above
        // that calls it.
        var fixedAmountString = amount

        if (!fixedAmountString.contains("$")) {
            //needs $ for Money object
            fixedAmountString = "$$fixedAmountString"
        }

        addAmountToCart(Money(fixedAmountString), name, quantity, category, taxable, discountable, openItem, customItem)
    }

    fun resetSecondScreen() {
        // performSecondScreenAction runs the lambda against the second-screen service held by
        // readerHelper.
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.reset()
        }
    }

    /**
     * Does nothing outside single payment view mode.
     */
    fun startSecondScreenReader() {
        if (isSinglePaymentViewMode()) {
            readerHelper.readerFactory.startSecondScreenReader()
        }
    }

    /**
     * Unlike the no-argument overload, this one starts the reader whatever the payment view mode.
     */
    fun startSecondScreenReader(timeoutSet: Boolean) {
        readerHelper.readerFactory.startSecondScreenReader(timeoutSet)
    }

    fun stopSecondScreenReader() {
        if (isSinglePaymentViewMode()) {
            readerHelper.readerFactory.stopSecondScreenReader()
        }
    }

    fun startSecondScreenReaderAndShowAwaitingPaymentView() {
        // The reader is started before the overlay, and the overlay is shown even when the mode
        // check skips the start.
        startSecondScreenReader()
        showAwaitingCustomerPaymentView()
    }

    fun cancelSecondScreenRequest() {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.cancel()
        }
    }

    open fun isSinglePaymentViewMode(): Boolean {
        return readerHelper.readerFactory.isSinglePaymentViewMode
    }

    open fun isMultiPaymentViewMode(): Boolean {
        return readerHelper.readerFactory.isMultiPaymentViewMode
    }

    open fun isTipOnScreenRequired(): Boolean {
        return generalApi.isTipOnScreenRequired
    }

    fun showSecondScreenProcessing(titleRes: Int, connectionRes: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showProcessing(titleRes, connectionRes)
        }
    }

    /**
     * The reader listener goes into both the reader slot and the second-screen reader slot.
     * Passing two nulls clears all three slots, as commonReaderStopTask does.
     */
    fun setReaderAndSecondScreenListener(readerListener: IReaderListener?,
                                         secondScreenListener: ISecondScreenCallback?) {
        readerHelper.setReaderListener(readerListener)
        readerHelper.setSecondScreenReaderListener(readerListener)
        readerHelper.setSecondScreenListener(secondScreenListener)
    }

    fun showSecondScreenApprovedView(text1: String?, text2: String?, text3: String?, displayTime: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showApprovedView(text1, text2, text3, displayTime)
        }
    }

    fun showSecondScreenThankYouView(text1: String?, text2: String?, text3: String?, displayTime: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showThankYouView(text1, text2, text3, displayTime)
        }
    }

    fun showSecondScreenDeclineView(text1: String?, text2: String?, text3: String?, displayTime: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showDeclineView(text1, text2, text3, displayTime)
        }
    }


    fun showSecondScreenTxnSummary(
        tertiaryTitle: String?, title: String?, subTitle: String?,
        action1Text: String?, displayTime: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showTransactionSummary(tertiaryTitle, title, subTitle, action1Text, displayTime)
        }
    }

    fun showSecondScreenInputOptionDialog(title: String?, message: String?, button1Text: String?,
                                          button2Text: String?, button3Text: String?, timeoutSeconds: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showInputOption(title, message, button1Text, button2Text, button3Text, timeoutSeconds)
        }
    }

    fun showSecondScreenTxnSummary(
        tertiaryStartText: String?, tertiaryEndText: String?, titleStartText: String?,
        titleEndText: String?, subTitleStartText: String?, subTitleEndText: String?,
        action1Start: String?, action1End: String?, secondDisplayTime: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showTransactionSummary(
                tertiaryStartText, tertiaryEndText, titleStartText,
                titleEndText, subTitleStartText, subTitleEndText,
                action1Start, action1End, secondDisplayTime)
        }
    }

    /**
     * Show second screen decline message view
     * @param text1 title
     * @param text2 sub title
     * @param text3 tertiary title
     * @param secondDisplayTime second
     */
    fun showSecondScreenDeclineView(text1: Int, text2: Int, text3: Int, secondDisplayTime: Int) {
        readerHelper.performSecondScreenAction { service: ISecondScreenService ->
            service.showDeclineView(getString(text1), getString(text2), getString(text3), secondDisplayTime)
        }
    }

    /**
     * The listeners are always registered, but the reader starts only when both interaction flags
     * are true.
     */
    open fun commonReaderStartTask(readerListener: IReaderListener?,
                                   secondScreenListener: ISecondScreenCallback?)
    {
        setReaderAndSecondScreenListener(readerListener, secondScreenListener)
        if(shouldInteractWithReader && shouldInteractWithSecondScreen) {
            readerHelper.startReader()
        }
    }

    /**
     * The listeners are cleared first; the reader is stopped only when both interaction flags are
     * true.
     */
    open fun commonReaderStopTask() {
        setReaderAndSecondScreenListener(null, null)
        if(shouldInteractWithReader && shouldInteractWithSecondScreen) {
            readerHelper.stopReader()
        }
    }

    fun isEmvTransaction(): Boolean {
        // The transaction's receipt list is preferred, with the activity's receipt used when the
        // transaction, its receipt or its list is null. For example, with no transaction and a
        // receipt whose list is swipe then EMV, the result is true.
        val creditCardTransactions = transaction?.receipt?.creditCardTransactions ?:
                receipt?.creditCardTransactions

        // Only the last credit card transaction decides the result
        return creditCardTransactions?.lastOrNull()?.inputType === InputType.EMV
    }

    /**
     * For example, an EMV sale with isQuickEmv true gives false, so no remove-card view is needed.
     */
    open fun shouldDisplayRemoveCardView(): Boolean {
        return isEmvTransaction() && !isQuickEmv
    }

    fun isSignatureOnScreenRequired(): Boolean {
        return generalApi.isSignatureOnScreenRequired
    }

    /**
     * The launch goes through this class's startActivity, so common extras are added and a failure
     * shows an alert. The first-time flags below are cleared in the same call, without waiting for
     * the launch.
     */
    override fun startTutorialActivity(tutorial: TutorialData) {
        lifecycleScope.launch {
            val tutorialIntent = Intent(context, TutorialActivity::class.java)
            tutorialIntent.putExtras(bundleOf(TUTORIAL_INFO to tutorial))
            startActivity(tutorialIntent)
        }

        // The checks are independent, so a tutorial matching several types clears each matching
        // flag.
        if (tutorial.isRetailTutorial()) {
            generalApi.isRetailTutorialFirstTime = false
        }
        if (tutorial.isTerminalTutorial()) {
            generalApi.isTerminalTutorialFirstTime = false
        }
        if (tutorial.isQsrTutorial()) {
            generalApi.isQsrTutorialFirstTime = false
        }
    }

    /**
     * whether the reader supports the long amount format
     */
    val isLongFormatAmountSupportedReader: Boolean
        get() = get<ReaderUtil>().isLongFormatAmountSupported

    /**
     * Companion values are shared across all instances; transactionNote in particular is one
     * static value that outlives any single activity.
     */
    companion object {
        @JvmField
        var transactionNote: String? = null
        protected val TAG2 = PACoreActivity::class.java.simpleName
        const val ADD_NOTE_REQUEST_CODE = 21
        const val TWENTY = 20
        const val APPROVED_VIEW_DISPLAY_TIME = 1500
        const val REMOVE_CARD_DISPLAY_TIME = 1500
        const val REFUND_VOID_DISPLAY_TIME = 1500L
        const val DASH = "-"
        const val SLASH = "/"

        const val SECOND_SCREEN_INFINITE_DISPLAY_TIME = 0
        const val SECOND_SCREEN_MSG_DISPLAY_TIME = 1          //1 seconds
        const val SECOND_SCREEN_CHANGE_DUE_DISPLAY_TIME = 3   //3 seconds
        const val SECOND_SCREEN_ERROR_DISPLAY_TIME = 2        //2 seconds
        const val SECOND_SCREEN_CART_DISPLAY_TIMEOUT = 2000
        @JvmField
        val SECOND_SCREEN_DISPLAY_ONE_SECOND_TIMEOUT = 1000L
        const val SECOND_SCREEN_REFUND_VOID_DISPLAY_TIME = 1
        const val SECOND_SCREEN_THANK_YOU_DISPLAY_TIME = 1
        const val SECOND_SCREEN_READER_CANCEL_TIMEOUT = 2500


    }

}

/**
 * Bundle key under which startTutorialActivity passes the TutorialData; private to this file.
 */
private const val TUTORIAL_INFO = "TUTORIAL_INFO"
