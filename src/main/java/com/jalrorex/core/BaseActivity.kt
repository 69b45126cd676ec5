/*
 * Base class for the signed-in screens. onCreate either sends a logged-out user to login, or sets
 * up the logout receiver, the transaction-posting service, inactivity tracking, orientation and
 * window styling, and then hands off to the subclass through onCreateActions. Between onResume and
 * onPause it registers and unregisters the logout, payment and sync-complete receivers, and
 * onResume can stop early behind a forced-upgrade dialog. A payment broadcast either prints an
 * online order to the kitchen printers by category or opens the semi-integration screen. The other
 * helpers share cart state through CartApi and stock through the inventory API: quick-sale totals,
 * stock updates, out-of-stock overrides, cashier refund limits, sync and a rating flow.
 */
package com.jalrorex.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.jalrorex.api.CartApi
import com.jalrorex.api.ConnectionServiceUtil
import com.jalrorex.api.IdentifierSetsApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Validator
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.model.sale.ticketReceiptsByCategory
import com.jalrorex.api.util.PermissionProvider
import com.jalrorex.api.util.getPricesList
import com.jalrorex.appaction.model.AppAction
import com.jalrorex.core.broadcast.registerSafeReceiver
import com.jalrorex.core.broadcast.LogoutReceiver
import com.jalrorex.core.log.NABLog
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.push.PushNotification
import com.jalrorex.data.util.IntentUtils
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.DateQuery
import com.jalrorex.domain.util.VersionUtil
import com.jalrorex.enums.PinMode
import com.jalrorex.inactivitytimeoutsession.AppInactivityTimeoutSession
import com.jalrorex.inactivitytimeoutsession.AppInactivityTimeoutSessionListener
import com.jalrorex.paengine.interfaces.ITransactionServicePost
import com.jalrorex.presentation.datasync.MerchantSettingsSyncManager
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.tasks.SubmitFeedbackInternallyTask
import com.jalrorex.tasks.customer.FindCustomerByExactNameTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.sale.SignatureActivity
import com.jalrorex.ui.sale.TipsWithSignatureActivity
import com.jalrorex.ui.sale.split.SplitTenderActivity
import com.jalrorex.ui.semiintegration.SemiIntegrationActivity
import com.jalrorex.ui.settings.security.PinActivity
import com.jalrorex.ui.terminal.sale.TerminalTipsSignActivity
import com.jalrorex.ui.transaction.details.TransactionDetailsActivity
import com.jalrorex.ui.transaction.details.TransactionDetailsFragment
import com.jalrorex.ui.transaction.factory.TransactionServicePostFactory
import com.jalrorex.util.showUpdateAppDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named
import java.math.BigDecimal
import java.util.Vector
import kotlin.LazyThreadSafetyMode

/**
 * Item clicks lazily create the cart for tagged rows. The inactivity-session callbacks let idle
 * time lock the app behind the PIN screen. Subclasses supply onCreateActions, which runs only
 * after the authentication check passes and initialize has finished.
 */
abstract class BaseActivity : CoreActivity(),
    AdapterView.OnItemClickListener,
    AppInactivityTimeoutSessionListener {

    /**
     * Koin inject delegates like this one resolve on first access, not when the activity object is
     * built.
     */
    protected val connectionServiceUtil: ConnectionServiceUtil by inject()
    protected val mInventoryApi: InventoryApi by inject()
    val mIdentifierSetsApi: IdentifierSetsApi by inject()
    val dialogCreator: DialogCreator by inject()
    val dispatchers: CoroutineDispatchers by inject()
    protected val merchantSettingsSyncManager: MerchantSettingsSyncManager by inject()
    private val permissionProvider: PermissionProvider by inject()
    /**
     * The setter is private, so outside callers can only read the task; subclasses replace it
     * through mTaskFindCustomer.
     */
    var findCustomerTask: FindCustomerByExactNameTask? = null
        private set

    /**
     * Resolved eagerly with get() while the activity object is constructed, unlike the
     * inject-delegated fields above.
     */
    @JvmField
    val connectivityVerifier: ConnectivityVerifier = get()

    @JvmField
    protected var mUserAction: UserActions? = null

    var mIsExpressSaleClosed: Boolean = false

    /**
     * Protected read-write alias over findCustomerTask. The execute, cancel and status helpers
     * below all go through it.
     */
    protected var mTaskFindCustomer: FindCustomerByExactNameTask?
        get() = findCustomerTask
        set(task) {
            findCustomerTask = task
        }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    @JvmField
    var mCustomer: Customer? = null

    @JvmField
    protected var mCallBackForFindCustomer: TaskCallBackWithResponse? = null

    @JvmField
    protected var mIsFindCustomerTaskRunning: Boolean = false

    /**
     * Built in initialize, so it stays null when onCreate redirects to login.
     */
    @JvmField
    protected var mTransactionServicePost: ITransactionServicePost? = null

    /**
     * Filled from the default display during initialize; it stays zeroed if no WindowManager is
     * returned.
     */
    private val displayMetrics = DisplayMetrics()

    /**
     * When true, it blocks the PIN lock check on resume and the next sync. shouldSync clears it
     * whenever it declines to sync.
     */
    @JvmField
    var mIsSyncDuringLogin: Boolean = false

    /**
     * The connection-error prompt shown in onStart. onPause dismisses it with state loss allowed
     * and drops the reference, so each start can show a fresh one.
     */
    private var promptsFragment: BaseProcessTaskPromptsFragment? = null

    /**
     * Latest star value from the rating bar. The Submit button is enabled only while it is above
     * zero.
     */
    private var ratingValue: Float = 0.0f

    private var ratingDialog: AlertDialog? = null

    /**
     * Called only from onCreate on the authenticated path. It must run before onCreateActions so
     * subclasses see the service post, the lifecycle observers and the orientation already set.
     */
    private fun initialize() {
        mTransactionServicePost = TransactionServicePostFactory.getTransactionServicePost(
            connectionServiceUtil,
            this@BaseActivity,
            saleService,
        )
        // Reading the lazy inactivityTimeoutSession here creates it, tied to this activity's
        // lifecycle.
        lifecycle.addObserver(inactivityTimeoutSession)
        lifecycle.addObserver(dialogCreator)

        // Landscape is chosen for the signature screen, any screen on a tablet, and the
        // tips-with-signature screen unless the device is one of the two excluded terminal models.
        // The terminal tips-sign screen is landscape only on a non-tablet terminal of that series
        // in terminal mode. For example, a TerminalTipsSignActivity on a handheld phone that is
        // not in terminal mode stays portrait.
        requestedOrientation = when {
            this is SignatureActivity ||
                (this is TipsWithSignatureActivity && !(deviceUtil.isPaxE600Terminal() || deviceUtil.isPaxE600MTerminal())) ||
                deviceUtil.isTablet() ||
                (
                    this is TerminalTipsSignActivity &&
                        !deviceUtil.isTablet() &&
                        (deviceUtil.isPaxASeriesTerminal() && generalApi.isTerminalMode)
                    ) -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // The safe cast means a missing window service leaves displayMetrics unfilled rather than
        // throwing.
        val windowManager = getSystemService(WINDOW_SERVICE) as? WindowManager
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        // Test-drive sessions never turn on auto-lock.
        if (!generalApi.isTestDrive) {
            lockHandler.setAutoLock(true)
        }

        // The layout-fullscreen flag lets content draw under the status bar.
        // setPaddingTopAccordingDisplayCutout adds back any extra height on wrapped layouts.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = ContextCompat.getColor(
            this,
            ban.card.payanywhere.R.color.gps_status_bar_transparent_gray,
        )
    }

    /**
     * The lint suppression covers the orientation that initialize sets from code.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The clear-task flags make login the only screen left. The "pushMsg" notification is
        // copied over so it survives the login step.
        if (requiresAuthentication()) {
            NABLog.breadcrumb("BaseActivity: User is not logged in. Sending them to Login Screen.")
            val intent = Intent(this, LoginActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            IntentUtils.carryOverParcelableIfPresent(this.intent, intent, "pushMsg", PushNotification::class.java)
            startActivity(intent)
            // Finishing here means initialize and onCreateActions never run for this instance.
            finish()
        } else {
            // mLogoutReceiver is assigned only on this branch. Its callback marks the credentials
            // invalid and uses the configured logout message, falling back to the default text
            // when that message is blank.
            mLogoutReceiver = LogoutReceiver(this) { isTimedoutLogout ->
                NABLog.d(TAG, "LogoutReceiver onReceive")
                invalidCredentials = true

                val message = generalApi.logoutActionMessage.ifBlank {
                    getString(ban.card.payanywhere.R.string.invalid_credentials_message)
                }

                // A finishing activity shows no dialog, so this callback does not reach the logout
                // call for it.
                if (!isFinishing) {
                    val title = getString(ban.card.payanywhere.R.string.invalid_credentials_title)
                    val button = getString(ban.card.payanywhere.R.string.ok)

                    showAlertDialog(
                        title,
                        message,
                        button,
                        null,
                        false,
                        { dialog, _ ->
                            dialog.dismiss()
                            // Logout happens only when the user taps OK. The flag tells it whether
                            // the broadcast came from a timeout.
                            com.jalrorex.util.Extensions.logout(this@BaseActivity, isTimedoutLogout)
                        },
                        null,
                    )
                }
            }
            initialize()
            onCreateActions()
        }
    }

    /**
     * The PIN screen may be shown only when all four hold: not test drive, not already locked, no
     * sync in progress during login, and no one-shot skip requested through mDoNotCallBaseResume.
     */
    protected fun isActivityEligibleForPinActivity(): Boolean {
        return !generalApi.isTestDrive && !PinActivity.isLocked() && !mIsSyncDuringLogin && !mDoNotCallBaseResume
    }

    /**
     * Called when the idle session expires. Ineligible screens, such as during login sync, are
     * left unlocked.
     */
    override fun onAppInactivitySessionTimeout() {
        if (!isActivityEligibleForPinActivity()) return

        lockHandler.onInactivityTimeoutSession(this, true)
    }

    /**
     * The lock handler supplies both whether the session applies and its timeout.
     */
    override fun getAppEligibilityAndTimeoutLimit(): Pair<Boolean, Long> {
        return lockHandler.getAppEligibilityForInActivityTimeoutSessionAndTimeOutLimit()
    }

    /**
     * Created on first use, either in initialize or in onUserInteraction, and synchronized so only
     * one instance exists.
     */
    private val inactivityTimeoutSession by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AppInactivityTimeoutSession(this)
    }

    /**
     * Looks for the banner only inside the given view, so layouts without the banner id are
     * unaffected.
     */
    private fun showTestDriveBanner(view: View?) {
        if (generalApi.isTestDrive && view != null) {
            view.findViewById<View>(ban.card.payanywhere.R.id.test_drive_banner)?.visibility = View.VISIBLE
        }
    }

    // Sends the ticket items of each category to the QSR printers assigned to that category.
    internal suspend fun printReceiptWithAssociatedCategoryPrinter(
        receipt: Receipt,
        sendToStation: Boolean = false,
    ) = withContext(dispatchers.io) {
        // The local delegate resolves the printer API from Koin each time this function runs.
        val iPrinterApi: IPrinterApi by inject()
        val ticketReceiptsByCategory = receipt.ticketReceiptsByCategory()
        // Each printer is identified the same way categories list their printers: by the device
        // serial number for the built-in printer, otherwise by its MAC address.
        iPrinterApi.getAvailableQsrPrinters().forEach { printer ->
            val currPrinterId = if (printer.isBuiltInPrinter()) {
                deviceUtil.getDeviceSerialNumber()
            } else {
                printer.getMacAddress()
            }
            val receiptsForCurrentPrinter = mutableListOf<ReceiptItem>()
            // The loop variable shadows the receipt parameter only inside this loop. Afterwards,
            // receipt again means the full order passed in.
            for ((category, receipt) in ticketReceiptsByCategory) {
                // A category with a null printer list matches no printer. For example, if category
                // A lists printer X and category B lists X and Y, then X gets the items of both
                // and Y only B's.
                if (category.printers?.contains(currPrinterId) == true) {
                    receiptsForCurrentPrinter.addAll(receipt.receiptItems)
                }
            }
            // Printers with no matching items get no print job and no snackbar.
            if (receiptsForCurrentPrinter.isNotEmpty()) {
                val receiptToPrint = Receipt()
                // Header fields come from the whole order, while the items are only this printer's
                // share.
                receiptToPrint.copyTicketDescriptors(receipt)
                receiptsForCurrentPrinter.forEach {
                    receiptToPrint.addReceiptItem(it)
                }
                // Copy count comes from the printer settings, with no payment option passed.
                val rOptionInfo = ReceiptOptionInfo(iPrinterApi.getNumberCopies())
                val printSuccess = printer.sendItemsToPrintAtStation(
                    context,
                    receiptToPrint,
                    rOptionInfo, null,
                    receiptToPrint.orderType,
                    receiptToPrint.orderName,
                    sendToStation,
                )
                // Each printer that got items reports success or failure in its own snackbar. It
                // switches to main because the whole function runs on the io dispatcher.
                val printMessage = if (printSuccess) {
                    getString(ban.card.payanywhere.R.string.print_success)
                } else {
                    getString(ban.card.payanywhere.R.string.print_order_error)
                }
                withContext(dispatchers.main) {
                    showSnackBarMessageShort(printMessage)
                }
            }
        }
    }

    /**
     * Loads the receipt on io and returns to the caller's dispatcher, which is main from
     * processSemiIntegrationPushNotification, before showing UI. The receipt is then printed with
     * station sending turned on.
     */
    private suspend fun printReceivedOrder(orderId: Long) {
        val transactionService: ITransactionService by inject()
        val receipt = withContext(dispatchers.io) {
            transactionService.getReceipt(orderId)
        }
        // A receipt that cannot be found is only logged; no message is shown to the user.
        if (receipt == null) {
            NABLog.d(TAG, "Could not load receipt to print order")
        } else {
            val alertMessage = getString(ban.card.payanywhere.R.string.online_order_received)
            showSnackBarMessageShort(alertMessage)
            printReceiptWithAssociatedCategoryPrinter(receipt, true)
        }
    }

    /**
     * A null generalApi or loginApi counts as needing login. Otherwise test drive never needs it,
     * and live mode needs it only when no user is logged in.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    open fun requiresAuthentication(): Boolean {
        if (generalApi != null && loginApi != null) {
            return !generalApi.isTestDrive && !loginApi.isUserLoggedIn
        }
        return true
    }

    /**
     * Registered in onResume and unregistered in onPause on each cycle.
     */
    private lateinit var mLogoutReceiver: LogoutReceiver

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. Swallowing
     * it lets onPause unregister all three receivers even when onResume returned early on a forced
     * upgrade before registering them.
     */
    private fun unregisterSafely(receiver: BroadcastReceiver) {
        try {
            unregisterReceiver(receiver)
        } catch (ex: IllegalArgumentException) {
            // Receiver not registered, so do nothing
        }
    }

    /**
     * Only the logout receiver sets this, and nothing resets it, so it stays true for the rest of
     * this activity instance.
     */
    private var invalidCredentials = false

    protected val isInvalidCredentials: Boolean
        get() = invalidCredentials

    /**
     * A tagged row tapped while no cart exists creates the cart first. Subclasses that call super
     * get this before their own handling.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (view != null && view.tag != null && !CartApi.cartExists()) {
            CartApi.init()
        }
    }

    /**
     * Teardown happens before super.onPause. State may already be saved, so the prompt is
     * dismissed allowing state loss, and all three receivers go through unregisterSafely.
     */
    override fun onPause() {
        promptsFragment?.dismissAllowingStateLoss()
        promptsFragment = null
        lockHandler.onPause()
        unregisterSafely(mLogoutReceiver)
        unregisterSafely(syncReceiver)
        unregisterSafely(paymentReceiver)
        super.onPause()
    }

    /**
     * Steps run in order: the forced-upgrade gate, the logout and payment receivers, the PIN lock
     * check, clearing the skip flag, the sync receiver, and finally the permission check.
     */
    override fun onResume() {
        super.onResume()

        // An empty stored upgrade version code is treated as -1 before comparing against the
        // installed version and code.
        if (VersionUtil.isAppUpdateRequired(
                loginApi.upgradeVersion,
                VersionUtil.getAppVersion(),
                loginApi.upgradeVersionCode.ifEmpty { "-1" }.toInt(),
                VersionUtil.getAppVersionCode(),
            )
        ) {

            // Only a forced upgrade blocks the screen. It returns before any receiver
            // registration, lock handling or permission check. A non-forced update falls through
            // to normal resume.
            if (loginApi.forceUpgrade) {
                val toastMsg = "Force Upgrade. Target version: ${loginApi.upgradeVersion}"
                NABLog.d(TAG, toastMsg)
                NABLog.breadcrumb(toastMsg)
                val appUpdateAction = AppAction.AppUpdateAction(
                    loginApi.upgradeVersion,
                    -1,
                    true,
                )
                dialogCreator.showUpdateAppDialog(
                    this,
                    appUpdateAction,
                    null,
                )
                return
            }
        }

        // Each run block keeps its own filter local, so the three filters cannot be mixed up.
        run {
            val filter = IntentFilter("com.jalrorex.ui.LOGOUT")
            registerSafeReceiver(
                mLogoutReceiver,
                filter,
            )
        }

        run {
            val filter = IntentFilter("com.jalrorex.ui.PAYMENT")
            registerSafeReceiver(
                paymentReceiver,
                filter,
            )
        }

        // Also runs when the app is already in locked mode, even if this screen is otherwise
        // ineligible. Resuming here clears the shared dialog-warning flag.
        if (isActivityEligibleForPinActivity() || lockHandler.isAppInLockedMode) {
            lockHandler.activityResumed(this, true)
            mHideDialogWarning = false
        }

        // Cleared after the eligibility check, so a skip request set before this resume suppresses
        // the PIN check exactly once.
        mDoNotCallBaseResume = false

        val filter = IntentFilter("com.jalrorex.ui.SYNC_COMPLETE")
        registerSafeReceiver(
            syncReceiver,
            filter,
        )

        // The logout receiver registered earlier in this method listens for this action. A missing
        // permission therefore leads to the invalid-credentials dialog and then to logout.
        if (!permissionProvider.areAllRequiredPermsGranted()) {
            NABLog.d(
                TAG,
                "sending LOGOUT_ACTION due to all permission is not granted",
            )
            sendBroadcast(Intent("com.jalrorex.ui.LOGOUT"))
        }
    }

    /**
     * The connection-error prompt appears only when the device is offline and store-and-forward is
     * not supported. Any exception from resolving FeaturesApi or showing the fragment is logged
     * and ignored.
     */
    override fun onStart() {
        super.onStart()

        try {
            val featuresApi = get<FeaturesApi>()
            if (connectivityVerifier.isConnectedToInternet() || featuresApi.isStoreForwardSupported()) {
                return // Do nothing
            }

            promptsFragment = BaseProcessTaskPromptsFragment.newInstance(
                BaseProcessTaskPromptsFragment.DialogId.CONNECTION_ERROR,
                null as TransactionResponse?,
            )
            promptsFragment?.show(supportFragmentManager, "connectionError")
        } catch (e: Exception) {
            NABLog.e(e)
        }
    }

    /**
     * Both receivers are created with the activity and reused across every resume and pause cycle.
     */
    private val syncReceiver = DataSyncReceiver()

    private val paymentReceiver = PaymentRequestReceiver()

    @JvmField
    val mRalewayExtraBoldFont: Typeface = get(named("Raleway-ExtraBold"))

    /**
     * Every touch or key event restarts the idle countdown that ends in
     * onAppInactivitySessionTimeout.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        inactivityTimeoutSession.startAppInactivityTimeoutSession()
    }

    /**
     * Only the payment action is handled. An intent without extras or without a "pushMsg"
     * notification is ignored.
     */
    private inner class PaymentRequestReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            NABLog.d(TAG, "PaymentRequestReceiver onReceive ${intent?.action}")
            if (intent != null
                && "com.jalrorex.ui.PAYMENT" == intent.action
            ) {
                val extras = intent.extras
                if (extras != null) {
                    BundleCompat.getParcelable(extras, "pushMsg", PushNotification::class.java)?.let {
                        processSemiIntegrationPushNotification(context, it)
                    }
                }
            }
        }
    }

    /**
     * Shows the sync result text from the "userMsg" extra; a missing extra passes null to the
     * snackbar helper.
     */
    private inner class DataSyncReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            NABLog.d(TAG, "DataSyncReceiver onReceive")
            if ("com.jalrorex.ui.SYNC_COMPLETE" == intent?.action) {
                val resultMessage = intent.getStringExtra("userMsg")
                showSnackBarMessageLong(resultMessage)
            }
        }
    }

    /**
     * On that terminal series, sync is refused while on a cellular connection. On every other
     * device it is always allowed.
     */
    private fun isCellularSyncAllowed(): Boolean {
        return if (deviceUtil.isPaxESeriesTerminal()) {
            !Validator.isConnectedToCellular(context)
        } else {
            true
        }
    }

    @JvmField
    var mActiveTicketReceipt: Receipt? = null

    /**
     * Zero means no quick sale is in progress; isQuickSaleAmountReady checks for a value above
     * zero.
     */
    @JvmField
    protected var mQuickSaleAmount: Money = Money(0L)

    /**
     * True when a free-item sale is ready or the cart itself is ready.
     */
    fun getIsCartHasRegularOrFreeItemForSale(): Boolean {
        return isFreeItemSaleReady() || CartApi.isCartReady()
    }

    fun isNoAmountOrItemInCart(): Boolean = !isAmountOrCartReady()

    /** Closes the dialog this screen shows (progress, alert), if any. */
    fun dismissCurrentDialog() = dialogCreator.dismissCurrentDialog()

    /**
     * The open dialog is dismissed only when the given context is a live Activity. The rest runs
     * on main in lifecycleScope, so it is cancelled if this activity is destroyed first.
     */
    fun processSemiIntegrationPushNotification(
        context: Context?,
        notification: PushNotification,
    ) {
        try {
            if (context is Activity && !context.isFinishing) {
                dialogCreator.dismissCurrentDialog()
            }

            lifecycleScope.launch(dispatchers.main) {
                // Kitchen printing needs all three: the setting on, the "print_order" type (the
                // same text as PRINT_ORDER_NOTIFICATION) and a receipt id. Anything else goes to
                // the semi-integration screen.
                if (settingsApi.kitchenPrinterEnabled &&
                    notification.type == "print_order" &&
                    notification.receiptId != null
                ) {
                    notification.receiptId?.let {
                        printReceivedOrder(it.toLong())
                    }
                } else {
                    // The card reader is stopped before the semi-integration screen opens.
                    // CLEAR_TOP reuses an existing instance in the task and passes it the
                    // notification.
                    readerHelper.stopReader()
                    val dialogIntent =
                        Intent(this@BaseActivity, SemiIntegrationActivity::class.java)
                    dialogIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    dialogIntent.putExtra("pushMsg", notification)
                    startActivity(dialogIntent)
                }
            }
        } catch (e: JSONException) {
            NABLog.e(e)
        }
    }

    /**
     * && binds tighter than ||. The result is true either when the lock handler reports a
     * background resume while the PIN is unlocked, or when the last unlock was within
     * LAST_UNLOCK_TIMEOUT milliseconds. For example, an unlock at 10,000 and a check at 11,500 is
     * true on the second test alone.
     */
    val isAppResumedFromBackground: Boolean
        get() = lockHandler.isAppResumedFromBackground && PinActivity.isUnLocked() || PinActivity.lastUnlockTime >= System.currentTimeMillis() - LAST_UNLOCK_TIMEOUT

    /**
     * Subclass setup hook, called at the end of onCreate only for authenticated sessions.
     */
    protected abstract fun onCreateActions()

    /**
     * Every layout is placed inside the base wrapper. Inflating with a null parent drops the
     * root's XML layout params, so the child is always added at match-parent size.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(ban.card.payanywhere.R.layout.activity_base_no_drawer)
        val container =
            findViewById<LinearLayout>(ban.card.payanywhere.R.id.base_content_wrapper)!!
        setPaddingTopAccordingDisplayCutout(container)
        val inflatedView = layoutInflater.inflate(layoutResID, null)
        container.addView(inflatedView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        showTestDriveBanner(inflatedView)
    }

    /**
     * Skips the wrapper, so there is no cutout padding and no test-drive banner.
     */
    fun setContentViewNoMargin(layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    /**
     * Only applies on API 28 and later. The wrapper is padded by how far the status bar inset
     * exceeds the normal height, for example an inset of 120 px against 72 px gives 48 px. A
     * shorter inset leaves the padding unchanged, and the insets are returned unconsumed.
     */
    fun setPaddingTopAccordingDisplayCutout(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, inset ->
                val statusBarTop = inset.getInsets(WindowInsetsCompat.Type.statusBars()).top
                val normalStatusBarHeight =
                    resources.getDimensionPixelSize(ban.card.payanywhere.R.dimen.normal_status_bar_height)
                if (statusBarTop > normalStatusBarHeight) {
                    view.setPadding(0, statusBarTop - normalStatusBarHeight, 0, 0)
                }
                inset
            }
        }
    }

    /**
     * A null price counts as zero stock. Some stock left means the request exceeds it; zero stock
     * names the item, adding the variant name when the item has more than one price.
     */
    fun displayOutOfStockDialogOnUpdate(
        item: InventoryItem,
        prices: DbPrices?,
        cartItem: SaleTransactionItem,
    ) {
        val quantityInStock = prices?.stockQuantity ?: ItemQuantity.ZERO
        val variantsList = item.getPricesList(mInventoryApi)
        if (variantsList.size > 1) {
            if (quantityInStock > ItemQuantity.ZERO) {
                val alertMsg = getString(
                    ban.card.payanywhere.R.string.alert_exceeds_stock_message,
                )
                setupOutOfStockDialogOnUpdate(alertMsg, cartItem)
            } else {
                val variantName = item.name + " (" + prices?.name + ")"
                val alertMsg = getString(
                    ban.card.payanywhere.R.string.alert_no_stock_message,
                    variantName,
                )
                setupOutOfStockDialogOnUpdate(alertMsg, cartItem)
            }
        } else {
            if (quantityInStock > ItemQuantity.ZERO) {
                val alertMsg = getString(
                    ban.card.payanywhere.R.string.alert_exceeds_stock_message,
                )
                setupOutOfStockDialogOnUpdate(alertMsg, cartItem)
            } else {
                val alertMsg =
                    getString(ban.card.payanywhere.R.string.alert_no_stock_message, item.name)
                setupOutOfStockDialogOnUpdate(alertMsg, cartItem)
            }
        }
    }

    /**
     * This value is the amount checked by isQuickSaleAmountReady and reset by
     * clearQuickSaleAmount.
     */
    fun setQuickSaleAmount(quickSaleAmount: Money) {
        mQuickSaleAmount = quickSaleAmount
    }

    val quickSaleAmount: Money
        get() = mQuickSaleAmount

    fun isQuickSaleAmountReady(): Boolean = mQuickSaleAmount.isGreaterThanZero

    /**
     * Cashiers never get a free-item sale, even when the cart holds a free item with a zero total.
     */
    fun isFreeItemSaleReady(): Boolean {
        return !loginApi.isMerchantCashier && CartApi.isCartContainFreeItemAndTotalIsZero()
    }

    /**
     * Either a ready cart or a quick-sale amount above zero counts.
     */
    fun isAmountOrCartReady(): Boolean = CartApi.isCartReady() || isQuickSaleAmountReady()

    val isAmountOrFreeItemOrCartReady: Boolean
        get() = isAmountOrCartReady() || isFreeItemSaleReady()

    /**
     * Tax is the amount times the configured rate using Money's tax rounding. Non-taxable amounts
     * return a new Money().
     */
    fun getQuickSaleTax(quickSaleAmount: Money, taxable: Boolean): Money {
        return if (taxable) {
            Money.multiplyTaxRounding(quickSaleAmount, settingsApi.taxRate)
        } else {
            Money()
        }
    }

    fun getQuickSaleAmountWithTax(quickSaleAmount: Money, taxable: Boolean): Money {
        val tax = getQuickSaleTax(quickSaleAmount, taxable)
        return Money.add(quickSaleAmount, tax)
    }

    /**
     * The total comes entirely from CartApi; the tax helpers above are not used here.
     */
    fun getQuickSaleAmountWithTaxAndFee(
        quickSaleAmount: Money,
        taxable: Boolean,
        feeable: Boolean,
    ): Money {
        return CartApi.getDisplayTotal(quickSaleAmount, taxable, feeable)
    }

    fun clearQuickSaleAmount() {
        mQuickSaleAmount = Money(0L)
    }

    /**
     * Same walk as the receipt overload below, applied to the receipt property, and it also skips
     * express items.
     */
    fun adjustStockOnSale() {
        receipt?.let {
            if (it.receiptItems.isNotEmpty()) {
                for (receiptItem in it.receiptItems) {
                    if (!receiptItem.expressItem) {
                        adjustStockOnSale(receiptItem)
                    }
                }
            }
        }
    }

    /**
     * A null receipt or null item list changes nothing.
     */
    fun adjustStockOnSale(receipt: Receipt?) {
        if (receipt?.receiptItems != null) {
            for (receiptItem in receipt.receiptItems) {
                // Do not update stock quantity for express items
                if (!receiptItem.expressItem) {
                    adjustStockOnSale(receiptItem)
                }
            }
        }
    }

    /**
     * Stock is decremented by the sold quantity and clamped at zero, then saved; for example stock
     * 2 with quantity 5 becomes 0. Untracked items, missing prices or prices without stock enabled
     * are left alone.
     */
    fun adjustStockOnSale(item: ReceiptItem) {
        val price = mInventoryApi.getDbPriceByPk(item.priceId)
        if (price != null && item.trackable && price.stockEnabled) {
            var currentStock = price.stockQuantity
            price.stockQuantity = currentStock.minus(item.quantity).max(ItemQuantity.ZERO)
            mInventoryApi.editInventoryPrices(price)
        }
    }

    /**
     * The item's remaining stock is added back with no upper bound, under the same trackable and
     * stock-enabled conditions as a sale.
     */
    fun adjustStockOnRefundVoid(item: ReceiptItem) {
        val price = mInventoryApi.getDbPriceByPk(item.priceId)
        if (price != null && item.trackable && price.stockEnabled) {
            var currentStock = price.stockQuantity
            price.stockQuantity = currentStock.plus(item.remainingStock)
            mInventoryApi.editInventoryPrices(price)
        }
    }

    /**
     * True as soon as any trackable item has a stored price with stock enabled. A null receipt
     * gives false.
     */
    fun isRestockApplicable(receipt: Receipt?): Boolean {
        receipt?.let {
            for (receiptItem in it.receiptItems) {
                if (receiptItem.trackable) {
                    val price = mInventoryApi.getDbPriceByPk(receiptItem.priceId)

                    if (price != null && price.stockEnabled) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * The tax toggle is shown only for a non-quick-sale cart with at least one taxable item.
     * Cashiers use the cashier per-transaction setting and others the general one, and a null
     * setting hides it.
     */
    fun setUpDisableTaxOnCartMenuItem(
        enableDisableTax: MenuItem,
        isQuickSale: Boolean,
    ) {
        val isTaxable = CartApi.getCartItems().any { it.isTaxable }
        enableDisableTax.isVisible = if (isTaxable && !isQuickSale) {
            if (loginApi.isMerchantCashier) {
                settingsApi.cashierTaxPerTransactionEnabled == true
            } else {
                settingsApi.taxPerTransactionEnabled == true
            }
        } else {
            false
        }
        updateTaxMenuTitle(enableDisableTax)
    }

    /**
     * Flips the cart's tax flag, then relabels the menu item so it offers the opposite action.
     */
    fun handleTaxDisableOnCartToggle(enableDisableTax: MenuItem) {
        if (CartApi.isTaxDisabledOnCart()) {
            CartApi.enableTaxOnCart()
        } else {
            CartApi.disableTaxOnCart()
        }
        updateTaxMenuTitle(enableDisableTax)
    }

    private fun updateTaxMenuTitle(enableDisableTax: MenuItem) {
        if (CartApi.isTaxDisabledOnCart()) {
            enableDisableTax.setTitle(ban.card.payanywhere.R.string.enable_tax)
        } else {
            enableDisableTax.setTitle(ban.card.payanywhere.R.string.disable_tax)
        }
    }

    /**
     * The comparison ignores case, so "coffee" matches an existing "Coffee". It scans the
     * inventory list each time it is called.
     */
    fun checkForDuplicateItem(itemName: String): Boolean {
        val list = mInventoryApi.items
        for (item in list) {
            if (itemName.equals(item.name, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * mutate() gives this drawable its own state, so the gray tint does not affect other users of
     * the same resource. Clearing the image also turns off image deletion.
     */
    open fun clearAddItemImageView() {
        val itemImageView = mItemImageView
        if (itemImageView != null) {
            val backgroundResId = ban.card.payanywhere.R.drawable.add_photo_darkblue
            val drawable: Drawable? = ContextCompat.getDrawable(
                this,
                backgroundResId,
            )
            val backgroundColor = Color.GRAY
            drawable?.mutate()?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    backgroundColor,
                    BlendModeCompat.MODULATE,
                )
            itemImageView.setImageDrawable(drawable)
            mAllowDeleteItemImage = false
        }
    }

    @JvmField
    var mItemImageView: ImageView? = null

    fun clearAnimation(imageView: ImageView?) {
        imageView?.clearAnimation()
    }

    /**
     * Dialog helpers below return early when this is false, avoiding showing windows on a
     * finishing or destroyed activity.
     */
    fun isActivityValid(): Boolean {
        return !isDestroyed && !isFinishing
    }

    /**
     * Sync happens only in live mode after a background resume, with neither one-shot suppression
     * flag set and cellular sync allowed. When it declines, both flags are cleared, so a
     * suppression lasts for one check and both flags are always false after the call.
     */
    open fun shouldSync(): Boolean {
        val shouldSync = generalApi.isLiveMode &&
            isAppResumedFromBackground &&
            !mIsSyncDuringLogin &&
            !mPreventSyncNextTime &&
            isCellularSyncAllowed()
        if (!shouldSync) {
            mIsSyncDuringLogin = false
            mPreventSyncNextTime = false
        }
        return shouldSync
    }

    /**
     * While a sync is already in progress or the activity is finishing, it only shows the progress
     * snackbar. Otherwise it spins the icon, suspends until the io sync finishes, then stops the
     * spin.
     */
    suspend fun performSync(imageView: ImageView?, context: Context) {
        if (merchantSettingsSyncManager.isSyncInProgress || isFinishing) {
            showOrUpdateSnackBar(getString(ban.card.payanywhere.R.string.sync_progress))
            return
        }
        imageView?.startAnimation(
            AnimationUtils.loadAnimation(this, ban.card.payanywhere.R.anim.rotate_counterclockwise),
        )
        NABLog.d(TAG, "performSync")
        withContext(dispatchers.io) {
            merchantSettingsSyncManager.syncMerchantSettings()
        }
        clearAnimation(imageView)
    }

    /**
     * Starts the sync without waiting and does not stop the icon animation; clearAnimation has to
     * be called once the sync ends.
     */
    fun performSyncAsync(imageView: ImageView?, context: Context) {
        if (merchantSettingsSyncManager.isSyncInProgress || isFinishing) {
            showOrUpdateSnackBar(getString(ban.card.payanywhere.R.string.sync_progress))
            return
        }

        imageView?.startAnimation(
            AnimationUtils.loadAnimation(this, ban.card.payanywhere.R.anim.rotate_counterclockwise),
        )
        NABLog.d(TAG, "performSync")
        merchantSettingsSyncManager.syncMerchantSettingsAsync()
    }

    /**
     * Opens the PIN screen in cash-drawer mode. The result comes back to onActivityResult under
     * the drawer mode's index as request code.
     */
    fun openCashDrawerPinScreen() {
        val intent = Intent(this, PinActivity::class.java)
        intent.putExtra("accessMode", 0)
        val pinMode = PinMode.USE_DRAWER
        intent.putExtra(pinMode.toString(), true)
        intent.putExtra("FROM_SELL_ACTIVITY", true)
        startActivityForResult(intent, pinMode.index)
    }

    /**
     * Internal-server errors are replaced by a friendly message. Tapping OK clears the stored
     * inventory error so it is not shown again.
     */
    fun showBarcodeConstraintInventoryDialog(errorMessage: String) {
        if (!isActivityValid()) {

            return
        }

        val adb: AlertDialog.Builder = AlertDialog.Builder(this)
        adb.setTitle(ban.card.payanywhere.R.string.error_updating_database_title)
        var message = errorMessage
        if (connectionServiceUtil.isErrorInternalServer(message)) {
            message = getString(connectionServiceUtil.getInternalServerErrorFriendlyMessage())
        }
        adb.setMessage(message)
        adb.setCancelable(true)
        adb.setPositiveButton(
            ban.card.payanywhere.R.string.ok,
        ) { dialog, _ ->

            dialog.dismiss()
            mInventoryApi.setInventoryErrorMessage(null)
        }
        adb.show()
    }

    fun showProgressDialog(message: String) {
        dialogCreator.showProgressDialog(context, message)
    }

    fun showUnableToSaveInventoryDialog() {
        if (!isActivityValid()) {

            return
        }
        val adb: AlertDialog.Builder = AlertDialog.Builder(this)
        adb.setTitle(ban.card.payanywhere.R.string.error_updating_database_title)
        adb.setMessage(ban.card.payanywhere.R.string.error_updating_database)
        adb.setCancelable(true)
        adb.setPositiveButton(
            ban.card.payanywhere.R.string.ok,
        ) { dialog, _ ->

            dialog.dismiss()
        }
        adb.show()
    }

    /**
     * Shows a non-cancelable notice that closes itself after BARCODE_SCAN_STATUS_DIALOG_DELAY
     * milliseconds. The no-argument Handler uses the calling thread's looper, which is main for UI
     * calls.
     */
    fun showBTBarcodeScanStatusDialog() {
        if (!isActivityValid()) {

            return
        }

        val adb: AlertDialog.Builder = AlertDialog.Builder(this)
        adb.setMessage(ban.card.payanywhere.R.string.bluetooth_barcode_not_found)
        adb.setCancelable(false)
        val dialog: AlertDialog = adb.create()
        dialog.show()

        Handler().postDelayed(
            {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            },
            BARCODE_SCAN_STATUS_DIALOG_DELAY,
        )
    }

    /**
     * A blank or null label leaves the TextView unchanged. With tickets enabled the label is shown
     * in parentheses; otherwise it is put into the charge-label string.
     */
    fun setChargeCardLabel(tvCharge: TextView?, label: String?) {
        if (!label.isNullOrBlank()) {
            var chargeToDisplay = label
            if (settingsApi.ticketsEnabled) {
                chargeToDisplay = "($label)"
            } else {
                chargeToDisplay =
                    String.format(getString(ban.card.payanywhere.R.string.charge_label), label)
            }
            tvCharge?.text = chargeToDisplay
        }
    }

    /**
     * The callback sees start, the response and completion in order on main, while the lookup runs
     * on io. The coroutine is cancelled if the activity is destroyed.
     */
    fun executeOpenLastTransactionTask(callBack: TaskCallBackWithResponse) {
        lifecycleScope.launch {
            appendMappedUserAction(UserActions.ACTION_LAST_TRANSACTION)
            callBack.taskStart()
            val response = withContext(dispatchers.io) {
                this@BaseActivity.loadLastTransactionInfo()
            }

            callBack.handleResponse(response)
            callBack.taskComplete()
        }
    }

    /**
     * Any response that is not TransactionInfo, including null, is ignored. Split-tender or
     * incomplete sales send transaction id -1, so only the receipt is opened.
     */
    fun handleOpenLastTransactionResponse(response: Any?) {
        if (response !is TransactionInfo) {
            return
        }

        if (!deviceUtil.isTablet()) { // Handheld
            val intent =
                Intent(this@BaseActivity, TransactionDetailsActivity::class.java)
            intent.putExtra("receiptId", response.receiptId)
            intent.putExtra(EXTRA_FROM_LAST_TRANSACTION, true)
            var transactionId: Long = -1
            if (response.saleType != TransactionType.SPLIT_TENDER && response.isComplete) {
                transactionId = response.nabPk
            }
            intent.putExtra("transactionId", transactionId)
            startActivity(intent)
        } else { // Tablet
            var transactionId: Long = -1

            if (response.saleType != TransactionType.SPLIT_TENDER && response.isComplete) {
                transactionId = response.nabPk
            }

            TransactionDetailsFragment.newInstance(
                response.receiptId,
                transactionId,
                true,
                true,
            ).show(supportFragmentManager, "")
        }
    }

    /**
     * An AsyncTask can run only once, so the task executes only while it is still pending. A null
     * task does nothing.
     */
    fun executeFindCustomerTask() {

        lifecycleScope.launch {
            if (!isFindCustomerTaskRunning() && !isFindCustomerTaskFinished()) {
                mTaskFindCustomer?.execute()
                NABLog.d(TAG, "executeFindCustomerTask")
            }
        }
    }

    /**
     * Only a running task that has not been cancelled is affected. Its callback is cleared before
     * cancelling so no late result is delivered, and the reference is then dropped.
     */
    fun cancelFindCustomerTask() {
        try {
            mTaskFindCustomer?.let {
                if (!isFindCustomerTaskRunning() || it.isCancelled) {
                    return
                }

                it.setCallBack(null)
                it.cancel(true)
                mTaskFindCustomer = null
                NABLog.d(TAG, "cancelFindCustomerTask")
            }
        } catch (e: Exception) {
            NABLog.e(e)
        }
    }

    /**
     * Any exception while reading the status is logged and treated as not running.
     */
    fun isFindCustomerTaskRunning(): Boolean {
        return try {
            mTaskFindCustomer?.status == AsyncTask.Status.RUNNING
        } catch (e: Exception) {
            NABLog.e(e)

            false
        }
    }

    fun isFindCustomerTaskFinished(): Boolean {
        return try {
            mTaskFindCustomer?.status == AsyncTask.Status.FINISHED
        } catch (e: Exception) {
            NABLog.e(e)
            false
        }
    }

    /**
     * When the chosen price is out of stock, it shows the out-of-stock dialog and returns the
     * caller's result unchanged. Otherwise it adds one unit and returns the new cart item.
     */
    fun handleAddItemToCartFromAdapters(
        price: DbPrices?,
        item: InventoryItem,
        currentBasePrice: Money,
        modPkTotal: Long,
        result: SaleTransactionItem?,
    ): SaleTransactionItem? {
        return if (isNewPriceOutOfStock(price, item)) {
            val variantsList = item.getPricesList(mInventoryApi)
            if (variantsList.size > 1) {
                val variantName = item.name + " (" + price?.name + ")"
                val alertMsg =
                    getString(
                        ban.card.payanywhere.R.string.alert_no_stock_message,
                        variantName,
                    )
                setupOutOfStockDialogOnAddToCart(item, alertMsg, currentBasePrice, modPkTotal)
            } else {
                val alertMsg =
                    getString(ban.card.payanywhere.R.string.alert_no_stock_message, item.name)
                setupOutOfStockDialogOnAddToCart(item, alertMsg, currentBasePrice, modPkTotal)
            }
            result
        } else {
            overrideOrAddItemToCart(item, currentBasePrice, modPkTotal)
        }
    }

    /**
     * Posted to the UI thread so stock checks made off main can still show the dialog.
     */
    fun setupOutOfStockDialogOnUpdate(msg: String, cartItem: SaleTransactionItem) {
        runOnUiThread {
            showOutOfStockDialogOnUpdateInternal(cartItem, msg)
        }
    }

    fun setupOutOfStockDialogOnAddToCart(
        item: InventoryItem,
        msg: String,
        currentBasePrice: Money,
        modPkTotal: Long,
    ) {
        runOnUiThread {
            showOutOfStockDialogOnAddToCartInternal(
                item,
                msg,
                currentBasePrice,
                modPkTotal,
            )
        }
    }

    /**
     * Owners, admins and managers of an item that allows out-of-stock sales get an Override
     * button, which adds one unit anyway. Everyone else gets a plain alert.
     */
    private fun showOutOfStockDialogOnAddToCartInternal(
        item: InventoryItem,
        alertMsg: String,
        currentBasePrice: Money,
        modPkTotal: Long,
    ) {
        val title = getString(ban.card.payanywhere.R.string.error)
        if (loginApi.isMerchantOwnerOrAdminOrManager && item.allowOutOfStock) {
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertMsg)
                .setCancelable(false)
                .setNegativeButton(ban.card.payanywhere.R.string.override) { _, _ ->
                    overrideOrAddItemToCart(item, currentBasePrice, modPkTotal)
                }
                .setPositiveButton(
                    ban.card.payanywhere.R.string.ok,
                    null,
                ).show()
        } else {
            showAlertDialog(title, alertMsg)
        }
    }

    /**
     * Override updates the cart item only when it has no modifiers or discounts; otherwise the tap
     * does nothing.
     */
    private fun showOutOfStockDialogOnUpdateInternal(
        cartItem: SaleTransactionItem,
        alertMsg: String,
    ) {
        val title = getString(ban.card.payanywhere.R.string.error)
        if (loginApi.isMerchantOwnerOrAdminOrManager && cartItem.inventoryItem?.allowOutOfStock == true) {
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertMsg)
                .setCancelable(false)
                .setNegativeButton(ban.card.payanywhere.R.string.override) { _, _ ->
                    if (!cartItem.hasModsOrDiscounts()) {
                        overrideOrUpdateItemInCart(cartItem)
                    }
                }
                .setPositiveButton(
                    ban.card.payanywhere.R.string.ok,
                    null,
                ).show()
        } else {
            showAlertDialog(title, alertMsg)
        }
    }

    /**
     * The existing discount is kept, as a percent when the item uses percent discounts and
     * otherwise as the amount. The quantity is set to one at the current price.
     */
    fun overrideOrUpdateItemInCart(cartItem: SaleTransactionItem): SaleTransactionItem? {
        val amount: BigDecimal = if (cartItem.isDiscountPercent) {
            cartItem.discountPercent
        } else {
            cartItem.discountAmount.toBigDecimal()
        }

        return CartApi.updateItem(
            cartItem,
            ItemQuantity.ONE,
            cartItem.price,
            cartItem.priceId,
            null,
            amount,
            cartItem.isDiscountPercent,
            true,
        )
    }

    /**
     * Adds one unit with the given base price and modifier key total; a null result from CartApi
     * throws here.
     */
    fun overrideOrAddItemToCart(
        item: InventoryItem,
        currentBasePrice: Money,
        modPkTotal: Long,
    ): SaleTransactionItem {
        return CartApi.addItem(
            item,
            ItemQuantity.ONE,
            currentBasePrice,
            modPkTotal,
            null,
            false,
            null,
        )!!
    }

    /**
     * Returns a two-element Vector: a Boolean for whether to warn, and the message, empty when
     * false. Test drive and non-cashier users always get false. For example, a cashier with a void
     * limit of 50.00 asking to void 80.00 with no earlier refunds gets true and the cashier limit
     * message.
     */
    fun shouldDisplayRefundVoidLimitExceed(
        requestedRefundAmount: Money,
        transaction: ReceiptTransaction,
        isRefund: Boolean = false,
    ): Vector<Any> {
        val results = Vector<Any>()
        if (generalApi.isTestDrive || !loginApi.isMerchantCashier) {
            results.add(false)
            results.add("")

            return results
        }
        var refundVoidLimit: Money =
            if (isRefund) Money(settingsApi.cashierRefundLimit) else Money(settingsApi.cashierVoidLimit)
        var prevRefundAmount = Money(0L)

        // Becomes true once the transaction has any earlier refund, which selects the
        // partial-refund message.
        var is_partial_amount = false
        if (transaction is ReceiptCreditCardTransaction) {
            for (refTransaction in transaction.refundTransactions) {
                prevRefundAmount.add(refTransaction.refundAmount)
                is_partial_amount = true
            }
        } else if (transaction is ReceiptCashTransaction) {
            for (refTransaction in transaction.refundTransactions) {
                prevRefundAmount.add(refTransaction.refundAmount)
                is_partial_amount = true
            }
        }
        refundVoidLimit.subtract(prevRefundAmount)
        NABLog.d(TAG, "refundVoidLimit $refundVoidLimit requestedAmount $requestedRefundAmount")
        // A limit of zero or less never triggers the warning, whatever amount is requested.
        if (requestedRefundAmount.isGreaterThan(refundVoidLimit) && refundVoidLimit.isGreaterThan(
                BigDecimal.ZERO,
            )
        ) {
            results.add(true)
            if (is_partial_amount) {
                results.add(
                    getString(ban.card.payanywhere.R.string.refund_void_limit_partials_message),
                )

                return results
            } else {
                val message = getString(ban.card.payanywhere.R.string.cashier_refund_limit_exceed)

                results.add(message)

                return results
            }
        } else {
            results.add(false)
            results.add("")
        }
        return results
    }

    @JvmField
    var mBaseImageRequestCode = -1

    /**
     * True only for a trackable item whose price exists, has stock enabled and has stock exactly
     * zero. A null item or price gives false.
     */
    fun isNewPriceOutOfStock(price: DbPrices?, item: InventoryItem?): Boolean {
        return item != null &&
            item.isTrackable &&
            price?.stockQuantity == ItemQuantity.ZERO &&
            price.stockEnabled
    }

    fun requireStockAlert(prices: List<DbPrices>?, item: SaleTransactionItem?): Boolean {
        var value = false
        if (item != null) {
            value = requireStockAlert(prices, item.inventoryItem)
        }

        return value
    }

    /**
     * Alerts when any stock-enabled price of a trackable item is at or below its low-stock level,
     * or at zero. For example, low-stock 5 with stock 5 alerts. Null or empty price lists give
     * false.
     */
    fun requireStockAlert(prices: List<DbPrices>?, item: InventoryItem?): Boolean {
        var stockAlert = false
        if (item != null && !prices.isNullOrEmpty()) {
            for (price in prices) {
                if (item.isTrackable &&
                    price.stockEnabled &&
                    (price.stockQuantity <= price.lowStock || price.stockQuantity == ItemQuantity.ZERO)
                ) {
                    stockAlert = true
                    break
                }
            }
        }

        return stockAlert
    }

    /**
     * Shown once, outside test drive, after more than DISPLAY_RATING_DIALOG_THRESHOLD_COUNT
     * transactions, so first on the 26th. Today's date is recorded as the last time it was shown.
     */
    fun displayRatingDialog(deviceInfo: String) {
        if (!generalApi.isTestDrive && !settingsApi.hasRatingShown &&
            settingsApi.transactionCount > DISPLAY_RATING_DIALOG_THRESHOLD_COUNT
        ) {
            setUpRatingDialog(deviceInfo)
            settingsApi.setRatingLastShown(DateQuery.getDateForCalendar(DateQuery.todayStart()).toString(), loginApi)
        }
    }

    /**
     * Marks the rating as shown before building the dialog. The dialog cannot be cancelled, so the
     * user leaves it by choosing a rating and submitting.
     */
    fun setUpRatingDialog(deviceInfo: String) {
        settingsApi.setHasRatingShown(true)

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setCancelable(false)

        val view = layoutInflater.inflate(ban.card.payanywhere.R.layout.ask_review_dialog, null)

        val firstTextView = view.findViewById<TextView>(ban.card.payanywhere.R.id.firstTextLine)
        val secondTextView = view.findViewById<TextView>(ban.card.payanywhere.R.id.secondTextLine)
        val ratingBar = view.findViewById<RatingBar>(ban.card.payanywhere.R.id.ratingStars)
        val feedbackEditText = view.findViewById<EditText>(ban.card.payanywhere.R.id.feedbackEditText)

        firstTextView.setText(ban.card.payanywhere.R.string.how_are_we_doing)
        secondTextView.text =
            getString(ban.card.payanywhere.R.string.how_much_love_app, generalApi.appBrand.toString())

        feedbackEditText?.visibility = View.GONE
        ratingBar?.visibility = View.VISIBLE

        // Each star change updates ratingValue and enables Submit only above zero.
        ratingBar?.setOnRatingBarChangeListener { _, rating, _ ->
            ratingValue = rating
            ratingDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = ratingValue > 0.0f
        }

        dialogBuilder.setView(view)

        dialogBuilder.setPositiveButton(
            ban.card.payanywhere.R.string.submit,
        ) { _, _ ->
            if (ratingValue > 0.0f) {
                appendMappedUserAction(UserActions.ACTION_SUBMIT_RATING)
                ratingDialog?.dismiss()
                showReviewDialog(ratingValue, deviceInfo)
            }
        }

        ratingDialog = dialogBuilder.create()
        ratingDialog?.show()
        // AlertDialog buttons exist only after show(), so the initial disabled state is set here.
        ratingDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = ratingValue > 0.0f
    }

    /**
     * The whole receipt travels as an extra, so the split-tender screen starts from the amounts
     * already in it.
     */
    protected fun startSplitTenderForPartialAuthorization(receipt: Receipt?) {
        val intent = Intent(this, SplitTenderActivity::class.java)
        intent.putExtra("receipt", receipt)
        startActivity(intent)
    }

    // Low ratings ask for feedback, high ratings point to the store listing.
    private fun showReviewDialog(ratingValue: Float, deviceInfo: String) {
        // Called after the rating dialog closes; a finishing or destroyed activity skips it.
        if (!isActivityValid()) {
            return
        }

        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setCancelable(false)

        val view = layoutInflater.inflate(ban.card.payanywhere.R.layout.ask_review_dialog, null)

        val firstTextView = view.findViewById<TextView>(ban.card.payanywhere.R.id.firstTextLine)
        val secondTextView = view.findViewById<TextView>(ban.card.payanywhere.R.id.secondTextLine)
        val ratingBar = view.findViewById<RatingBar>(ban.card.payanywhere.R.id.ratingStars)
        val feedbackEditText = view.findViewById<EditText>(ban.card.payanywhere.R.id.feedbackEditText)

        ratingBar?.visibility = View.GONE

        val positiveButtonText: String
        // Ratings at or below MINIMUM_APPLICABLE_RATING ask for written feedback. Higher ratings
        // point to the store listing.
        if (ratingValue <= MINIMUM_APPLICABLE_RATING) {
            firstTextView.setText(ban.card.payanywhere.R.string.we_are_sorry)
            secondTextView.setText(ban.card.payanywhere.R.string.how_to_improve)
            feedbackEditText?.visibility = View.VISIBLE
            positiveButtonText = getString(ban.card.payanywhere.R.string.submit)
        } else {
            firstTextView.setText(ban.card.payanywhere.R.string.user_best)
            secondTextView.setText(ban.card.payanywhere.R.string.share_review_to_store)
            feedbackEditText?.visibility = View.GONE
            positiveButtonText = getString(ban.card.payanywhere.R.string.okay)
        }

        dialogBuilder.setView(view)
        // The builder gets null listeners, and the real handlers are attached after show(). That
        // way a tap does not auto-dismiss and the dialog can stay open until feedback is sent.
        dialogBuilder.setPositiveButton(positiveButtonText, null)
        dialogBuilder.setNegativeButton(ban.card.payanywhere.R.string.not_now, null)

        val dialog = dialogBuilder.create()
        dialog.show()

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (ratingValue <= MINIMUM_APPLICABLE_RATING) {
                appendMappedUserAction(UserActions.ACTION_FEEDBACK_SUBMIT)
                // The typed feedback is sent with the device info appended on a new line. The
                // dialog closes when the task completes.
                submitFeedback(dialog, true, "${feedbackEditText.text}\n$deviceInfo", ratingValue)
            } else {
                // Opens this package's store listing through the market scheme and closes the
                // dialog immediately.
                appendMappedUserAction(UserActions.ACTION_FEEDBACK_STORE)
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")),
                )
                dialog.dismiss()
            }
        }
        // "Not now" still submits the rating, marked as not submitted and with only the device
        // info.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            submitFeedback(dialog, false, deviceInfo, ratingValue)
        }
    }

    /**
     * The task is fire-and-forget. Only taskComplete acts, dismissing the dialog if the activity
     * is still valid.
     */
    private fun submitFeedback(dialog: AlertDialog, isSubmit: Boolean, feedback: String, ratingValue: Float) {
        NABLog.d(TAG, "submitFeedback $isSubmit $feedback $ratingValue")
        val submitFeedbackCallBack = object : TaskCallBackWithResponse {
            override fun taskStart() {
            }

            override fun handleResponse(response: Any?) {
            }

            override fun taskComplete() {
                if (isActivityValid()) {
                    dialog.dismiss()
                }
            }
        }
        SubmitFeedbackInternallyTask(submitFeedbackCallBack, feedback, ratingValue).execute()
    }

    /**
     * Clears the shown flag only when the dialog was open, so a rating closed this way can be
     * offered again later.
     */
    fun dismissRatingDialog() {
        if (ratingDialog != null && ratingDialog!!.isShowing) {
            ratingDialog?.dismiss()
            settingsApi.setHasRatingShown(false)
        }
    }

    companion object {
        const val MANUAL_ENTRY: Int = 2
        const val CAMERA_SCANNER: Int = 0
        const val BT_SCANNER: Int = 1
        const val PRINT_ORDER_NOTIFICATION = "print_order"

        const val BARCODE_SCAN_STATUS_DIALOG_DELAY: Long = 1000

        const val DISPLAY_RATING_DIALOG_THRESHOLD_COUNT = 25
        /**
         * Ratings at or below this value go to the feedback path.
         */
        const val MINIMUM_APPLICABLE_RATING = 3
        /**
         * Milliseconds, compared against System.currentTimeMillis in isAppResumedFromBackground.
         */
        const val LAST_UNLOCK_TIMEOUT: Long = 2000

        const val EXTRA_TRACK_ITEM: String = "trackItem"
        const val EXTRA_ALLOW_OUTOFSTOCK: String = "allowOutOfStock"
        const val EXTRA_MANAGE_STOCK: String = "manageStock"
        const val EXTRA_CRUD_MODE: String = "crudMode"

        const val EXTRA_TICKET_ACTIVE: String = "isTicketActive"
        const val EXTRA_IS_FRACTIONAL_QUANTITY: String = "isFractionalQuantity"
        const val EXTRA_ACTIVE_RECEIPT: String = "activeReceipt"

        const val EXTRA_FROM_LAST_TRANSACTION: String = "fromLastTransaction"

        const val TRANSACTION_DECLINED: String = "isTransactionEMVDeclined"

        /**
         * Static, so every activity shares it. Set elsewhere, it suppresses the PIN check on the
         * next base resume, which then clears it.
         */
        @JvmStatic
        var mDoNotCallBaseResume: Boolean = false

        /**
         * Static and shared across activities; onResume clears it after lock handling.
         */
        @JvmStatic
        var mHideDialogWarning: Boolean = false

        internal val TAG: String = BaseActivity::class.java.getSimpleName()
    }

    /**
     * clearAddItemImageView resets it whenever the placeholder image is restored.
     */
    @JvmField
    var mAllowDeleteItemImage: Boolean = false

    @JvmField
    var mIsDialogShowing: Boolean = false

    @JvmField
    var mTransTryCount: Int = 0
}
