/*
 * Base home-screen activity that ties resume and pause to broadcast receivers, listeners and
 * background work. On resume it registers cart, printer-search, connectivity and app-update hooks,
 * plus the sync receiver unless a transaction was just in progress. When the app returns from
 * background it may also sync and then send a device heartbeat. On pause it undoes each
 * registration. Connectivity changes travel from ConnectivityReceiver through connectivityListener
 * into onNetworkConnectionChanged, which may prompt about pending offline transactions, retry an
 * offline settings save and refresh an expired proxy token. checkForCashDrawer stores a qualifying
 * printer that isCashDrawerActive and openCashDrawer later read.
 */
package com.jalrorex.core

import com.google.android.material.appbar.MaterialToolbar
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.NabException
import com.jalrorex.api.PAProxyApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.Printer
import com.jalrorex.appaction.model.AppAction
import com.jalrorex.appaction.receivers.AppUpdateListener
import com.jalrorex.appaction.receivers.AppUpdateReceiver
import com.jalrorex.cardreader.CardReaderActivity
import com.jalrorex.core.broadcast.registerSafeReceiver
import com.jalrorex.core.log.NABLog
import com.jalrorex.coroutineworkers.startProcessOfflineCashTransaction
import com.jalrorex.data.push.PushNotification
import com.jalrorex.devicemonitor.interfaces.IDeviceMonitorService
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.paengine.helper.PATutorialHelper
import com.jalrorex.paengine.transaction.IPendingTxnRetrieveListener
import com.jalrorex.paengine.util.receivers.ConnectivityReceiver
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.transactionstate.resetTransactionState
import com.jalrorex.ui.login.LoginActivity
import com.jalrorex.ui.navigation.LeftNavigationDrawerFragment
import com.jalrorex.ui.terminal.interfaces.IHomeBehaviour
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.util.Extensions
import com.jalrorex.util.isAppUpdateDialogVisible
import com.jalrorex.util.showUpdateAppDialog
import com.jalrorex.util.showUserExceptionDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

abstract class AbstractHomeActivity : BaseTransactionsActivity(), IHomeBehaviour, OnCartChangedListener {
    companion object {
        /**
         * Pause before retrying a settings save once connectivity returns, so the save does not
         * start the instant the network event arrives.
         */
        private const val DELAY_MS = 1000L
        private val TAG = AbstractHomeActivity::class.simpleName
        private fun createConnectivityReceiver(): ConnectivityReceiver = ConnectivityReceiver()
    }

    /**
     * Set through setTransactionInProgress; the next resume skips sync registration and the
     * resume-from-background sync, then clears it, so only one resume is affected.
     */
    private var transactionInProgress = false
    /**
     * Lazy, so the lookup runs on first access; it must come after the content view holds
     * R.id.drawer_layout, or the cast to the non-null DrawerLayout throws.
     */
    val mDrawerLayout: DrawerLayout by lazy { findDrawerLayout() }
    var mLeftNavigationDrawerFragment: LeftNavigationDrawerFragment? = null
        protected set
    /**
     * Written only by checkForCashDrawer and never reset to null in this class, so a printer found
     * once stays in use until the activity is recreated.
     */
    private var cashDrawerPrinter: Printer? = null
    /**
     * Stops the out-of-paper alert from repeating; cleared on pause so the alert can appear again
     * after the next resume.
     */
    protected var printerErrorDialogDisplayed = false
    var mAmount: String? = null
        protected set

    protected val featuresApi by inject<FeaturesApi>()
    protected val printerApi by inject<IPrinterApi>()
    internal val paProxyApi by inject<PAProxyApi>()

    private val connectivityReceiver: ConnectivityReceiver by lazy { createConnectivityReceiver() }
    private val appUpdateReceiver = AppUpdateReceiver()
    private val appUpdateListener = object : AppUpdateListener {
        override fun onAppUpdateRequest(appUpdate: AppAction.AppUpdateAction) {
            // An update request is dropped unless no amount or cart item is pending and no update
            // dialog is already showing.
            if (isNoAmountOrItemInCart() && !dialogCreator.isAppUpdateDialogVisible) {
                dialogCreator.showUpdateAppDialog(this@AbstractHomeActivity, appUpdate, null)
            }
        }
    }
    private fun findDrawerLayout(): DrawerLayout {
        return findViewById<View>(R.id.drawer_layout) as DrawerLayout
    }

    protected var syncIcon: ImageView? = null
    private val connectivityListener = object : ConnectivityReceiver.ConnectivityReceiverListener {
        override fun onNetworkConnectionChanged(isConnected: Boolean) = this@AbstractHomeActivity.onNetworkConnectionChanged(isConnected)
    }

    /**
     * Runs three independent checks; the pending-offline check returns early when disconnected,
     * and the settings save and the proxy refresh only run when connected.
     */
    private fun onNetworkConnectionChanged(isConnected: Boolean) {
        NABLog.d(TAG, "onNetworkConnectionChanged $isConnected")
        checkPendingOfflineTransactions(isConnected,featuresApi, settingsApi)
        // Save Settings After Network Connectivity Check
        if (isConnected && settingsApi.wasLastSaveOffline) {
            NABLog.d(TAG, "Saving settings as we were offline for last save attempt")
            // Runs on the IO dispatcher after the one-second delay, so the cloud save stays off
            // the main thread.
            lifecycleScope.launch(coroutineDispatchers.io) {
                delay(DELAY_MS)
                settingsApi.saveToCloud(loginApi)
            }
        }
        // Refreshes only when the token is expired; an unexpired token just logs, and a
        // disconnected state does nothing.
        if (isConnected && paProxyApi.isProxyTokenExpired) {
            lifecycleScope.launch(coroutineDispatchers.io) {
                paProxyApi.refreshPAProxySession(null)
            }
        } else if (isConnected) {
            NABLog.d(TAG, "Proxy token has not expired, no need to get it again")
        }
    }

    private val syncCompleteTaskReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            NABLog.d(TAG, "mSyncReceiver onReceive")
            performAfterSyncCompleteTask(intent)
        }
    }

    private val deviceMonitorService by inject<IDeviceMonitorService>()

    /**
     * Receives the pending-offline count from retrieveTotalPendingOfflineTxn and hands it to the
     * prompt.
     */
    private val pendingTxnListener = IPendingTxnRetrieveListener { pendingCount -> showOfflineTransactionPrompt(pendingCount) }

    /**
     * A count of zero or less shows nothing; a count of 3 puts "3" into the message. Yes logs the
     * user action and opens the transaction list, while Later dismisses and starts offline cash
     * processing.
     */
    private fun showOfflineTransactionPrompt(pendingCount: Long) {
        lifecycleScope.launch {
            if (pendingCount > 0) {
                val title = getString(R.string.offline_transaction)
                val message = getString(R.string.offline_txn_prompt_connectivity, pendingCount.toString())
                // Not cancelable, so the user must pick one of the two buttons.
                showAlertDialog(
                    title,
                    message,
                    getString(R.string.yes),
                    getString(R.string.later),
                    false,
                    { _, _ ->
                        appendMappedUserAction(UserActions.ACTION_OFFLINE_TRANSACTIONS)
                        startTransactionListActivity(1)
                    },
                    { dialog, _ ->
                        dialog.dismiss()
                        startProcessOfflineCashTransaction(context)
                    })
            }
        }

    }

    abstract fun showOpenCashDrawerMenu()

    /** A fragment that has a toolbar hooks it to the left menu. */
    open fun setupDrawerLayout(toolbar: MaterialToolbar) {
        mLeftNavigationDrawerFragment?.setUp(mDrawerLayout, toolbar)
    }

    private fun startCardReaderActivity(dialog: DialogInterface, id: Int) {
        startActivity(Intent(this, CardReaderActivity::class.java))
    }

    private fun dismissDialog2(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }

    override fun getReaderListener(): IReaderListener = mReaderListener

    /**
     * When the app is resumed from the background, we try to sync data after which we send the device status.
     */
    private fun syncOnResumeFromBackground() {
        if (isAppResumedFromBackground) {
            lifecycleScope.launch {
                if (shouldSync()) {
                    performSync(syncIcon, this@AbstractHomeActivity)
                }
                sendDeviceHeartbeat()
            }
        }
    }

    override fun closeLeftDrawer() {
        val drawerView = findViewById<View>(R.id.left_navigation_drawer)
        // The null check covers layouts without the left drawer view, and closing only an open
        // drawer avoids a redundant call.
        if (drawerView != null && mDrawerLayout.isDrawerOpen(drawerView)) {
            mDrawerLayout.closeDrawer(drawerView)
        }
    }

    override fun openLeftDrawer() {
        appendMappedUserAction(UserActions.ACTION_OPEN_NAVIGATION_DRAWER)
        val drawerView = findViewById<View>(R.id.left_navigation_drawer)
        if (drawerView != null && !mDrawerLayout.isDrawerOpen(drawerView)) {
            mDrawerLayout.openDrawer(drawerView)
        }
    }

    fun openLeftDrawer(item: MenuItem): Boolean {
        appendMappedUserAction(UserActions.ACTION_OPEN_NAVIGATION_DRAWER)
        // True only when the drawer toggle consumes the item; a missing fragment or toggle yields
        // false, so the caller can handle the item itself.
        if (mLeftNavigationDrawerFragment?.toggle != null && mLeftNavigationDrawerFragment?.toggle?.onOptionsItemSelected(item) == true) {
            return true
        }
        return false
    }

    /**
     * Registers each hook that performAppPauseTask removes, so the two must stay paired to avoid
     * leaked or double-registered receivers.
     */
    override fun performAppResumeTask() {
        super.performAppResumeTask()
        CartApi.addOnCartChangedListener(this)
        // Printer Support
        if (settingsApi.isPrinterSupportEnabled) {
            startPrinterSearch(printerApi, printerChangeListener)
        }
        checkAndShowAutoBatchCloseTipsAdjustAlert()
        registerConnectivityReceiver()
        registerAppUpdateReceiver(appUpdateListener)

        // A resume right after a transaction skips both the sync receiver and the background sync.
        if (!transactionInProgress) {
            registerSyncReceiver()
            syncOnResumeFromBackground()
        }
        transactionInProgress = false
        // Uses the current connectivity state, since no connectivity event may arrive while the
        // activity is already connected.
        checkPendingOfflineTransactions(connectivityVerifier.isConnectedToInternet,featuresApi, settingsApi)


    }

    /**
     * Mirrors performAppResumeTask: stops printer search, drops the cart listener and unregisters
     * all three receivers.
     */
    override fun performAppPauseTask() {
        super.performAppPauseTask()
        if (settingsApi.isPrinterSupportEnabled) {
            stopPrinterSearch(printerApi)
        }
        printerErrorDialogDisplayed = false
        CartApi.removeOnCartChangedListener(this@AbstractHomeActivity)
        unregisterConnectivityReceiver()
        unregisterSyncReceiver()
        unregisterAppUpdateReceiver()
    }

    private fun registerAppUpdateReceiver(listener: AppUpdateListener) {
        val intentFilter = IntentFilter("com.jalrorex.appaction.receivers.AppUpdateReceiver")
        // The listener lives on the receiver's companion and is set before registration, so the
        // first broadcast already finds it.
        AppUpdateReceiver.listener = listener
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, appUpdateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterAppUpdateReceiver() {
        try {
            unregisterReceiver(appUpdateReceiver)
            // Cleared only after a successful unregister; if unregister throws, the listener stays
            // set and the error is logged.
            AppUpdateReceiver.listener = null
        } catch (e: Exception) {
            NABLog.e(TAG, "unregisterAppUpdateReceiver $e")
        }
    }

    private fun registerConnectivityReceiver() {
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Set before registering, so network events delivered right after registration reach
        // onNetworkConnectionChanged.
        ConnectivityReceiver.connectivityReceiverListener = connectivityListener
        ContextCompat.registerReceiver(this, connectivityReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterConnectivityReceiver() {
        try {
            unregisterReceiver(connectivityReceiver)
            ConnectivityReceiver.connectivityReceiverListener = null
        } catch (ex: Exception) {
            // IllegalArgumentException means the receiver was not registered, for example on a
            // pause without a matching resume, and is ignored; other errors are logged.
            if (ex is IllegalArgumentException) {
                // Do nothing
            } else {
                NABLog.e(TAG, "Unregister connectivity error", ex)
            }
        }
    }

    private fun registerSyncReceiver() {
        val intentFilter = IntentFilter("com.jalrorex.ui.SYNC_COMPLETE")
        // registerSafeReceiver is used here instead of ContextCompat.registerReceiver as the other
        // receivers use.
        registerSafeReceiver(syncCompleteTaskReceiver, intentFilter)
    }

    private fun unregisterSyncReceiver() {
        try {
            unregisterReceiver(syncCompleteTaskReceiver)
        } catch (ex: Exception) {
            // An unregistered sync receiver is expected after a resume that skipped registration
            // because a transaction was in progress.
            if (ex is IllegalArgumentException) {
                // Do nothing
            } else {
                NABLog.e(TAG, "Unregister sync error", ex)
            }
        }
    }

    /**
     * Returns true after redirecting to login, so callers should stop their own setup; false means
     * the database settings are initialized.
     */
    protected fun restartOnSettingsInvalid(): Boolean {
        if (!settingsApi.isDbSettingsInitialized) {
            val intent = Intent(this, LoginActivity::class.java)
            // These flags clear the existing task, so back navigation cannot return to this
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            return true
        }
        return false
    }

    fun setTransactionInProgress(inProgress: Boolean) {
        transactionInProgress = inProgress
    }

    /**
     * Send device status to server and record whether it was sent.
     */
    private suspend fun sendDeviceHeartbeat() {
        // A failed send is recorded through setHeartBeatSent(false) rather than thrown, and the
        // breadcrumb notes the device monitor being disabled.
        withContext(coroutineDispatchers.io) {
            val success = deviceMonitorService.retrieveDeviceStatusAndSend()
            if (!success) {
                NABLog.breadcrumb("Failed to send device status, disabling device monitor")
            }
            deviceMonitorService.setHeartBeatSent(success)
        }
    }

    override fun shouldStartReader(): Boolean {
        // Readers that support a second screen never start from here; all others defer to the
        // parent's decision.
        if (mReaderFactory.isSecondScreenSupportedReader) {
            return false
        }
        return super.shouldStartReader()
    }

    private fun checkPendingOfflineTransactions(connectStatus: Boolean, api: FeaturesApi, settingsApi: SettingsApi) {
        // The check and the flag reset happen under one lock, so two quick connectivity events
        // trigger only one retrieval. The retrieval itself runs outside the lock.
        synchronized(this) {
            if (!connectStatus || !api.isStoreForwardSupported || !settingsApi.isPromptForPendingOfflineTransactions) {
                return
            }
            // Set to false here to avoid opening dialog twice which may happen
            // if network connection event comes in twice.
            settingsApi.setPromptForPendingOfflineTransactions(false)
        }
        retrieveTotalPendingOfflineTxn(pendingTxnListener)
    }

    abstract fun performAfterSyncCompleteTask(intent: Intent?)

    /**
     * Checks the selected printer's status on smart terminals once the printer refresh completes.
     */
    override fun onPrinterRefreshCompleted() {
        super.onPrinterRefreshCompleted()
        // Runs only on smart terminals with at least one printer, and only if no printer error
        // alert has been shown since the last pause.
        if (mDeviceUtil.isSmartTerminal && printerApi.isPrinterExists && !printerErrorDialogDisplayed) {
            checkForPrinter()
        }
    }

    private fun checkForPrinter() {
        NABLog.d(TAG, "checkForPrinter")
        if (!deviceUtil.isSmartTerminal) return
        lifecycleScope.launch(coroutineDispatchers.io) {
            // Takes the first printer that is selected and offline; if there is none, no status
            // refresh or alert happens.
            val defaultPrinter = printerApi.printers.firstOrNull {
                it.isSelected && !it.isOnline && !printerErrorDialogDisplayed
            }
            defaultPrinter?.refreshStatus()
            // Only an out-of-paper condition raises the alert; other offline causes stay silent.
            if (defaultPrinter?.isOutOfPaper == true) {
                withContext(coroutineDispatchers.main) {
                    showAlertDialog(getString(R.string.error), getString(R.string.printer_offline) + " " + getString(R.string.printer_paper_empty), null)
                    // Set on the main dispatcher together with the dialog, so later checks see it
                    // and skip.
                    printerErrorDialogDisplayed = true
                }
            }
        }
    }

    protected fun checkForCashDrawer() {
        NABLog.d(TAG, "checkForCashDrawer")
        lifecycleScope.launch(coroutineDispatchers.io) {
            val selectedAndAvailablePrinters = printerApi.selectedAndAvailablePrinters
            // The first selected, available printer with a cash drawer that can be opened from the
            // sell screen wins; with none, cashDrawerPrinter keeps its previous value and no menu
            // is shown.
            val qualifyingPrinter: Printer? = selectedAndAvailablePrinters.firstOrNull {
                it.isCashDrawerSelected && it.canOpenCashDrawerFromSellScreen()
            }

            if (qualifyingPrinter != null) {
                cashDrawerPrinter = qualifyingPrinter
                withContext(coroutineDispatchers.main) {
                    showOpenCashDrawerMenu()
                }
            }
        }
    }

    fun displayTutorialActivityTutorialIfFirstTime() {
        lifecycleScope.launch(coroutineDispatchers.io) {
            if (generalApi.isPresentationTutorialFirstTime) {
                withContext(coroutineDispatchers.main) {
                    if (loginApi.firstLogin) {
                        startTutorialActivity(PATutorialHelper.presentationTutorial)
                    }
                }
                // Cleared even when this is not the first login, so the tutorial is offered at
                // most once per flag reset.
                generalApi.isPresentationTutorialFirstTime = false
            }
        }
    }

    fun logoutOrCloseOnBackPress() {
        try {
            // Test-drive users are logged out and the activity closes; other users keep the
            // activity alive by moving the task to the back.
            if (loginApi.isTestDriveUser) {
                Extensions.logout(this, false)
                super.onBackPressed()
            } else {
                moveTaskToBack(true)
            }
        } catch (e: NabException) {
            var message = e.message
            // An empty exception message is replaced by the generic unhandled-error text before
            // the dialog is shown.
            if (message!!.isEmpty()) {
                message = getString(R.string.unhandled_error)
            }
            dialogCreator.showUserExceptionDialog(this, message)
        }
    }

    //region
    //Open Cash Drawer
    val isCashDrawerActive: Boolean
        get() {
            // False until checkForCashDrawer has stored a printer, and it re-reads the printer's
            // current drawer settings on each access.
            return cashDrawerPrinter != null && (cashDrawerPrinter?.isCashDrawerSelected == true) && cashDrawerPrinter?.canOpenCashDrawerFromSellScreen() == true
        }

    fun openCashDrawer(shouldOpenPinScreen: Boolean) {
        if (isCashDrawerActive) {
            // The PIN screen appears only when the drawer needs a PIN and the caller asks for it.
            // Otherwise the drawer opens through the default printer, and with no default printer
            // an alert asks the user to select one.
            if ((cashDrawerPrinter != null) && (cashDrawerPrinter?.isCashDrawerPinRequired) == true && shouldOpenPinScreen) {
                openCashDrawerPinScreen()
            } else if (printerApi.defaultPrinter != null) {
                openCashDrawer(null)
            } else {
                val cashDrawer = getString(R.string.printer)
                showAlertDialog(cashDrawer, getString(R.string.no_default_printer) + " " + getString(R.string.select_printer))
            }
        }
    }

        //endregion

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateActions() {
        super.onCreateActions()
        NABLog.d(TAG, "onCreateActions")
        // Set the initial service fee flag
        setInitialServiceFeeFlag(settingsApi.serviceFeeEnabledPerCheckout)
        // Reset the transaction state
        resetTransactionState()
        // Reads optional launch extras; each extra is applied only when present, so a plain launch
        // keeps the defaults.
        val startingIntent = intent
        if (startingIntent != null) {
            val extras = startingIntent.extras
            if (extras != null) {
                if (extras.containsKey("syncDuringLogin")) {
                    mIsSyncDuringLogin = extras.getBoolean("syncDuringLogin", false)
                }
                if (extras.containsKey("amountDue")) {
                    mAmount = extras.getString("amountDue")
                }
                // A push notification passed under "pushMsg" is processed right away during
                // creation.
                val pushNotification = IntentCompat.getParcelableExtra(intent, "pushMsg", PushNotification::class.java)
                if (pushNotification != null) {
                    processSemiIntegrationPushNotification(context, pushNotification)
                }
            }
        }
        resetFlagsEnteringNewSaleScreen()
        checkAndShowBatteryLowWarning()
    }


    /**
     * The pause task runs before super.onPause, and the resume task runs after super.onResume, so
     * receivers are only registered while the parent considers the activity resumed.
     */
    override fun onPause() {
        performAppPauseTask()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        performAppResumeTask()
    }

    override fun onStart() {
        super.onStart()
        // The reader setup prompt is marked shown before the dialog opens, so it appears at most
        // once, and never on built-in-reader devices or after a database upgrade.
        if (!mReaderUtil.getIsReaderSetupPromptShown()) {
            if (!generalApi.isDBUpgraded && !mDeviceUtil.isBuiltInReaderDevice()) {
                mReaderUtil.setIsReaderSetupPromptShown(true)
                showAlertDialog(
                    R.string.reader_setup_message_prompt,
                    R.string.yes,
                    R.string.skip,
                    false,
                    {  dialog,  id -> startCardReaderActivity(dialog, id)},
                    {  dialog,  id -> dismissDialog2(dialog, id)})
            }
        }
        // mIsDialogShowing keeps repeated starts from stacking account setup error dialogs.
        if (!mIsDialogShowing && !generalApi.isSupportedAccount) {
            mIsDialogShowing = true
            showAccountSetupErrorDialog(this@AbstractHomeActivity)
        }
    }

}
