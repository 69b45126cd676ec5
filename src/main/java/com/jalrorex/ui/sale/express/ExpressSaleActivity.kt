/*
 * Runs the express-item sale screen: it puts an ExpressSaleFragment under a toolbar and turns
 * card-reader events into payment, error or decline handling. Reader callbacks come in through
 * readerListener. Most of them post their work with runOnUiThread. Unsupported cards are turned
 * away, and good reads go to handleReadCard, which either opens payment or hands the card to the
 * fragment until an amount exists. Cart changes either restart the reader for the new amount or
 * raise the transaction-limit dialog. The cart listener is added in onResume and removed in
 * onPause. Decline overlays get overlayDialogActionListener attached, so their action button
 * restarts the reader and can offer a declined receipt.
 */
package com.jalrorex.ui.sale.express

import com.jalrorex.domain.payments.TransactionMode
import android.content.DialogInterface
import android.os.Handler
import android.view.KeyEvent
import androidx.annotation.VisibleForTesting
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.CartApi
import com.jalrorex.api.listeners.OnCartChangedListener
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.Receipt
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.CoreActivity
import com.jalrorex.core.handleKsnReaderStatus
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.InputType
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.views.interfaces.IProcessingActivity
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * The handlers below share mutable flags such as mCard, isEmv, mAllowEmvProcessing and
 * mDeclinedCard, so the order in which reader events arrive decides what each handler sees.
 */
class ExpressSaleActivity : BaseReaderActivity(), IProcessingActivity,
    OnCartChangedListener, ExpressSaleListener {

    /**
     * Assigned in onCreateActions and null before that; every use here is null-safe or checked
     * first.
     */
    @VisibleForTesting
    var expressSaleFragment: ExpressSaleFragment? = null

    private var toolbar: MaterialToolbar? = null

    /** A dialog fragment (a reader or limit prompt) is shown over the sale and owns the reader. */
    private val isReaderFragmentPresented: Boolean
        get() = supportFragmentManager.fragments.any { it is DialogFragment && it.isAdded }

    /**
     * This single object is registered with mReaderFactory, readerHelper and the second-screen
     * reader in onResume, set again in startReaderListener, and returned by getReaderListener.
     */
    private val readerListener = object : IReaderListener {
        override fun getTransactionAmountForReader(): String {
            return this@ExpressSaleActivity.getTransactionAmountForReaderCallback()
        }

        override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {
            // The account check runs before logging and off the UI thread, so an unsupported
            // account stops every read result, success or failure, at the setup error dialog.
            if (!generalApi.isSupportedAccount) {
                showAccountSetupErrorDialog(this@ExpressSaleActivity)
                return
            }
            NABLog.d(CoreActivity.TAG, "onCardRead $resultCode")
            runOnUiThread {
                // Clears the previous declined card so a new read never carries stale ICC data
                // into the decline path.
                mDeclinedCard = null
                if (resultCode == CardReadResult.SWIPE_SUCCESS) {
                    // Contactless MSD reads and forced-PIN mismatches are both rejected; the
                    // dialog's button clears transparent views and restarts the reader so the
                    // customer can present the card again.
                    if (card?.isContactlessMSD == true) {
                        showAlertDialog(
                            R.string.unable_to_process,
                            R.string.contactless_msd_not_supported_msg,
                        ) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            removeAllTransparentView()
                            mReaderFactory.startReader()
                        }
                    } else if (isForcedPinDebitOrIsNotDebitCardOnForcePin(card)) {
                        showAlertDialog(
                            R.string.unable_to_process,
                            R.string.pin_debit_only_alert_msg,
                        ) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            removeAllTransparentView()
                            mReaderFactory.startReader()
                        }
                    } else if (isQuickSaleAmountReady()) {
                        expressSaleFragment?.addExpressItemFromFields { card?.let { handleReadCard(it) } }
                    } else card?.let { handleReadCard(it) }
                } else {
                    // Every non-success result starts by dropping whatever overlay is on screen
                    // before choosing its own feedback.
                    overlayDialogManager.dismissOverlayDialog()
                    when (resultCode) {
                        CardReadResult.DECLINED, CardReadResult.TERMINATED -> {
                            // Only chip reads with ICC data record an offline decline, using the
                            // cart total and a zero second amount; paymentDeclinedOffline runs for
                            // both DECLINED and TERMINATED either way.
                            if (card?.iccData != null) {
                                mDeclinedCard = card
                                updateTransactionFromOfflineDeclinedReceipt(
                                    CartApi.getTotal(),
                                    Money(BigDecimal.ZERO),
                                    mDeclinedCard?.iccData,
                                )
                            }
                            paymentDeclinedOffline(resultCode, card)
                        }
                        CardReadResult.ICC_CARD_REMOVED -> {
                            // The early-removal overlay is built without an action button and is
                            // dismissed after 2000 ms by a Handler on the UI thread; the
                            // contactless "see phone" message is shown at once alongside it.
                            val config = OverlayDialogConfig.Builder(
                                OverlayDialogType.EMV_CARD_REMOVED_EARLY,
                            )
                                .action1TextRes(null)
                                .build(resources)
                            overlayDialogManager.showOverlayDialog(config)
                            Handler().postDelayed(
                                { overlayDialogManager.dismissOverlayDialog() },
                                2000,
                            )
                            showContactlessError(R.string.please_see_phone)
                        }
                        CardReadResult.SEE_PHONE -> {
                            showContactlessError(R.string.please_see_phone)
                        }
                        CardReadResult.MULTIPLE_CARDS_READ -> {
                            showContactlessError(R.string.one_card_only)
                        }
                        else -> handleCardReadError(resultCode)
                    }
                }
            }
        }

        override fun onPinKeyEntered(pinAsterisk: String) {
            runOnUiThread {
                handlePinKeyEntered(pinAsterisk)
            }
        }

        override fun onReturnPinEntryResult(result: PinEntryResult?, data: Map<String, String>?) {
            runOnUiThread {
                checkPinEntryResult(result, data, null)
            }
        }

        override fun onReaderInfoReturned(
            firmwareVersion: String?,
            batteryLevel: String?,
            data: Map<String?, String?>?,
        ) {
            // Unlike the other callbacks, this calls onReaderReady directly rather than through
            // runOnUiThread.
            this@ExpressSaleActivity.onReaderReady()
        }

        override fun onReaderStatusChanged(status: ReaderStatus?) {
            NABLog.d(CoreActivity.TAG, "onReaderStatusChanged $status")
            runOnUiThread {
                when (status) {
                    ReaderStatus.SWIPER_CONNECTED -> onReaderConnected()
                    ReaderStatus.SWIPER_DISCONNECTED -> onReaderDisconnected()
                    ReaderStatus.SWIPER_READY -> onReaderReady()
                    // EMV starts only when mAllowEmvProcessing is true and the cart is ready.
                    // Example: a card inserted with an unready cart sets the flag to false and
                    // restarts the reader, so later inserts also skip EMV until a timeout or card
                    // error sets it back to true.
                    ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                        onReaderCardInserted(this@ExpressSaleActivity)
                        if (mAllowEmvProcessing == true && CartApi.isCartReady()) {
                            startEmvProcess(status, null)
                        } else {
                            mAllowEmvProcessing = false
                            mReaderFactory.startReader()
                        }
                    }
                    // Kept as an explicit empty branch so card-removal prompts skip the overlay
                    // dismissal done in the else branch.
                    ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD -> { }
                    ReaderStatus.SWIPER_NOT_RESPONSIVE -> showAlertDialog(R.string.reconnect_card_reader)
                    ReaderStatus.SWIPER_BATTERY_LOW ->
                        showAlertDialog(R.string.battery_low_reader_sub_text)
                    ReaderStatus.READER_SESSION_ESTABLISH_ERROR ->
                        showAlertDialog(R.string.reader_session_established_error)
                    ReaderStatus.SWIPER_CHECKCARD_TIMEOUT, ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR -> {
                        // Setting mAllowEmvProcessing lets the next insert start EMV again; isEmv
                        // makes the overlay action button reset it and offer the declined receipt
                        // if one exists.
                        mAllowEmvProcessing = true
                        isEmv = true
                        onReaderIdle()
                        // Dismiss the overlay unless an EMV card is still present
                        if (mReaderFactory.readerStatus !=
                            ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT
                        ) {
                            overlayDialogManager.dismissOverlayDialog()
                        }
                        onReaderIdle()
                        if (ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT !=
                            mReaderFactory.readerStatus
                        ) {
                            overlayDialogManager.dismissOverlayDialog()
                        }
                        onReaderStatusChangeDefault()
                    }
                    ReaderStatus.SWIPER_NOT_LISTENING -> {
                        onReaderIdle()
                        if (ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT !=
                            mReaderFactory.readerStatus
                        ) {
                            overlayDialogManager.dismissOverlayDialog()
                        }
                        onReaderStatusChangeDefault()
                    }
                    ReaderStatus.READER_BAD_KSN, ReaderStatus.READER_KSN_FIXED,
                    ReaderStatus.READER_KSN_FIX_FAILED -> handleKsnReaderStatus(status)
                    else -> {
                        if (ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT !=
                            mReaderFactory.readerStatus
                        ) {
                            overlayDialogManager.dismissOverlayDialog()
                        }
                        onReaderStatusChangeDefault()
                    }
                }
            }
        }

        override fun onRequestPinEntry() {
            runOnUiThread {
                handlePinEntryRequest()
            }
        }

        override fun onReversalData() { }

        override fun onRequestSelectApplication(applications: MutableList<String>?) {
            showOrSelectEMVApplication(this@ExpressSaleActivity, applications)
        }

        override fun onNoDeviceDetected() { }
    }

    /**
     * Attached to decline overlays by addDeclineActionListener, replacing whatever listener those
     * overlays had.
     */
    private val overlayDialogActionListener = object : SimpleOverlayDialogActionListener() {
        override fun onAction1Clicked() {
            // The type is read before dismissing, because afterwards the damaged-card dialog would
            // no longer be current. A damaged-card overlay leaves the reader as it is instead of
            // restarting it.
            val isDamagedCardDialogShowing =
                overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)
            overlayDialogManager.dismissOverlayDialog()

            if (!isDamagedCardDialogShowing) {
                mReaderFactory.startReader()
            }

            if (isEmv) {
                isEmv = false
                if (declinedReceipt != null) {
                    showPrintDeclineReceiptDialog(false)
                }
            }
        }
    }

    /**
     * Routes a card by cart state. A ready cart, or a cart with items plus a ready quick-sale
     * amount, stores the card and opens payment in mTransactionMode. A cart with items but no
     * amount parks the card in the fragment and refreshes its charge label. Anything else shows
     * the negative-total snackbar and restarts the reader.
     */
    private fun handleReadCard(card: CreditCard) {
        runOnUiThread {
            // A damaged-card overlay means this read is a fallback swipe after a failed chip read,
            // so EMV is turned off, input becomes SWIPED and the chip condition code is set to
            // "2".
            if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)) {
                killDialog()
                card.setShouldUseEMV(false)
                card.inputType = InputType.SWIPED
                card.setChipConditionCode("2")
            }

            if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.ENTER_PIN)) {
                overlayDialogManager.dismissOverlayDialog()
            }

            if (CartApi.isCartReady()) {
                mCard = card
                openPaymentActivity(card, mTransactionMode)
            } else if (CartApi.isCartHasItem()) {
                if (isQuickSaleAmountReady()) {
                    mCard = card
                    openPaymentActivity(card, mTransactionMode)
                } else {
                    runOnUiThread {
                        mCard = card
                        expressSaleFragment?.apply {
                            setCreditCard(card)
                            refreshChargeLabel()
                        }
                    }
                }
            } else {
                showSnackBarMessageLong(R.string.cart_total_negative_swipe_error)
                mReaderFactory.restartReader()
            }
        }
    }

    /**
     * Works in two passes: the first picks a snackbar message or shows its own UI (null means no
     * snackbar), and the second decides whether to restart the reader. Example:
     * COMMUNICATION_ERROR shows the reconnect alert, yields null and restarts the reader;
     * NO_EMV_APPS flags fallback, shows the damaged-card overlay, and neither restarts nor shows a
     * snackbar.
     */
    private fun handleCardReadError(result: CardReadResult?) {
        val message: String? = when (result) {
            CardReadResult.SWIPE_ERROR, CardReadResult.UNKNOWN_ERROR -> {
                getString(R.string.swipe_error_message)
            }
            CardReadResult.SWIPE_READ_ERROR -> getString(R.string.swipe_read_error_message)
            CardReadResult.COMMUNICATION_ERROR -> {
                showAlertDialog(R.string.reconnect_card_reader)
                null
            }
            CardReadResult.TERMINATED -> getString(R.string.transaction_terminated)
            CardReadResult.EMV_TRY_AGAIN -> {
                showEmvErrorWithRetry()
                null
            }
            CardReadResult.NO_EMV_APPS,
            CardReadResult.INVALID_ICC_DATA,
            CardReadResult.NOT_ICC,
            -> {
                // The fallback flag and the damaged-card overlay together make handleReadCard
                // treat the next swipe as a fallback swipe.
                mIsFallbackSwipe = true
                showDamagedCardOverlay()
                null
            }
            else -> {
                getString(R.string.decode_unknown_error)
            }
        }

        // TERMINATED still gets its message here. DECLINED and CARD_BLOCKED reach the message
        // step's else branch, so they show the generic decode error without a reader restart.
        when (result) {
            CardReadResult.TERMINATED, CardReadResult.EMV_TRY_AGAIN, CardReadResult.NO_EMV_APPS,
            CardReadResult.INVALID_ICC_DATA, CardReadResult.NOT_ICC, CardReadResult.DECLINED, CardReadResult.CARD_BLOCKED,
            -> {} // do not restart reader in these cases.
            else -> mReaderFactory.startReader()
        }

        message?.let { showOrUpdateSnackBar(it) }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-up events go to the fragment, and only while no payment is processing; if the
        // fragment returns true, the event is consumed, otherwise it falls through to the default
        // dispatch.
        if (expressSaleFragment != null && event.action == KeyEvent.ACTION_UP && !isPaymentProcessing) {
            if (expressSaleFragment!!.onKeyUp(event.keyCode, event)) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun getReaderListener(): IReaderListener = readerListener

    override fun onBackPressed() {
        // Back is ignored while the PIN-entry overlay is shown, so PIN entry cannot be abandoned
        // this way.
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.ENTER_PIN)) {
            return
        }
        setActivityResult()
        mIsExpressSaleClosed = true
        super.onBackPressed()
    }

    override fun onCancelClicked() {
        clearAndFinishActivity()
    }

    override fun onCartChanged(item: InventoryItem?) {
        // An over-limit total shows the limit dialog from a lifecycleScope coroutine and skips the
        // reader restart and status update entirely.
        if (CartApi.getTotal().isTransactionLimitExceeded()) {
            // Show the limit dialog from a coroutine on the lifecycle scope.
            lifecycleScope.launch {
                showAmountEnteredExceedsTransactionLimitDialog()
            }
        } else {
            // Restarting during a card read would interrupt it, so the reader picks up the new
            // amount only when no read is in progress.
            if (!cardReadInProgress) {
                mReaderFactory.restartReaderOnAmountChange()
            }

            updateReaderStatusBasedOnCart()
        }
    }

    override fun onCreateActions() {
        super.onCreateActions()
        setContentViewNoMargin(R.layout.empty_activity_with_toolbar)
        setInitialServiceFeeFlag(settingsApi.serviceFeeEnabledPerCheckout)

        // The card starts as null and the lambda below may replace it; it is then passed to the
        // fragment.
        var creditCard: CreditCard? = null
        val bundle = intent?.extras
        bundle?.let {
            if (it.containsKey("isTicketActive")) {
                mIsTicketActive = intent.getBooleanExtra("isTicketActive", false)
            }
            if (it.containsKey("activeReceipt")) {
                activeTicketReceipt = BundleCompat.getParcelable(
                    it,
                    "activeReceipt",
                    Receipt::class.java,
                )
            }
            // Read without a containsKey check; a missing key gives null, which the fragment
            // receives as no card.
            creditCard = BundleCompat.getParcelable(
                it,
                "creditCard",
                CreditCard::class.java,
            )
        }

        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        toolbar?.setNavigationIcon(R.drawable.close_darkblue)
        toolbar?.setNavigationOnClickListener {
            clearAndFinishActivity()
        }
        toolbar?.setTitle(R.string.express_item)
        val fragment =
            ExpressSaleFragment.newInstance(creditCard, mTransactionMode ?: TransactionMode.SALE, mIsTicketActive)
        val transaction = supportFragmentManager.beginTransaction()
        // commit is asynchronous, so the fragment may not be attached yet when it is stored below;
        // later callers use safe calls on it.
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
        expressSaleFragment = fragment
    }

    override fun startReaderListener() {
        mReaderFactory.setReaderListener(readerListener)
    }

    override fun stopReaderListener() {
        mReaderFactory.setReaderListener(null)
    }

    /**
     * Shared by the toolbar close button and onCancelClicked; it sets the result and the closed
     * flag before clearing the quick-sale amount and finishing.
     */
    fun clearAndFinishActivity() {
        setActivityResult()
        mIsExpressSaleClosed = true
        clearQuickSaleAmount()
        finish()
    }

    override fun onPause() {
        // The quick-sale amount cleared here and the cart listener removed here are set again in
        // onResume, so the two methods must stay paired.
        performAppPauseTask()
        clearQuickSaleAmount()
        CartApi.removeOnCartChangedListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Listeners are rebound only when no dialog fragment is added. The reader is then stopped,
        // so reading resumes only after a later start or restart, such as the one triggered by a
        // cart change.
        if (!isReaderFragmentPresented) {
            mReaderFactory.setReaderListener(readerListener)
            readerHelper.setReaderListener(readerListener)
            if (readerHelper.isSecondScreenAvailable()) {
                readerHelper.setSecondScreenListener(mSecondScreenListener)
                readerHelper.setSecondScreenReaderListener(readerListener)
            }
            mReaderFactory.stopReader()
        }
        expressSaleFragment?.setQuickSaleAmount()
        CartApi.addOnCartChangedListener(this)
        CartApi.refreshSecondScreen()
    }

    override fun onStop() {
        super.onStop()
        // Any dialog still open is closed when the activity leaves the screen.
        killDialog()
    }

    override fun showDialog() {
        NABLog.d(CoreActivity.TAG, "showDialog")
        // The processing overlay is never shown over a decline. It is shown only when a chip card
        // is present or isEmv is set, and only if no processing overlay is already up, so it is
        // not stacked twice.
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            runOnUiThread {
                if (UniversalReaderFactory.getInstance().readerStatus ==
                    ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT || isEmv
                ) {
                    if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.PROCESSING)) {
                        val emvProcessingConfig =
                            OverlayDialogConfig.Builder(
                                OverlayDialogType.PROCESSING,
                            ).build(resources)
                        overlayDialogManager.showOverlayDialog(emvProcessingConfig)
                    }
                }
            }
        }
    }

    /**
     * Swaps the current overlay's action listener in place; the three decline overrides below call
     * it after super so the overlay already exists when its listener is replaced.
     */
    protected fun addDeclineActionListener() {
        overlayDialogManager.updateDialog {
            it.actionListener = overlayDialogActionListener
        }
    }

    override fun showDeclineViewRetail() {
        super.showDeclineViewRetail()
        addDeclineActionListener()
    }

    override fun showDeclineViewSimple() {
        super.showDeclineViewSimple()
        addDeclineActionListener()
    }

    override fun showDeclinedView() {
        super.showDeclinedView()
        addDeclineActionListener()
    }

    companion object {
        const val FRAGMENT_TAG = "expressFragment"
    }
}
