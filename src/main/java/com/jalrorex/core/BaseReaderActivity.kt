/*
 * Takes a card, keyed or cash payment from the reader's events to the next screen of the sale.
 * Reader events come in through mReaderListener, are moved to the UI thread and reach handlers
 * such as onCardRead. These lead through handleCreditCardPayment, startCreditCardProcessing and an
 * optional PIN step to executePaymentTask. The task's Vector result goes to mCallBack, or to the
 * screen itself, and ends in handleResponseCommon, which picks the approved, declined or error
 * path. Those paths end in navigateNextScreenAfterApproval, which carries the sale through
 * prepareIntent. mCard, isPaymentProcessing, the mode flags and receipt are shared by all of these
 * steps, so the order in which they are set and cleared decides what the reader and the overlays
 * do next.
 */
package com.jalrorex.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import androidx.lifecycle.lifecycleScope
import ban.card.payanywhere.R
import com.google.android.material.appbar.MaterialToolbar
import com.jalrorex.api.CartApi
import com.jalrorex.api.OfflineSaleServiceFactory
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.cardreader.CardReaderActivity
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.kds.model.toKitchenDisplayOrders
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.ui.helpers.KitchenDisplayUiHelper
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.data.interfaces.TransactionModeListener
import com.jalrorex.data.resetLinkedCustomerState
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.api.NabException
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.enums.PreAuthStatus
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivityBase
import com.jalrorex.paengine.sale.interfaces.ITransactionResponseCallback
import com.jalrorex.paengine.sale.services.PASaleHelper
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.util.CardTextWatcher
import com.jalrorex.presentation.util.loadReaderGif
import com.jalrorex.presentation.views.helpers.ExpirationDateWatcher
import com.jalrorex.presentation.views.interfaces.ExpirationDateEnteredListener
import com.jalrorex.presentation.views.interfaces.IProcessingActivity
import com.jalrorex.presentation.views.interfaces.ManualCardChangedListener
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.tasks.interfaces.TaskCallBack
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.interfaces.IAction
import com.jalrorex.paengine.tasks.ota.GetReaderFirmwareUpdateInfoTask
import com.jalrorex.presentation.views.ebt.EbtSnapActivity
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.ui.navigation.PANavigationUtil
import com.jalrorex.ui.sale.citi.CitiPayActivity
import com.jalrorex.ui.sale.invoice.GenerateQrCodeActivity
import com.jalrorex.ui.sale.invoice.SendAsInvoiceActivity
import com.jalrorex.ui.sale.split.SplitTenderActivity
import android.graphics.Bitmap
import java.util.Hashtable
import com.jalrorex.ui.sale.BaseProcessTaskPromptsFragment
import com.jalrorex.ui.sale.CheckoutActivity
import com.jalrorex.ui.sale.cart.CartActivity
import com.jalrorex.ui.sale.tickets.CreateTicketActivity
import com.jalrorex.ui.sale.tickets.CreateTicketDialogFragment
import com.jalrorex.ui.terminal.receipt.AddNotesActivity
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.Extensions
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Vector

/**
 * Base of the screens that take a payment. It drives the card reader (swipe, chip, contactless,
 * PIN debit) and keyed and cash entry, runs the sale through the payment task, and shows the
 * processing, approved and declined overlays. The screens hand it their reader views and get the
 * task's result back through [mCallBack] as a Vector whose first element is the
 * [TransactionResponse].
 */
abstract class BaseReaderActivity : BaseActivity(), ICreditCardProcessingActivityBase, TransactionModeListener,
    TaskCallBackWithResponse, ManualCardChangedListener {

    /**
     * Obtained through getInstance rather than built here, so every payment screen talks to the
     * same factory; onResume re-registers this screen's listener on it for that reason.
     */
    @JvmField
    val mReaderFactory: UniversalReaderFactory = UniversalReaderFactory.getInstance()

    @JvmField
    val mDeviceUtil: DeviceUtil = deviceUtil

    val mReaderUtil: ReaderUtil by inject()

    /** The dispatchers of [BaseActivity], under the name the payment screens use. */
    val coroutineDispatchers get() = dispatchers

    /** The card read or keyed for the payment in progress; null until there is one. */
    @JvmField
    var mCard: CreditCard? = null

    /** The card of the last declined offline (reader-side) transaction. */
    @JvmField
    var mDeclinedCard: CreditCard? = null

    /**
     * Starts as an empty response, so getDeclineStatusMessage and the approval path can read it
     * before any payment ran; transactionResponseCallback and handleResponseCommon overwrite it
     * with each new response.
     */
    @JvmField
    var mTransactionResponse: TransactionResponse = TransactionResponse()

    /**
     * Set both by transactionResponseCallback, which covers non-approval codes, and by
     * handleResponseCommon, so it holds the code of the last response that reached either.
     */
    @JvmField
    var mResponseCode: TransactionResponse.ResponseCode? = null

    /** Gets the start, end and result of the payment task. */
    @JvmField
    var mCallBack: TaskCallBackWithResponse? = null

    /**
     * Defaults to SALE, which makes isSale true and isPreAuth false until onTransactionModeChanged
     * reports another mode; the payment-capability checks read it.
     */
    @JvmField
    var mTransactionMode: TransactionMode? = TransactionMode.SALE

    /**
     * Defaults to CREDIT; startDebitTransaction switches it to DEBIT, the cash path to CASH, and
     * exitPinDebitMode and the keyed path back to CREDIT. It decides the pay mode of the next
     * PaymentRequest and whether the reader must confirm the host's answer.
     */
    @JvmField
    var mCurrentPaymentMode: PayMode? = PayMode.CREDIT

    /** True from the start of a payment task until its end; a second payment waits for it. */
    var isPaymentProcessing = false

    @JvmField var mIsTicketActive = false
    @JvmField var mIsTabActive = false
    @JvmField var mIsFallbackSwipe = false
    /**
     * When false, startEmvProcess starts a plain reader read instead of the chip read, even with a
     * chip card present.
     */
    @JvmField var mAllowEmvProcessing = true
    /**
     * Set by the declined paths and cleared on approval; setActivityResult hands it back as
     * "cardDeclined".
     */
    @JvmField var mIsTransactionDeclined = false
    @JvmField var mIsReversalTransaction = false
    @JvmField var mIsWaitingForRemoveCardMessage = false
    @JvmField var mIsContactlessMode = false
    /**
     * Besides choosing debit, this drops the service fee from getAmountForReader and lets
     * shouldAskForPin ask for a PIN on a swiped card.
     */
    @JvmField var mIsPinDebitMode = false
    @JvmField var mIsAfterPreauthCompleteApproved = false
    @JvmField var mIsPaymentTipsTogetherApproved = false
    @JvmField var mIsTipsActivity = false
    @JvmField var mIsDisplayingDeclineReceiptDialog = false
    @JvmField var mIsTaxEnabled = true
    /**
     * Raised by a referral response and consumed by the next showDeclinedView, which resets it, so
     * only that one decline shows the call-issuer header.
     */
    @JvmField var mIsReferralResponse = false

    /** True from the moment a card is read or inserted until its payment ends or the reader restarts. */
    @JvmField var cardReadInProgress = false

    /** Set when the customer cancelled the PIN entry, so the debit read is not started again for them. */
    @JvmField var pinEntryCancelledByCustomer = false

    /** The screen that follows the approved sale, as the navigation rules pick it; null for none. */
    @JvmField var mStartActivity: Class<*>? = null

    /** A barcode read for the sale (scan to pay); null or empty when there is none. */
    @JvmField
    var mTransactionBarcode: String? = null

    @JvmField var mReaderStatusTextView: TextView? = null
    @JvmField var mReaderInstructionLayout: View? = null
    @JvmField var mReaderInstructionImageView: ImageView? = null
    @JvmField var mReaderConnectButton: Button? = null
    @JvmField var mCreditPayView: View? = null
    @JvmField var mDebitPayView: View? = null
    @JvmField var mContactlessPayView: View? = null
    @JvmField var mApplePayView: View? = null
    @JvmField var mSamsungPayView: View? = null

    /** The open ticket the sale belongs to, if any. */
    var activeTicketReceipt: Receipt?
        @JvmName("activeTicketReceiptValue") get() = mActiveTicketReceipt
        /**
         * The JVM names are changed because the explicit getActiveTicketReceipt and
         * setActiveTicketReceipt functions below would otherwise clash with the property's own
         * accessors.
         */
        @JvmName("activeTicketReceiptValue") set(value) {
            mActiveTicketReceipt = value
        }

    val isTicketActive: Boolean get() = mIsTicketActive

    val isTabActive: Boolean get() = mIsTabActive

    /** True once a card was read or keyed for the payment in progress. */
    val isCardExist: Boolean get() = mCard != null

    val isCiti: Boolean get() = mTransactionMode == TransactionMode.CITI

    val isBarcodeCard: Boolean get() = mCard?.isBarcode == true

    val isContactEmvOrContactlessEmvCard: Boolean get() = mCard?.isContactEmvOrContactlessEmv == true

    /** A debit sale left for another screen starts its debit read again when this one comes back. */
    val startDebitTransactionOnResume: Boolean get() = mIsPinDebitMode

    /**
     * Built on first use, so screens that never pay create no helper.
     */
    private val saleHelper: PASaleHelper by lazy { PASaleHelper() }
    private val readerFeaturesApi: FeaturesApi by inject()

    override fun onCreateActions() {
        readIntentValues()
    }

    /**
     * Reads only the keys present, so a screen opened without them keeps its defaults: no ticket,
     * no tab, CREDIT.
     */
    private fun readIntentValues() {
        val extras = intent?.extras ?: return
        if (extras.containsKey(EXTRA_TICKET_ACTIVE)) mIsTicketActive = extras.getBoolean(EXTRA_TICKET_ACTIVE)
        if (extras.containsKey(EXTRA_TAB_ACTIVE)) mIsTabActive = extras.getBoolean(EXTRA_TAB_ACTIVE)
        // The mode is matched by enum name ignoring case, for example "debit" gives PayMode.DEBIT;
        // a blank or unknown name leaves mCurrentPaymentMode unchanged.
        extras.getString("payMode")?.takeIf { it.isNotBlank() }?.let { mode ->
            PayMode.values().firstOrNull { it.name.equals(mode, ignoreCase = true) }?.let { mCurrentPaymentMode = it }
        }
    }

    // region Ticket and tab

    fun getIsTabActive(): Boolean = mIsTabActive

    /**
     * A tab counts as opened either from the flag passed in the intent or from the loaded receipt
     * itself, so a tab receipt loaded without the flag still counts.
     */
    fun isTabOpened(): Boolean = mIsTabActive || activeTicketReceipt?.isTabReceipt == true

    fun getActiveTicketReceipt(): Receipt? = activeTicketReceipt

    /**
     * Keeps mIsTicketActive tied to the receipt: passing null both forgets the ticket and turns
     * the ticket mode off.
     */
    fun setActiveTicketReceipt(receipt: Receipt?) {
        activeTicketReceipt = receipt
        mIsTicketActive = receipt != null
    }

    /** True when the cart no longer matches the open ticket, so it must be saved first. */
    @JvmOverloads
    fun isTicketChanged(ticket: Receipt?, ignoreServiceFee: Boolean = false, ignoreAddedDiscount: Boolean = false): Boolean =
        ticket != null && CartApi.isTicketChanged(ticket, ignoreServiceFee, ignoreAddedDiscount)

    /** Saves the cart into the open ticket; the result is shown as a snack bar. */
    fun updateActiveTicket(ticket: Receipt?) {
        if (ticket == null) return
        updateActiveTicketAsync(ticket)
    }

    /**
     * Shows the card kept on the open tab in the reader section; tapping it lets the card be
     * changed.
     */
    fun updateReaderSectionWithTicketInfo(ticket: Receipt?) {
        Extensions.showTicketInfo(findViewById(android.R.id.content), ticket, CreateTicketClickListener(this, ticket))
    }

    /** Opens the screen that creates (or updates the card of) a ticket for [receipt]. */
    fun openCreateTicket(receipt: Receipt?) {
        // Tablets show the ticket screen as a dialog over this one, phones open it as its own
        // activity; both get the receipt whose card is updated.
        if (mDeviceUtil.isTablet()) {
            CreateTicketDialogFragment.newInstance(receipt).show(supportFragmentManager, "")
        } else {
            startActivity(Intent(this, CreateTicketActivity::class.java).putExtra("extra_update_card_receipt", receipt))
        }
    }

    /** Opens the screen that creates a ticket for the cart, keeping the card read so far. */
    fun openCreateTicket(card: CreditCard?) {
        // Same choice as the receipt overload, but the card goes under the "creditCard" extra, so
        // the new ticket starts with the card already read.
        if (mDeviceUtil.isTablet()) {
            CreateTicketDialogFragment.newInstance(card).show(supportFragmentManager, "")
        } else {
            startActivity(Intent(this, CreateTicketActivity::class.java).putExtra("creditCard", card))
        }
    }

    /** Loads the open ticket [activeTicket] into the cart, which then belongs to it. */
    fun setUpCartForActiveTicket(activeTicket: Receipt?) {
        if (activeTicket == null) return
        // The cart is filled from the receipt before the receipt is made active, so
        // isTicketChanged compares the ticket against a cart that already matches it.
        CartApi.setUpCartFromReceipt(activeTicket)
        setActiveTicketReceipt(activeTicket)
    }

    /** Closes the open ticket [ticketReceipt]: checkout opens to pay it. */
    fun closeActiveTicket(ticketReceipt: Receipt?) {
        if (ticketReceipt == null) return
        // The receipt is made active first so that openPaymentActivity sends it and the ticket
        // flag to checkout.
        setActiveTicketReceipt(ticketReceipt)
        openPaymentActivity(mCard, mTransactionMode)
    }

    /** Opens the cart, carrying the card read so far, the open ticket and the sale's mode. */
    fun openCartActivity(isTicket: Boolean, cardCompany: TransactionMode?) {
        // The sale mode sent is cardCompany when given, else the screen's own mode.
        startActivity(
            Intent(this, CartActivity::class.java)
                .putExtra("creditCard", mCard)
                .putExtra(EXTRA_TICKET_ACTIVE, isTicket)
                .putExtra(EXTRA_ACTIVE_RECEIPT, activeTicketReceipt)
                .putExtra("saleMode", cardCompany ?: mTransactionMode)
        )
    }

    /** Closes the open tab: its card is charged for the ticket with the tip given. */
    fun executeCloseTabPaymentTask(ticketTab: TicketTab, receipt: Receipt?, tip: Money?, callback: TaskCallBackWithResponse) {
        // A tab is always closed on credit, charging the card kept on the tab, with the tip passed
        // in.
        val request = PaymentRequest.Builder()
            .receipt(receipt)
            .ticketTab(ticketTab)
            .tipAmount(tip)
            .payMode(PayMode.CREDIT)
            .build()
        executePaymentTask(request, callback)
    }

    // endregion

    // region Reader views

    fun setReaderInstructionLayout(view: View?) {
        mReaderInstructionLayout = view
    }

    fun setReaderStatusTextView(view: TextView?) {
        mReaderStatusTextView = view
    }

    fun setReaderInstructionImageView(view: ImageView?) {
        mReaderInstructionImageView = view
    }

    fun setReaderConnectButton(button: Button?) {
        mReaderConnectButton = button
        // The connect button always opens the card reader screen, where a reader can be paired.
        button?.setOnClickListener { startActivity(Intent(this, CardReaderActivity::class.java)) }
    }

    fun setCreditPayView(view: View?) {
        mCreditPayView = view
    }

    fun setDebitPayView(view: View?) {
        mDebitPayView = view
        // Visibility is set as soon as the view is handed over, so the debit button never shows,
        // even briefly, where PIN debit isn't allowed.
        checkDebitViewVisibility()
    }

    /** The debit button shows only where PIN debit can be taken. */
    fun checkDebitViewVisibility() {
        // Hidden with GONE rather than INVISIBLE, so the remaining pay buttons take up its space.
        mDebitPayView?.visibility = if (isPinDebitSupported()) View.VISIBLE else View.GONE
    }

    fun isSecondScreenSupportedReader(): Boolean = mReaderFactory.isSecondScreenSupportedReader

    fun isSecondScreenSupportedDevice(): Boolean = mDeviceUtil.isSecondScreenSupportedDevice()

    /**
     * Fetches the readers' firmware update list for the merchant; the firmware API keeps it for
     * the update check when a reader connects.
     */
    fun getReaderFirmwareUpdateInfo() {
        GetReaderFirmwareUpdateInfoTask(loginApi.currentMerchantNabPk).execute()
    }

    /** Starts the customer screen's reader again: in PIN debit mode for a debit card, else with the awaiting payment view. */
    fun startSecondScreenReaderWithOrWOAwaitingPaymentView(isPinDebitMode: Boolean) {
        // Debit mode needs the reader started in its own mode; anything else goes through the
        // waiting-for-payment view of the customer screen.
        if (isPinDebitMode) mReaderFactory.startSecondScreenReaderWithDebitMode()
        else startSecondScreenReaderAndShowAwaitingPaymentView()
    }

    fun setContactlessPayView(view: View?) {
        mContactlessPayView = view
        // Contactless, Apple Pay and Samsung Pay all follow shouldDisplayContactlessView, so on a
        // reader without NFC, or in pre-auth, none of them show.
        view?.visibility = if (shouldDisplayContactlessView()) View.VISIBLE else View.GONE
    }

    fun setApplePayView(view: View?) {
        mApplePayView = view
        view?.visibility = if (shouldDisplayContactlessView()) View.VISIBLE else View.GONE
    }

    fun setSamsungPayView(view: View?) {
        mSamsungPayView = view
        view?.visibility = if (shouldDisplayContactlessView()) View.VISIBLE else View.GONE
    }

    /** Shows what the reader waits for, or how to connect one, and starts it when the sale is ready. */
    fun updateReaderStatusBasedOnCart() {
        // Checked left to right: the status text always updates, and the reader starts only when
        // the sale is ready, a reader is connected and no payment is running.
        if (showReaderStatusBasedOnCart() && shouldStartReader()) {
            mReaderFactory.startReader()
        }
    }

    /** Shows what the reader waits for, or how to connect one, in the screen's reader section; true when the sale is ready. */
    private fun showReaderStatusBasedOnCart(): Boolean {
        // A cart with a positive amount, or a free-item sale, counts as ready; this value, not the
        // reader state, is returned.
        val ready = isAmountOrCartReady() || isFreeItemSaleReady()
        // The connection is checked first, so with no reader the text says so even when an amount
        // is entered; with a reader and no amount it asks for the amount.
        val status = when {
            !mReaderFactory.isReaderConnected -> getString(R.string.reader_not_connected)
            !ready -> getString(R.string.enter_amount_to_start)
            else -> getString(R.string.swipe_insert_or_tap_card)
        }
        mReaderStatusTextView?.text = status
        // The connect button shows only while no reader is connected; the instruction section is
        // always made visible.
        mReaderConnectButton?.visibility = if (mReaderFactory.isReaderConnected) View.GONE else View.VISIBLE
        mReaderInstructionLayout?.visibility = View.VISIBLE
        return ready
    }

    /** Shows how to use the set-up reader (its animation) in the screen's reader section. */
    fun showReaderInstruction() {
        // The animation is picked by the set-up reader's sub-brand; the image view stays hidden
        // until this runs.
        mReaderInstructionImageView?.apply {
            visibility = View.VISIBLE
            loadReaderGif(mReaderFactory.readerSubBrand, false)
        }
    }

    /** Whether the reader may be started for the next card now. */
    open fun shouldStartReader(): Boolean = mReaderFactory.isReaderConnected && !isPaymentProcessing

    /**
     * A newly connected reader gets the same treatment as a cart change: status shown, and a read
     * started if the sale is ready.
     */
    open fun onReaderConnected() {
        updateReaderStatusBasedOnCart()
    }

    /**
     * Only the text and the connect button change; the overlays and the card already read are left
     * as they are.
     */
    open fun onReaderDisconnected() {
        mReaderStatusTextView?.setText(R.string.reader_not_connected)
        mReaderConnectButton?.visibility = View.VISIBLE
    }

    /** The reader waits for a card: only the status shown follows (starting it again would restart its detection). */
    open fun onReaderReady() {
        // Calls showReaderStatusBasedOnCart rather than updateReaderStatusBasedOnCart, so a ready
        // reader is not told to start again.
        mReaderConnectButton?.visibility = View.GONE
        showReaderStatusBasedOnCart()
    }

    open fun onReaderIdle() {
        // A reader that stopped listening is started again only when a read is allowed and the
        // sale is ready; otherwise it stays idle until the amount changes.
        if (shouldStartReader() && (isAmountOrCartReady() || isFreeItemSaleReady())) {
            mReaderFactory.startReader()
        }
    }

    open fun onReaderError() {
        // Overlays go first so the reconnect alert is not hidden behind a processing overlay.
        removeAllTransparentView()
        showAlertDialog(R.string.reconnect_card_reader)
    }

    /** A chip card went in: the overlay asks to leave it there while it is read. */
    open fun onReaderCardInserted(activity: Activity) {
        // Both flags are raised before the overlay is built, so showProcessingView shows the
        // do-not-remove-card subtitle and other handlers know a card is in.
        isEmv = true
        cardReadInProgress = true
        showProcessingView(ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT)
    }

    /** Any other reader status: the status shown follows, without starting the reader again. */
    open fun onReaderStatusChangeDefault() {
        showReaderStatusBasedOnCart()
    }

    /** Starts the chip read for [amount], or for the cart total when none is given. */
    open fun startEmvProcess(status: ReaderStatus, amount: Money?) {
        // With EMV processing turned off the reader is simply restarted, which leaves the inserted
        // card unread as a chip.
        if (!mAllowEmvProcessing) {
            mReaderFactory.startReader()
            return
        }
        // A null amount means the cart total from getAmountForReader, which already accounts for
        // PIN debit and the service fee.
        val total = amount ?: getAmountForReader()
        mReaderFactory.startEMV(formatAmountForReader(total))
    }

    /** Sets the amount on the reader and starts the chip read. */
    fun setAmountAndStartEmv() {
        // The same formatted string is used for setAmount and startEMV, so the reader's stored
        // amount and the chip read's amount can't differ.
        val amount = formatAmountForReader(getAmountForReader())
        mReaderFactory.setAmount(amount)
        mReaderFactory.startEMV(amount)
    }

    /** The amount the reader is asked to charge: the cart total, without the service fee in PIN debit. */
    open fun getAmountForReader(): Money =
        if (isForcePinDebitMode() || mIsPinDebitMode) CartApi.getTotal(false)
        else CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout)

    /**
     * The reader listener calls this each time the reader asks, so the amount follows the cart and
     * debit mode at the moment of the read.
     */
    fun getTransactionAmountForReader(): String = formatAmountForReader(getAmountForReader())

    /** The amount the reader's listener hands the reader; screens with their own amount override it. */
    open fun getTransactionAmountForReaderCallback(): String = getTransactionAmountForReader()

    /**
     * The reader's support for the long format decides between the two Money string forms, so the
     * same total is sent in the one form that reader accepts.
     */
    private fun formatAmountForReader(amount: Money): String =
        if (isLongFormatAmountSupportedReader) amount.toLongFormatString() else amount.toPlainString()

    /** Restarts the reader for the next card. */
    fun restartReader() {
        // cardReadInProgress is cleared before the restart so that events from the fresh read are
        // not taken as part of the old card.
        cardReadInProgress = false
        removeAllTransparentView()
        mReaderFactory.restartReader()
    }

    // endregion

    // region Payment capabilities

    /** Whether this screen takes a pre-authorization, as the screen sets it; null while unknown. */
    var isPreAuthSupported: PreAuthStatus? = null

    fun isPreAuth(): Boolean = mTransactionMode == TransactionMode.PREAUTH

    fun isSale(): Boolean = mTransactionMode == TransactionMode.SALE

    /**
     * Citi pay is offered only on a plain sale with no open ticket, with the setting on and the
     * reader's features allowing it.
     */
    fun isCitySaleSupported(): Boolean =
        settingsApi.citiPayEnabled && isSale() && !mIsTicketActive && readerFeaturesApi.isCitiPaySupported()

    fun isEbtSaleSupported(): Boolean =
        settingsApi.ebtSnapEnabled && isSale() && readerFeaturesApi.isEbtSnapButtonSupported()

    /**
     * Gift cards are refused only in pre-auth; every other mode allows them when the setting is
     * on.
     */
    fun isGiftCardSupported(): Boolean = settingsApi.giftCardEnabled && !isPreAuth()

    /** Cards can be keyed in on every payment screen. */
    fun isManualKeySaleSupported(): Boolean = true

    /**
     * Invoices, like Citi pay, are kept off an open ticket.
     */
    fun isSendAsInvoiceSupported(): Boolean = readerFeaturesApi.isSendInvoiceSupported() && isSale() && !mIsTicketActive

    fun isSplitPaymentAllowed(): Boolean = isSale()

    /**
     * Cash is hidden in pre-auth because nothing can be held on cash.
     */
    fun shouldShowCashPaymentOption(): Boolean = settingsApi.isCashPaymentEnabled && !isPreAuth()

    /** Contactless (and phone wallets) are offered when the reader can read a tap. */
    fun shouldDisplayContactlessView(): Boolean = mReaderFactory.isNfcCapable() && !isPreAuth()

    /**
     * PIN debit needs three things at once: a reader feature, the merchant setting, and a mode
     * other than pre-auth.
     */
    private fun isPinDebitSupported(): Boolean =
        readerFeaturesApi.isPinDebitButtonSupported() && settingsApi.allowPinDebit && !isPreAuth()

    /** Forced PIN debit needs a PIN pad reader, the setting, and a gateway that takes PIN debit. */
    fun isForcePinDebitMode(): Boolean = isPinAndKeyPadSupportedReader() && settingsApi.forcePinDebitEnabled && generalApi.isEPX

    /**
     * A reader that throws while reporting its PIN pad is logged and treated as having none, so
     * forced PIN debit turns off instead of the screen failing.
     */
    private fun isPinAndKeyPadSupportedReader(): Boolean = try {
        mReaderFactory.isPinAndKeyPadSupportedReader
    } catch (e: Exception) {
        NABLog.e(e)
        false
    }

    fun isPinDebitMode(): Boolean = mIsPinDebitMode

    fun setIsPinDebitMode(isPinDebitMode: Boolean) {
        mIsPinDebitMode = isPinDebitMode
    }

    /**
     * A null card is never a debit card.
     */
    fun isPinDebitCard(card: CreditCard?): Boolean = card != null && card.isDebit

    /** Under forced PIN debit a card that can't do PIN debit is refused. */
    fun isForcedPinDebitOrIsNotDebitCardOnForcePin(card: CreditCard?): Boolean =
        isForcePinDebitMode() && card != null && !card.isDebit

    /**
     * Refuses only when forced PIN debit is on and the card is known and is not debit; a null card
     * is never refused here.
     */
    fun shouldDeclineInForcePinMode(card: CreditCard?): Boolean = isForcedPinDebitOrIsNotDebitCardOnForcePin(card)

    /** Refuses a card that can't do PIN debit while PIN debit is forced. */
    fun doDeclineForNonPinDebit(card: CreditCard?) {
        // The card is dropped before the alert, so nothing can pay with it while the alert is up;
        // closing the alert restarts the reader.
        mCard = null
        showAlertDialog(R.string.unable_to_process, R.string.pin_debit_only_alert_msg) { dialog, _ ->
            dialog.dismiss()
            restartReader()
        }
    }

    /**
     * Passed straight to the reader, which then does or doesn't accept the PIN as a cardholder
     * verification method.
     */
    fun setReaderPinCVMSupport(isPinCVMSupported: Boolean) {
        mReaderFactory.setPinCVMSupported(isPinCVMSupported)
    }

    /** Only chip and contactless cards wait for the reader to accept the host's answer. */
    fun isTransactionRequiredReaderApproval(payMode: PayMode?, card: CreditCard?): Boolean = when {
        // Cash is checked first, so a cash sale whose request carries a chip card still needs no
        // reader confirmation.
        payMode == PayMode.CASH -> false
        card?.isEmvOrContactless == true -> true
        else -> false
    }

    /** The card read (or keyed) for the payment in progress. */
    open fun getCreditCard(): CreditCard? = mCard

    /**
     * Only the field changes; overlays and reader state are not touched.
     */
    open fun setCreditCard(card: CreditCard?) {
        mCard = card
    }

    /** Whether the reader is reset when the screen comes back; screens that keep a read card say no. */
    open fun shouldResetReaderOnResume(): Boolean = !isPaymentProcessing

    /**
     * A response code the terminal screens handle on their own; the other screens show the
     * general error prompt.
     */
    open fun handleDefaultTerminalModeResponseCode(transactionResponse: TransactionResponse) {
        // Screens with their own terminal handling override this; here every such code falls back
        // to the general error prompt.
        showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, transactionResponse)
    }

    /** The sale's mode (sale, pre-auth, refund...) changed on the screen. */
    override fun onTransactionModeChanged(transactionMode: TransactionMode) {
        // Later checks such as isSale and isPreAuth read this new mode, but views already shown
        // keep their visibility until set again.
        mTransactionMode = transactionMode
    }

    /** Forgets the customer linked to the sale once it is over or cleared. */
    open fun resetLinkedCustomer() {
        // Called once a sale is done or cleared, so the next sale does not carry the last
        // customer.
        resetLinkedCustomerState()
    }

    /**
     * The card read belongs to a customer with a loyalty reward ready: screens that offer the
     * reward ask first; by default the card is charged.
     */
    open fun onExecutePaymentInterruptedLoyaltyRewardAvailableForCustomer(customer: Customer, card: CreditCard) {
        // Screens that offer the reward override this to ask first; the default pays the card,
        // which then goes through the PIN check in startCreditCardProcessing.
        startCreditCardProcessing(card)
    }

    /**
     * Only a contact chip counts here, while isEmvOrNfcTransaction also counts a contactless read.
     */
    fun isEmvCard(): Boolean = mCard?.isContactEmv == true

    fun isEmvOrNfcTransaction(): Boolean = mCard?.isEmvOrContactless == true

    /** True while the reader waits for a chip read ([isEmv]) or a chip card is in. */
    fun isEMVReadMode(isEmvTransaction: Boolean): Boolean =
        isEmvTransaction || mReaderFactory.readerStatus == ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT

    /**
     * True while any overlay of the overlay manager is showing.
     */
    fun areOverlaysVisible(): Boolean = overlayDialogManager.isVisible()

    /** Whether cards can be keyed in here (see [isManualKeySaleSupported]). */
    fun checkKeyedTransactionCapability(): Boolean = isManualKeySaleSupported()

    /** Sets the service fee (cash discount) of this checkout from the setting. */
    fun setInitialServiceFeeFlag(enabled: Boolean) {
        // Stored in the settings, so every later total in this checkout (reader amount, cash
        // total) includes or drops the fee.
        settingsApi.serviceFeeEnabledPerCheckout = enabled
    }

    /** The toolbar's service fee action reads "remove" or "add" depending on the checkout's state. */
    fun setCDPerTransactionActionText(toolbar: MaterialToolbar?) {
        // Only the title follows the setting here; if the toolbar has no such item, nothing
        // changes.
        toolbar?.menu?.findItem(R.id.actionEnableOrDisableServiceFee)?.setTitle(
            if (settingsApi.serviceFeeEnabledPerCheckout) R.string.disable_service_fee else R.string.enable_service_fee
        )
    }

    /** Switches the instant funding of this sale and its toolbar icon. */
    fun toggleInstantFundingFlagAndIcon(item: android.view.MenuItem?) {
        // The icon is set from the new value, so both stay in step after every tap.
        isInstantFundingSale = !isInstantFundingSale
        item?.setIcon(if (isInstantFundingSale) R.drawable.instant_funding_on else R.drawable.instant_funding_off)
    }

    // endregion

    // region Keyed and cash entry

    /** Card number field: shows the card's brand and moves on when the number is complete. */
    fun getCardNumberTextWatcher(
        submitButton: Button?,
        listener: ManualCardChangedListener?,
        cardNumber: EditText,
        expirationDate: EditText,
        cvv: EditText,
        zipCode: EditText?,
    ): TextWatcher = CardTextWatcher(
        cardNumber,
        submitButton = submitButton,
        cvvField = cvv,
        nextField = expirationDate,
        thirdField = zipCode,
        cardChangedListener = listener,
    )

    /** Expiry field: a complete date moves the focus to the CVV field. */
    fun getExpDateTextWatcher(
        submitButton: Button?,
        cardNumber: EditText,
        expirationDate: EditText,
        cvv: EditText,
    ): TextWatcher = ExpirationDateWatcher(expirationDate, object : ExpirationDateEnteredListener {
        // An incomplete date leaves the focus where it is.
        override fun onExpirationDateEntered(isComplete: Boolean) {
            if (isComplete) cvv.requestFocus()
        }
    })

    /** CVV field: four digits (three for all but American Express) move on to the street field. */
    fun getCVVTextWatcher(cvv: EditText, street: EditText, cardNumber: EditText): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Dashes and spaces are dropped, so "3782-82" still starts with "37".
            val number = cardNumber.text.toString().filter(Char::isDigit)
            // For example a number starting "37" needs 4 CVV digits before moving on, one starting
            // "4111" needs 3.
            val length = if (number.startsWith("34") || number.startsWith("37")) 4 else 3
            // The focus moves only while the CVV field has it, so text set in the field from code
            // doesn't pull the focus to the street field.
            if ((s?.length ?: 0) >= length && cvv.hasFocus()) street.requestFocus()
        }
    }

    /** Zip field: five digits close the keyboard. */
    fun getZipTextWatcher(zip: EditText): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Any length of five or more counts; the field is not checked for digits here.
            if ((s?.length ?: 0) >= ZIP_LENGTH) {
                // The keyboard service may be missing, in which case nothing happens.
                getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(zip.windowToken, 0)
            }
        }
    }

    /**
     * For example "4111-1111 1111" gives "41111111111111"; a null field gives an empty string.
     */
    fun getCardNumber(field: EditText?): String = field?.text?.toString().orEmpty().replace(DASH, "").replace(" ", "")

    /**
     * "12/25" becomes "1225".
     */
    fun getExpDate(field: EditText?): String = field?.text?.toString().orEmpty().replace(SLASH, "")

    fun getCVVorCID(field: EditText?): String = field?.text?.toString().orEmpty()

    fun getBilling(field: EditText?): String = field?.text?.toString().orEmpty()

    fun getZip(field: EditText?): String = field?.text?.toString().orEmpty()

    /** The tendered cash; an empty field means the exact total, [addServiceFee] deciding the fee. */
    fun getTenderedAmount(field: EditText?, addServiceFee: Boolean): Money {
        // A blank field means the customer pays exactly the total, so no change is due.
        val text = field?.text?.toString()
        // "$1,234.50" becomes "1234.50" before Money parses it.
        return if (text.isNullOrBlank()) CartApi.getTotal(addServiceFee) else Money(text.replace("$", "").replace(",", ""))
    }

    /**
     * Puts the amount of a quick-cash button into the field: the amount due for the exact-amount
     * button (whatever its label), the amount shown, with its dollar sign, for the next dollar and
     * next twenty (the fields' dollar formatting reads bare digits as cents, "20" as $0.20).
     */
    open fun handleExactNearestButtonClick(button: Button, field: EditText, acceptButton: Button?) {
        // For the exact button the label is ignored and the current amount due is used; the other
        // buttons pass their label, dollar sign included, to the field.
        val amount = if (button.id == R.id.exactAmountButton) getExactChangeAmountFormatted() else button.text.toString()
        // Commas are removed so the field's formatting reads "$1,020" as 1020 dollars.
        field.setText(amount.replace(",", ""))
        acceptButton?.isEnabled = true
    }

    /** The amount due, for the exact-change button. */
    fun getExactChangeAmountFormatted(): String = dueAmount.toString()

    /** The amount due rounded up to the next whole dollar. */
    val nearestDollar: Money
        get() = Money(dueAmount.toBigDecimal().setScale(0, RoundingMode.CEILING))

    /** The next multiple of twenty above the amount due. */
    val nearestMultipleOfTwenty: Money
        get() {
            // Rounded up first, so for example 43.10 becomes 44.
            val amount = dueAmount.toBigDecimal().setScale(0, RoundingMode.CEILING).toInt()
            // Integer division then one step up: 44 / 20 = 2, so (2 + 1) * 20 = 60; an exact 40.00
            // gives 40 / 20 = 2, also 60.
            return Money(BigDecimal((amount / TWENTY + 1) * TWENTY))
        }

    /**
     * In a split payment the amount due is this part's paymentAmount, zero if unset; otherwise it
     * is the whole cart total without the service fee.
     */
    private val dueAmount: Money
        get() = if (isSplitPaymentAmount()) paymentAmount ?: Money() else CartApi.getTotal(false)

    /**
     * Runs a cash sale of the cart for the [tenderedAmount]. A tendered amount below the total is
     * refused. [ignoreDuplicate] sends the sale again after the host reported it as a duplicate.
     */
    fun validateCashAmountAndProcessTxn(
        card: CreditCard?,
        tenderedAmount: Money,
        isNFCTransaction: Boolean,
        ignoreDuplicate: Boolean,
    ) {
        // A cash sale started while another payment runs is dropped without a message.
        if (isPaymentProcessing) return
        // The total includes the service fee when this checkout has it on, so the tendered cash is
        // compared against what will actually be charged.
        val total = CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout)
        // The limit is checked before the tendered amount; the alert clears the quick-sale amount.
        if (total.isTransactionLimitExceeded()) {
            showAmountEnteredExceedsTransactionLimitDialog(true)
            return
        }
        // For example a 25.40 total with 20.00 tendered is refused; a free-item cart whose total
        // is zero passes with any amount.
        if (tenderedAmount.isLessThan(total) && !CartApi.isCartContainFreeItemAndTotalIsZero()) {
            showAlertDialog(R.string.insufficient_cash_tendered)
            return
        }
        // The mode and tender are stored before the task starts, so the result handlers and
        // prepareIntent see a cash sale.
        mCurrentPaymentMode = PayMode.CASH
        tenderAmount = tenderedAmount
        // The sale charges the total while the tendered amount goes in separately, from which the
        // change follows.
        val request = PaymentRequest.Builder()
            .creditCard(card)
            .receipt(activeTicketReceipt)
            .payMode(PayMode.CASH)
            .tenderAmount(tenderedAmount)
            .chargeAmount(total)
            .customer(mCustomer)
            .ignoreDuplicateTransactions(ignoreDuplicate)
            .build()
        // With no mCallBack set, no sale is started.
        executePaymentTask(request, mCallBack ?: return)
    }

    /**
     * An approved cash sale ([result] is the task's Vector): [acceptButton] stays off so the same
     * cash can't be tendered twice, and the approved overlay leads on to the next screen.
     */
    fun handleCashResponseCode(result: Any?, acceptButton: Button?) {
        // Anything but a Vector whose first element is a TransactionResponse is ignored, so the
        // button stays enabled.
        val response = (result as? Vector<*>)?.firstOrNull() as? TransactionResponse ?: return
        // Disabled before the overlay so a second tap during the approved overlay can't tender
        // again.
        acceptButton?.isEnabled = false
        handlePaymentApprovedBase(response, null)
    }

    // endregion

    // region Payment

    /**
     * Starts the payment described by [paymentRequest]: the task's start, end and result go to
     * [callback], the result as a Vector (response, card, receipt[, error reason]).
     */
    fun executePaymentTask(paymentRequest: PaymentRequest, callback: TaskCallBackWithResponse) {
        // Raised before the coroutine starts, so reader restarts and a second cash or card sale
        // are held off from the first moment.
        isPaymentProcessing = true
        // Launched in the activity's lifecycle scope, so the wait below is cancelled if the screen
        // is destroyed first.
        lifecycleScope.launch {
            // The coroutine stays suspended until the interceptor resumes it with the task's end.
            suspendCancellableCoroutine<Unit> { continuation ->
                // Passes the task's events on (an approved QSR sale also goes to the kitchen) and
                // ends this coroutine with the response.
                val interceptor = CallbackInterceptor(this, callback, this@BaseReaderActivity, continuation, false)
                // The task runs on the current saleService, which handleOfflineTxnApprovalReader
                // swaps for the offline service before an offline sale.
                saleHelper.executePaymentTask(paymentRequest, saleService, object : TaskCallBackWithResponse {
                    override fun taskStart() = interceptor.taskStart()

                    override fun taskComplete() = interceptor.taskComplete()

                    override fun taskCancelled() = interceptor.taskCancelled()

                    override fun handleResponse(response: Any?) {
                        // Cleared before the result is passed on, so handlers that restart the
                        // reader or start another payment are not blocked by this one.
                        isPaymentProcessing = false
                        // A Vector passes unchanged and a bare response is wrapped by toResult;
                        // any other result becomes null, which handleResponseCommon shows as a
                        // general error.
                        interceptor.handleResponse(response as? Vector<*> ?: (response as? TransactionResponse)?.let { toResult(it) })
                    }
                }, transactionResponseCallback)
            }
        }
    }

    /**
     * The order is fixed: response, then the card, then the receipt, then the error reason if the
     * exception carries one; handlers read the response from element 0.
     */
    private fun toResult(response: TransactionResponse): Vector<Any?> {
        val result = Vector<Any?>()
        result.add(response)
        result.add(mCard)
        result.add(receipt)
        (response.exception as? NabException)?.reason?.let { result.add(it) }
        return result
    }

    /** Keeps the screen's view of the last response up to date. */
    private val transactionResponseCallback = object : ITransactionResponseCallback {
        // Codes other than approved, declined, duplicate and referral arrive here and are kept for
        // the screen to read.
        override fun handleOtherTransactionResponseCode(errorCode: TransactionResponse.ResponseCode?) {
            mResponseCode = errorCode
        }

        override fun handleTransactionApproved() {
            mIsTransactionDeclined = false
        }

        override fun handleTransactionDeclined() {
            mIsTransactionDeclined = true
        }

        override fun handleTransactionDuplicate() {}

        override fun handleTransactionReferral() {
            mIsReferralResponse = true
        }

        // Runs for every response: the screen's view of the transaction, its ids and the receipt
        // follow the latest response.
        override fun handleTransactionResponseReceived(response: TransactionResponse) {
            mTransactionResponse = response
            mResponseCode = response.responseCode
            // A response without a transaction keeps the previous one instead of clearing it.
            transaction = response.transaction ?: transaction
            // The receipt is replaced only when the response has one.
            response.transactionReceipt?.let { receipt = it }
            transactionId = response.transactionId
            transactionUniqueId = response.transactionUniqueId
        }

        override fun onBatchProcessComplete() {}
    }

    /**
     * Pays with [creditCard]: asks for a PIN first when the card needs one, then runs the sale with
     * the tip the screen holds.
     */
    override fun startCreditCardProcessing(creditCard: CreditCard) {
        // Keyed and read cards share the same path; this overload treats the card as not keyed.
        startCreditCardProcessing(creditCard, false)
    }

    override fun startCreditCardProcessing(creditCard: CreditCard, isManualEntry: Boolean) {
        // Stored first because shouldAskForPin and the PIN step read the card from mCard.
        mCard = creditCard
        // After the PIN is entered, checkPinEntryResult marks the card as asked and calls back
        // here, so this check fails the second time and the sale goes on.
        if (shouldAskForPin()) {
            askForPin(creditCard, this as? ICreditCardProcessingActivity)
            return
        }
        // The tip the screen already holds goes with the request; a null tip means none was chosen
        // yet.
        handleTipsAndPaymentProcessing(
            PaymentRequest.Builder()
                .creditCard(creditCard)
                .receipt(activeTicketReceipt)
                .payMode(mCurrentPaymentMode ?: PayMode.CREDIT)
                .tipAmount(selectedTipAmount)
                .customer(mCustomer)
                .build()
        )
    }

    override fun startCreditCardProcessingKeyed(
        iCreditCardProcessingActivity: ICreditCardProcessingActivity?,
        creditCard: CreditCard?,
        b: Boolean,
    ) {
        // A keyed card always pays on credit, even if debit mode was on.
        mCurrentPaymentMode = PayMode.CREDIT
        creditCard?.let { startCreditCardProcessing(it, true) }
    }

    /** A card read from the reader or keyed in; card sales need a ready cart. */
    override fun handleCreditCardPayment(creditCard: CreditCard) {
        // The amount check comes before the forced PIN debit check, so an empty cart shows the
        // amount message and leaves the card unrefused.
        if (!isAmountOrCartReady() && !isFreeItemSaleReady()) {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
            return
        }
        // A credit card under forced PIN debit is refused here, before any PIN or payment step.
        if (shouldDeclineInForcePinMode(creditCard)) {
            doDeclineForNonPinDebit(creditCard)
            return
        }
        // From here the card may still stop at the PIN step before the sale.
        startCreditCardProcessing(creditCard)
    }

    // The screen itself is the payment task's callback unless it sets another into [mCallBack].

    override fun taskCancelled() {
        // Cleared first so the reader can start again for the next card.
        isPaymentProcessing = false
        removeAllTransparentView()
    }

    /** Whether the customer was already asked for a tip for this sale. */
    fun tipPrompted(): Boolean = selectedTipAmount != null

    /** Runs the sale of [paymentRequest] with the screen's callback; a split tender part is paid on the split's receipt. */
    open fun handleTipsAndPaymentProcessing(paymentRequest: PaymentRequest) {
        // A split tender part without a receipt is attached to the screen's current receipt, so
        // all parts are paid on the same one.
        if (paymentRequest.isSplitTender() && paymentRequest.receipt == null) paymentRequest.receipt = receipt
        // The processing overlay follows the reader's status, so a chip card in the reader gets
        // the do-not-remove-card subtitle.
        showProcessingView(mReaderFactory.readerStatus)
        // The screen itself receives the result unless mCallBack was set.
        executePaymentTask(paymentRequest, mCallBack ?: this)
    }

    /** A chip card was swiped: the card must be inserted instead. */
    fun handleFallbackSwipeAndInsertFirst(card: CreditCard, activity: ICreditCardProcessingActivity) {
        // The swiped card is dropped so that only the chip read can pay.
        mCard = null
        showUseEmvView()
    }

    /** Tells the user to insert the chip card, then restarts the reader. */
    fun showUseEmvView() {
        // Closing the alert cancels the open chip application and restarts the reader, so the next
        // insert starts a fresh read.
        showAlertDialog(getString(R.string.emv_insert_card), getString(R.string.dialog_emv_security)) { dialog, _ ->
            dialog.dismiss()
            // Cancelled before the restart, so the reader does not resume the old chip read.
            mReaderFactory.cancelEmvApplication()
            mReaderFactory.restartReader()
        }
    }

    /** Opens checkout for the card read on a sale screen, carrying the sale's state. */
    fun openPaymentActivity(card: CreditCard?, transactionMode: TransactionMode?) {
        // The mode passed wins over the screen's; the ticket and tab state go along so checkout
        // pays the same ticket.
        val intent = Intent(this, CheckoutActivity::class.java)
            .putExtra("creditCard", card)
            .putExtra("saleMode", transactionMode ?: mTransactionMode)
            .putExtra(EXTRA_TICKET_ACTIVE, mIsTicketActive)
            .putExtra(EXTRA_TAB_ACTIVE, mIsTabActive)
            .putExtra(EXTRA_ACTIVE_RECEIPT, activeTicketReceipt)
        startActivity(intent)
    }

    /** Pays the cart in parts: the split tender screen opens for it, with the open ticket if any. */
    fun splitPaymentButtonClicked() {
        // The card read here is not carried; the split screen takes its own tenders.
        startActivity(
            Intent(this, SplitTenderActivity::class.java)
                .putExtra(EXTRA_TICKET_ACTIVE, mIsTicketActive)
                .putExtra(EXTRA_ACTIVE_RECEIPT, activeTicketReceipt)
        )
    }

    fun openCitiPay() {
        startActivity(Intent(this, CitiPayActivity::class.java))
    }

    /** EBT: the EBT screen lets the user pick food or cash benefits. */
    fun openEbtSnap() {
        startActivity(Intent(this, EbtSnapActivity::class.java))
    }

    fun openSendAsInvoice() {
        startActivity(Intent(this, SendAsInvoiceActivity::class.java))
    }

    /** A payment link for the cart, shown as a QR code. */
    fun openGenerateQrCode() {
        startActivity(Intent(this, GenerateQrCodeActivity::class.java))
    }

    /** The charge button of a sale screen: to checkout with the card read so far, if any. */
    fun chargeButtonClicked(view: View?, card: CreditCard?, transactionMode: TransactionMode?) {
        if (!isAmountOrCartReady() && !isFreeItemSaleReady()) {
            showSnackBarMessageLong(R.string.amount_zero_enter_amount)
            return
        }
        if (mIsTicketActive && isTicketChanged(activeTicketReceipt)) {
            showSnackBarMessageLong(R.string.please_save_ticket)
            return
        }
        // A card passed in wins over the one the screen holds; either may be null and checkout
        // then waits for a card.
        openPaymentActivity(card ?: mCard, transactionMode)
    }

    /** Starts PIN debit: the reader waits for a debit card and the debit overlay is shown. */
    fun startDebitTransaction() {
        // The flags are set before the reader starts, so when the reader asks for the amount
        // through the listener it gets the total without the service fee.
        mIsPinDebitMode = true
        mCurrentPaymentMode = PayMode.DEBIT
        // Single payment view mode starts the customer screen's reader in debit mode; otherwise
        // the local reader starts it after a delay.
        if (isSinglePaymentViewMode()) mReaderFactory.startSecondScreenReaderWithDebitMode()
        else mReaderFactory.startReaderWithDebitModeWithDelay()
        // The overlay's action leaves debit mode through exitPinDebitMode.
        showDebitPayView()
    }

    /** Puts the reader back in debit mode after the screen comes back during a debit sale. */
    fun resumeDebitTransaction() {
        // Does nothing unless a debit sale was left in progress.
        if (mIsPinDebitMode) {
            mReaderFactory.startReaderWithDebitMode()
            showDebitPayView()
        }
    }

    open fun showDebitPayView() {
        // With the service fee on, the overlay adds a subtitle saying the fee does not apply to
        // debit, matching the amount sent to the reader.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.DEBIT_PAY)
            .subtitleRes(if (settingsApi.serviceFeeEnabledPerCheckout) R.string.cd_debit_not_applicable else null)
            .build(resources)
        // The only action handled leaves PIN debit mode.
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                exitPinDebitMode()
            }
        })
    }

    open fun hideDebitPayView() {
        // Only a debit overlay is dismissed, so a processing or declined overlay that replaced it
        // stays.
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.DEBIT_PAY)) {
            overlayDialogManager.dismissOverlayDialog()
        }
    }

    open fun exitPinDebitMode() {
        // The overlay goes first, then the mode flags, then the restart, so the restarted reader
        // reads in credit mode.
        hideDebitPayView()
        mIsPinDebitMode = false
        mCurrentPaymentMode = PayMode.CREDIT
        mReaderFactory.restartReader()
    }

    /** Contactless: the reader waits for a tap and the contactless overlay is shown. */
    fun enterContactlessMode() {
        // The flag is set before NFC starts so handlers of the read know it came from a tap.
        mIsContactlessMode = true
        if (isSinglePaymentViewMode()) mReaderFactory.startNFC(getTransactionAmountForReader())
        else mReaderFactory.startNFC(getTransactionAmountForReader())
        showContactlessView()
    }

    fun exitContactlessMode() {
        // Cleared before the overlay closes and the reader changes mode.
        mIsContactlessMode = false
        overlayDialogManager.dismissOverlayDialog()
        // On the customer screen its reader is stopped; locally the reader is restarted for the
        // next card.
        if (isSinglePaymentViewMode()) mReaderFactory.stopSecondScreenReader() else mReaderFactory.restartReader()
    }

    fun hideContactlessViewAll() {
        // Only contactless overlays are dismissed; other overlays are left alone.
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.CONTACTLESS) ||
            overlayDialogManager.isOverlayDialogType(OverlayDialogType.CONTACTLESS_ERROR)
        ) {
            overlayDialogManager.dismissOverlayDialog()
        }
    }

    // endregion

    // region PIN

    /** A PIN is asked for a swiped debit card that has none yet, when PIN debit is on or forced. */
    fun shouldAskForPin(): Boolean {
        // With no card there is nothing to ask a PIN for.
        val card = mCard ?: return false
        // For example a swiped debit card in PIN debit mode, on a reader that can start manual PIN
        // entry, gets a PIN prompt; a chip card, or a card already marked as asked, does not.
        return (mIsPinDebitMode || isForcePinDebitMode()) &&
            mReaderFactory.isManualPinEntryStartSupported &&
            card.isMagSwipe && !card.isAskedForPin
    }

    fun askForPin(card: CreditCard?, activity: ICreditCardProcessingActivity?) {
        // The same mode and reader checks as shouldAskForPin, without the card checks, so a direct
        // call with any card still starts PIN entry in debit mode.
        if ((isForcePinDebitMode() || mIsPinDebitMode) && mReaderFactory.isManualPinEntryStartSupported) {
            val request = PinRequest.getInstance(getAmountForReader(), card)
            // The reader call runs on the compute dispatcher, off the UI thread; the PIN overlay
            // follows when the reader asks for entry.
            lifecycleScope.launch(dispatchers.compute) { mReaderFactory.startPinEntry(request) }
        }
    }

    /** The reader asks for the PIN: the PIN overlay is shown. */
    fun handlePinEntryRequest() {
        // Smart terminals show the overlay without the instruction subtitle.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.ENTER_PIN)
            .subtitleRes(if (mDeviceUtil.isSmartTerminal) null else R.string.enter_pin_instruction)
            .build(resources)
        overlayDialogManager.showOverlayDialog(config)
    }

    /** A PIN digit was pressed: the overlay shows as many dots. */
    fun handlePinKeyEntered(pinAsterisk: String?) {
        // Key presses are ignored once the PIN overlay has been replaced, so the dots never land
        // on another overlay.
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.ENTER_PIN)) {
            overlayDialogManager.overlayDialog?.tertiaryTitle = pinAsterisk
        }
    }

    /**
     * The reader finished the PIN entry: an entered PIN goes on the card and the sale goes on;
     * anything else ends the attempt and the reader waits for a card again.
     */
    open fun checkPinEntryResult(pinEntryResult: PinEntryResult?, pinData: Map<String, String>?, extra: Any?) {
        // The PIN overlay closes first, whatever the result.
        overlayDialogManager.dismissOverlayDialog()
        val card = mCard
        if (pinEntryResult == PinEntryResult.ENTERED && card != null) {
            // Marked as asked before paying again, so startCreditCardProcessing skips the PIN step
            // this time.
            card.setIsAskedForPin(true)
            // The values under these two keys go onto the card; a missing key leaves that field
            // unchanged.
            pinData?.get("epb")?.let { card.encryptedPinBlock = it }
            pinData?.get("ksn")?.let { card.pinKey = it }
            startCreditCardProcessing(card)
            return
        }
        // Any result other than an entered PIN with a card drops the card, so the next read starts
        // clean.
        mCard = null
        // True only for a customer cancel; errors and timeouts set it false.
        pinEntryCancelledByCustomer = pinEntryResult == PinEntryResult.CANCEL
        // A customer cancel gets no message; every other failure says the PIN entry was ended.
        if (pinEntryResult != PinEntryResult.CANCEL) {
            showSnackBarMessageLong(R.string.pin_error_terminated)
        }
        // Also clears cardReadInProgress and any overlay before the reader restarts.
        restartReader()
    }

    /** The action needs the internet and there is none; [onOk] runs when the alert is closed. */
    fun showNoConnectivityAlert(onOk: DialogInterface.OnClickListener?) {
        // The alert closes before onOk runs, and onOk gets the same dialog and button.
        showAlertDialog(getString(R.string.no_internet), getString(R.string.generic_err_no_connectivity)) { dialog, which ->
            dialog.dismiss()
            onOk?.onClick(dialog, which)
        }
    }

    /** A new sale starts on the screen: what the last one left (card, decline, modes) is cleared. */
    fun resetFlagsEnteringNewSaleScreen() {
        // Ticket, tab and transaction mode are not reset here, so a new sale on an open ticket
        // stays on it.
        mCard = null
        mDeclinedCard = null
        mIsTransactionDeclined = false
        mIsReversalTransaction = false
        mIsFallbackSwipe = false
        mIsContactlessMode = false
        mIsPinDebitMode = false
        mIsReferralResponse = false
        isPaymentProcessing = false
    }

    /** Warns once more when the reader last said its battery was low. */
    fun checkAndShowBatteryLowWarning() {
        // Uses the status reported before the current one, as kept by the reader listener.
        if (lastReaderStatus == ReaderStatus.SWIPER_BATTERY_LOW) {
            showAlertDialog(R.string.battery_low_reader_sub_text)
        }
    }

    /** Lets the user pick the chip card's application when it has more than one. */
    fun showOrSelectEMVApplication(context: Context?, applications: List<String?>?) {
        // Null names become empty strings, so the dialog never shows "null".
        val names = applications?.map { it.orEmpty() }.orEmpty()
        // With one application, or none, index 0 is chosen at once without asking.
        if (names.size <= 1) {
            mReaderFactory.selectEmvApplication(EmvApplicationSelection.WithInt(0))
            return
        }
        // Selecting an item sends its index; cancelling the dialog cancels the chip application
        // instead of choosing one.
        AlertDialog.Builder(context ?: this)
            .setTitle(R.string.select_application)
            .setItems(names.toTypedArray()) { _, which ->
                mReaderFactory.selectEmvApplication(EmvApplicationSelection.WithInt(which))
            }
            .setOnCancelListener { mReaderFactory.cancelEmvApplication() }
            .show()
    }

    // endregion

    // region Overlays and prompts

    override fun showProcessingView(readerStatus: ReaderStatus) {
        // The do-not-remove-card subtitle shows whenever the reader reports a chip card or the
        // sale is flagged as EMV, even if the reader status has moved on.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
            .subtitleRes(
                if (readerStatus == ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT || isEmv) R.string.emv_do_not_remove_card
                else null
            )
            .build(resources)
        overlayDialogManager.showOverlayDialog(config)
    }

    override fun showRemoveCardOnEmvProcessingView() {
        // A tab keeps the overlay without the remove-card subtitle.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
            .subtitleRes(if (!mIsTabActive) R.string.emv_remove_card else null)
            .build(resources)
        overlayDialogManager.showOverlayDialog(config)
        // The sound plays only on readers that support it.
        makeCardRemoveCardSound()
    }

    fun makeCardRemoveCardSound() {
        if (mReaderFactory.isRemoveCardSoundSupported) mReaderFactory.makeRemoveCardSound()
    }

    override fun showContactlessView() {
        // The action ends contactless mode, which closes this overlay and resets the reader.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.CONTACTLESS).build(resources)
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                exitContactlessMode()
            }
        })
    }

    /** Takes the contactless prompt down (a card was read or the mode ended). */
    open fun hideContactlessView() {
        // Only the contactless prompt is closed; its error overlay stays.
        if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.CONTACTLESS)) {
            overlayDialogManager.dismissOverlayDialog()
        }
    }

    /** Whether the contactless prompt offers Apple Pay; screens with their own prompt decide. */
    open fun shouldDisplayApplePay(): Boolean = mApplePayView != null

    /** Whether the contactless prompt offers Samsung Pay. */
    open fun shouldDisplaySamsungPay(): Boolean = mSamsungPayView != null

    /** Ends the debit (PIN) prompt shown over the screen. */
    open fun dismissDebitOverlay() {
        hideDebitPayView()
    }

    /**
     * The error overlay's action leaves contactless mode, like the prompt's.
     */
    fun showContactlessError(subtitleRes: Int) {
        val config = OverlayDialogConfig.Builder(OverlayDialogType.CONTACTLESS_ERROR)
            .subtitleRes(subtitleRes)
            .build(resources)
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                exitContactlessMode()
            }
        })
    }

    override fun showApprovedView(iProcessingActivity: IProcessingActivity) {
        // Only the overlay is shown; navigation after approval is handled by
        // handlePaymentApprovedBase.
        overlayDialogManager.showOverlayDialog(OverlayDialogConfig.Builder(OverlayDialogType.APPROVED).build(resources))
    }

    override fun showPartialApprovedView(receiptTransaction: ReceiptTransaction) {
        // A transaction that isn't a card transaction shows a due of zero.
        val due = (receiptTransaction as? ReceiptCreditCardTransaction)?.dueAmount ?: Money()
        val config = OverlayDialogConfig.Builder(OverlayDialogType.PARTIAL_APPROVAL)
            .title(getString(R.string.due_s, due.toDollarString()))
            .build(resources)
        // The action closes the overlay before the rest of the sale goes to split tender.
        overlayDialogManager.showOverlayDialog(config, object : SimpleOverlayDialogActionListener() {
            override fun onAction1Clicked() {
                overlayDialogManager.dismissOverlayDialog()
                continueAfterPartialAuth()
            }
        })
    }

    /** After a partial approval the rest of the sale is paid by split tender. */
    open fun continueAfterPartialAuth() {
        // The split tender starts from the current receipt, which carries the partly paid amount.
        startSplitTenderForPartialAuthorization(receipt)
    }

    /** The chip read failed: the EMV error overlay, whose action [listener] handles. */
    fun promptEmvError(listener: SimpleOverlayDialogActionListener) {
        overlayDialogManager.showOverlayDialog(OverlayDialogConfig.Builder(OverlayDialogType.EMV_ERROR).build(resources), listener)
    }

    /**
     * The card was declined: the overlay says so (a referral asks to call the issuer); its action
     * clears the card and the reader waits for another.
     */
    override fun showDeclinedView() {
        // Closes the processing dialog so the declined overlay is not under it.
        dialogCreator.dismissCurrentDialog()
        // The referral flag is consumed here, so only this decline asks to call the issuer.
        val header = if (mIsReferralResponse) {
            mIsReferralResponse = false
            getString(R.string.call_issuer)
        } else {
            getString(R.string.card_declined_short)
        }
        // A chip card is asked to be removed with the reader's sound, where it has one.
        if (isEmv) makeCardRemoveCardSound()
        mIsTransactionDeclined = true
        mIsContactlessMode = false
        // The card is dropped, so a retry needs a new read.
        mCard = null
        val config = OverlayDialogConfig.Builder(OverlayDialogType.DECLINED)
            .title(header)
            .subtitle(getDeclineStatusMessage())
            .build(resources)
        // The listener gets the screen itself and decides what its action clears.
        overlayDialogManager.showOverlayDialog(config, ClearCardAfterDeclineListener(this))
    }

    /** The declined overlay of the retail screens: its action lets the sale go on. */
    open fun showDeclineViewRetail() {
        val config = OverlayDialogConfig.Builder(OverlayDialogType.DECLINED)
            .title(getString(R.string.card_declined_short))
            .subtitle(getDeclineStatusMessage())
            .build(resources)
        // Unlike showDeclinedView, nothing is reset before the overlay, so the card and flags stay
        // for the listener to handle.
        overlayDialogManager.showOverlayDialog(config, ContinueAfterDeclineListener(this))
    }

    /** A plain declined overlay; its action closes it. */
    open fun showDeclineViewSimple() {
        val config = OverlayDialogConfig.Builder(OverlayDialogType.DECLINED)
            .title(getString(R.string.card_declined_short))
            .subtitle(getDeclineStatusMessage())
            .build(resources)
        // The action only closes the overlay; the card and the reader are left as they are.
        overlayDialogManager.showOverlayDialog(config, RunnableOnActionListener(this) {
            overlayDialogManager.dismissOverlayDialog()
        })
    }

    /** The host's message for a decline; an approval text is not shown. */
    fun getDeclineStatusMessage(): String {
        // Read from the last stored response, which starts empty.
        val message = mTransactionResponse.statusMessage
        // For example a status "Approved" or a blank one gives an empty subtitle; "Insufficient
        // funds" is shown as it is.
        return if (message.isNullOrBlank() || message.contains("Appro")) "" else message
    }

    /**
     * After the declined overlay: [clearCart] empties the sale, [restartReader] waits for another
     * card, [keepCard] keeps the declined card for a retry.
     */
    fun handleContinueAfterDecline(clearCart: Boolean, restartReader: Boolean, keepCard: Boolean) {
        // The overlay closes first so the decline receipt dialog or the next read isn't hidden.
        overlayDialogManager.dismissOverlayDialog()
        if (isEmv) isEmv = false
        // With keepCard the declined card stays in mCard for performCardVerificationMethod to
        // retry.
        if (!keepCard) mCard = null
        // A pending decline receipt takes over: the method returns here, and the print dialog's
        // "no" restarts the reader instead.
        if (declinedReceipt != null) {
            showPrintDeclineReceiptDialog(false)
            return
        }
        if (clearCart && !mIsTicketActive && !mIsTabActive) {
            // the declined sale stays in the cart so that another card can pay it
        }
        // Without restartReader the reader waits for another call to start.
        if (restartReader) mReaderFactory.startReader()
    }

    /** Re-runs the card check (verification) after a failed or declined attempt. */
    fun performCardVerificationMethod() {
        overlayDialogManager.dismissOverlayDialog()
        // A kept card is paid again; with none the reader starts for a new card.
        mCard?.let { startCreditCardProcessing(it) } ?: mReaderFactory.startReader()
    }

    override fun showEmvErrorView() {
        // On a tab no EMV error overlay is shown.
        if (mIsTabActive) return
        val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_ERROR).build(resources)
        overlayDialogManager.showOverlayDialog(config, RunnableOnConfirmListener(this) {
            overlayDialogManager.dismissOverlayDialog()
        })
    }

    /** The chip read failed: the overlay's action restarts the chip read. */
    fun showEmvErrorWithRetry() {
        // The retry listener gets the screen to run the card check again.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_ERROR)
            .subtitleRes(R.string.remove_card_and_try_again)
            .build(resources)
        overlayDialogManager.showOverlayDialog(config, CardVerificationRetryListener(this))
    }

    /**
     * The reader asks for the chip instead of a tap or swipe: the insert-card overlay shows while
     * the reader waits for the card; its action cancels the chip read and restarts the reader.
     */
    fun onReaderTryInsertCard() {
        // The overlay's action cancels the chip application and restarts the reader, abandoning
        // the insert.
        val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_INSERT_CARD).build(resources)
        overlayDialogManager.showOverlayDialog(config, RunnableOnConfirmListener(this) {
            overlayDialogManager.dismissOverlayDialog()
            mReaderFactory.cancelEmvApplication()
            mReaderFactory.restartReader()
        })
        // The reader starts right after the overlay shows, so the inserted card is read while the
        // prompt is up.
        mReaderFactory.startReader()
    }

    /** The reader wants the card out before it can read again. */
    fun showRemoveCardTryAgainSnackBar() {
        showSnackBarMessageShort(R.string.remove_card_and_try_again)
    }

    /** The card's chip can't be read: EMV is off while the overlay is up. */
    fun showDamagedCardOverlay() {
        if (mIsTabActive) return
        // EMV stays disabled until the overlay is confirmed, so the damaged card can be swiped
        // meanwhile; confirming restores it.
        mReaderFactory.disableEmvCapability()
        val config = OverlayDialogConfig.Builder(OverlayDialogType.DAMAGED_CARD).build(resources)
        overlayDialogManager.showOverlayDialog(config, RunnableOnConfirmListener(this) {
            overlayDialogManager.dismissOverlayDialog()
            mReaderFactory.restoreEmvCapability()
        })
    }

    override fun showEmvRemovedEarlyView() {
        // On a tab the card removed early gets no overlay.
        if (mIsTabActive) return
        val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_CARD_REMOVED_EARLY).build(resources)
        overlayDialogManager.showOverlayDialog(config, RunnableOnConfirmListener(this) {
            overlayDialogManager.dismissOverlayDialog()
            mReaderFactory.startReader()
        })
    }

    /** Shows [message] with a retry action that runs [onRetry]. */
    fun showRetryDialog(message: String, onRetry: () -> Unit) {
        // Only the retry button is given; dismissing the alert otherwise runs nothing.
        showAlertDialog(getString(R.string.error), message, getString(R.string.retry), null, false, { dialog, _ ->
            dialog.dismiss()
            onRetry()
        }, null)
    }

    open fun showError(resultCode: CardReadResult?) {
        showCardReadErrorMessage(resultCode)
    }

    /** A card read that failed: says why in a snack bar. */
    private fun showCardReadErrorMessage(result: CardReadResult?) {
        // A blocked or declined read gets its own text; every other failure, null included, shows
        // the swipe error.
        val message = when (result) {
            CardReadResult.ICC_CARD_REMOVED -> R.string.emv_card_removed_error
            CardReadResult.CARD_BLOCKED -> R.string.card_blocked
            CardReadResult.DECLINED, CardReadResult.TERMINATED -> R.string.card_declined_short
            else -> R.string.swipe_error_message
        }
        showOrUpdateSnackBar(message)
    }

    /** The screen's prompt for a result that needs one (connection error, general error, ...). */
    fun showProcessResultPrompt(dialogId: BaseProcessTaskPromptsFragment.DialogId, response: TransactionResponse?) {
        // A finishing screen shows no prompt; the fragment's tag is the dialog id's name.
        if (isFinishing) return
        BaseProcessTaskPromptsFragment.newInstance(dialogId, response).show(supportFragmentManager, dialogId.name)
    }

    /** The sale reached the transaction limit. */
    @JvmOverloads
    fun showAmountEnteredExceedsTransactionLimitDialog(clearAmount: Boolean = false) {
        showAlertDialog(R.string.transaction_limit_exceeded_title, R.string.transaction_limit_exceeded_msg) { dialog, _ ->
            dialog.dismiss()
            // The cash path passes true, so confirming the alert also clears the quick-sale
            // amount.
            if (clearAmount) clearQuickSaleAmount()
        }
    }

    /**
     * Asks whether to print a receipt of the declined offline transaction; "no" lets the sale go
     * on with another card.
     */
    fun showPrintDeclineReceiptDialog(closeAfter: Boolean) {
        // Nothing to print or ask when no decline receipt is pending.
        val declined = declinedReceipt ?: return
        // Kept true until either button is pressed, so other screens can tell the dialog is up.
        mIsDisplayingDeclineReceiptDialog = true
        showAlertDialog(
            getString(R.string.declined),
            getString(R.string.print_decline_receipt),
            getString(R.string.print),
            getString(R.string.no),
            false,
            { dialog, _ ->
                dialog.dismiss()
                mIsDisplayingDeclineReceiptDialog = false
                // printReceipt prints whatever receipt holds, so the declined receipt is put there
                // first.
                receipt = declined
                printReceipt(false)
                // Cleared in both branches, so handleContinueAfterDecline won't show the dialog
                // again for the same decline.
                declinedReceipt = null
                if (closeAfter) finish()
            },
            { dialog, _ ->
                dialog.dismiss()
                mIsDisplayingDeclineReceiptDialog = false
                declinedReceipt = null
                // Without closeAfter the sale goes on: the reader starts for another card.
                if (closeAfter) finish() else mReaderFactory.startReader()
            },
        )
    }

    private fun printReceipt(isDetailedReceipt: Boolean) {
        // With no receipt nothing is printed.
        val declined = receipt ?: return
        lifecycleScope.launch {
            printReceiptWithAssociatedCategoryPrinter(declined)
        }
    }

    /**
     * Asks the customer screen to stop waiting: its overlay of [overlayDialogType] offers to
     * cancel, which runs [cancelAction].
     */
    fun promptCancelSecondScreenInput(cancelAction: () -> Unit, overlayDialogType: OverlayDialogType) {
        // The overlay's action closes it before the cancel action runs.
        val config = OverlayDialogConfig.Builder(overlayDialogType).build(resources)
        overlayDialogManager.showOverlayDialog(config, RunnableOnActionListener(this) {
            overlayDialogManager.dismissOverlayDialog()
            cancelAction()
        })
    }

    override fun removeAllTransparentView() {
        // Only the overlay is dismissed; dialogs stay.
        overlayDialogManager.dismissOverlayDialog()
    }

    override fun closeAllModalView() {
        // Closes the dialog first, then the overlay, so neither covers the screen afterwards.
        dialogCreator.dismissCurrentDialog()
        removeAllTransparentView()
    }

    /** Dismisses the dialog and the overlay the screen shows. */
    open fun killDialog() {
        // Only the dialog is closed; the overlay stays.
        dialogCreator.dismissCurrentDialog()
    }

    /** Shows the processing progress dialog. */
    open fun showDialog() {
        showProcessingDialog(R.string.processing)
    }

    // endregion

    // region After the sale

    /**
     * The common handling of a payment task's result (Vector: response, card, receipt[, reason]):
     * approvals go to [ICreditCardProcessingActivity.handlePaymentApproved], declines to the
     * declined overlay, and the rest to the error prompts.
     */
    fun handleResponseCommon(result: Any?) {
        // Both flags are cleared before the result is read, whatever it holds.
        isPaymentProcessing = false
        cardReadInProgress = false
        // A result that isn't a Vector, or whose first element isn't a response, goes to the
        // general error prompt with no response.
        val vector = result as? Vector<*>
        val response = vector?.firstOrNull() as? TransactionResponse
        // Dialogs and overlays are removed before the prompt, so it shows on a clear screen.
        if (response == null) {
            killDialog()
            removeAllTransparentView()
            showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, null)
            return
        }
        mTransactionResponse = response
        mResponseCode = response.responseCode
        val processingActivity = this as? ICreditCardProcessingActivity
        when (response.responseCode) {
            TransactionResponse.ResponseCode.Approved -> {
                // The next screen depends on the pay and transaction modes, the card, and whether
                // a tip was already taken: a PAX E series terminal with tips before the sale, or a
                // tip above zero.
                mStartActivity = PANavigationUtil.getNextNavigationActivityAfterSale(
                    mCurrentPaymentMode, mTransactionMode, mCard,
                    (mDeviceUtil.isPaxESeriesTerminal() && settingsApi.tipBeforeTransaction) || selectedTipAmount?.isGreaterThanZero == true,
                )
                // Chip and contactless cards get the host's answer back on the reader so it can
                // finish the card's side of the sale.
                if (isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
                    mReaderFactory.sendOnlineProcessResult(response.emvData, response.responseCode, response.authCode, null, null)
                }
                // A processing screen handles the approval itself; otherwise the base overlay and
                // navigation run.
                processingActivity?.handlePaymentApproved(response, mStartActivity) ?: handlePaymentApprovedBase(response, mStartActivity)
            }
            TransactionResponse.ResponseCode.Declined -> {
                removeAllTransparentView()
                // A processing screen handles the decline; otherwise the declined overlay shows.
                processingActivity?.paymentDeclined() ?: showDeclinedView()
            }
            else -> {
                removeAllTransparentView()
                // A processing screen gets every other code with the response; otherwise the
                // general error prompt shows it.
                processingActivity?.handleErrorState(response)
                    ?: showProcessResultPrompt(BaseProcessTaskPromptsFragment.DialogId.GENERAL_ERROR, response)
            }
        }
    }

    /** An approved sale: the approved overlay, then the next screen ([cls], else by the settings). */
    fun handlePaymentApprovedBase(response: TransactionResponse?, cls: Class<*>?) {
        // A null response keeps the last one stored.
        response?.let { mTransactionResponse = it }
        overlayDialogManager.showOverlayDialog(OverlayDialogConfig.Builder(OverlayDialogType.APPROVED).build(resources))
        // Runs in the lifecycle scope: if the screen is destroyed during the delay, no navigation
        // follows.
        lifecycleScope.launch {
            // The approved overlay stays for this delay before anything moves on.
            kotlinx.coroutines.delay(PACoreActivity.APPROVED_VIEW_DISPLAY_TIME.toLong())
            overlayDialogManager.dismissOverlayDialog()
            if (cls != null) {
                // The transaction id is read after the delay, so an id set during the overlay is
                // the one sent.
                navigateNextScreenAfterApproval(cls, mTransactionResponse.transactionId, null, false)
            } else {
                startReceiptOrPrintOrCloseBySettings()
            }
        }
    }

    /** Goes to [nextActivity] with the sale's data; [clearTop] ends the screens in between. */
    fun navigateNextScreenAfterApproval(nextActivity: Class<*>, transactionId: Long, extras: Bundle?, clearTop: Boolean) {
        // Stored so prepareIntent sends it when the transaction itself has none.
        this.transactionId = transactionId
        // prepareIntent sets the flags to FLAG_ACTIVITY_FORWARD_RESULT, so a result asked of this
        // screen comes back from the next one.
        val intent = prepareIntent(Intent(this, nextActivity))
        extras?.let { intent.putExtras(it) }
        // Added after prepareIntent, which would otherwise overwrite it.
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // This screen finishes, so back from the next screen skips it.
        finish()
    }

    /** After a sale: the receipt screen, a printed receipt, or home, as the settings say. */
    fun startReceiptOrPrintOrCloseBySettings() {
        when {
            // The receipt screen wins when it is the default or a signature must be taken on
            // screen; printing comes next; otherwise the screen closes.
            settingsApi.isReceiptOptionsScreenDefault || isSignatureOnScreenRequired() ->
                navigateNextScreenAfterApproval(receiptOptionsNavHelper.receiptOptionsActivityByTheme(), transactionId, null, false)
            // Printing is checked again inside, so the screen closes even when there is no receipt
            // to print.
            settingsApi.receiptAutoPrintEnabled -> printReceiptBySettingOrCloseProperly(false)
            else -> closeProperly()
        }
    }

    /** Prints the receipt when printing is set up ([isMerchantCopy] for the merchant's copy), then closes. */
    fun printReceiptBySettingOrCloseProperly(isMerchantCopy: Boolean) {
        val current = receipt
        // With no receipt, or auto print off, the screen closes at once.
        if (current != null && settingsApi.receiptAutoPrintEnabled) {
            // The screen closes only after printing ends, in the lifecycle scope.
            lifecycleScope.launch {
                printReceiptWithAssociatedCategoryPrinter(current)
                closeProperly()
            }
        } else {
            closeProperly()
        }
    }

    /**
     * Picks the receipt options screen that suits the theme.
     */
    private val receiptOptionsNavHelper: ReceiptOptionsNavHelper by inject()

    override fun handleTransactionApproval(
        transactionResponse: TransactionResponse,
        receipt: Receipt,
        receiptTransaction: ReceiptTransaction,
        saleTime: Long,
        message: String,
        isManualEntry: Boolean,
        totalAmount: Money,
    ) {
        // The screen's view of the sale is stored before the approved overlay, so the navigation
        // after it sends this receipt and transaction.
        mTransactionResponse = transactionResponse
        this.receipt = receipt
        transaction = receiptTransaction
        transactionId = receiptTransaction.id
        handlePaymentApprovedBase(transactionResponse, null)
    }

    override fun saveTransaction(iProcessingActivity: IProcessingActivity?) {
        // With no post service nothing is saved; the processing screen is passed as a TaskCallBack
        // only when it is one.
        mTransactionServicePost?.saveTransaction(iProcessingActivity as? TaskCallBack, transaction, mCustomer)
    }

    /** The reader approved a sale offline: it is sent to the host for the record. */
    fun handleApprovalFromReader(activity: ICreditCardProcessingActivity, isSplitTender: Boolean, isTip: Boolean) {
        // Stored before the payment, so prepareIntent sends the split tender flag to the next
        // screen.
        this.isSplitTender = isSplitTender
        mCard?.let { startCreditCardProcessing(it) }
    }

    /** The reader declined a chip sale offline: the decline is kept as a receipt that can be printed. */
    fun handleEmvDeclined(activity: ICreditCardProcessingActivity, amount: Money, tip: Money) {
        // Uses the card of the declined offline read; with none, no decline receipt is built and
        // only the declined path runs.
        mDeclinedCard?.let { updateTransactionFromOfflineDeclinedReceipt(amount, tip, it.iccData) }
        activity.paymentDeclined()
    }

    /** The chip card is blocked. */
    fun handleEmvCardBlock(activity: ICreditCardProcessingActivity) {
        // The card is dropped before the alert; closing it restarts the reader.
        mCard = null
        showAlertDialog(R.string.unable_to_process, R.string.card_blocked) { dialog, _ ->
            dialog.dismiss()
            restartReader()
        }
    }

    /** Offline, a declined card can only be refused; the reader waits for another. */
    fun handleOfflineDeclineForNoConnectivity(resultCode: CardReadResult?, card: CreditCard?) {
        // The result code and the card passed are not used; the card is always dropped.
        mCard = null
        showAlertDialog(R.string.unable_to_process, R.string.no_internet) { dialog, _ ->
            dialog.dismiss()
            restartReader()
        }
    }

    /** Keeps the reader's offline decline as a receipt, for the decline receipt. */
    fun updateTransactionFromOfflineDeclinedReceipt(requestAmount: Money, tipAmount: Money?, iccData: String?) {
        // The transaction carries the chip data, the fixed offline-declined id, the amount asked
        // and the tip, zero when none.
        val declinedTransaction = ReceiptCreditCardTransaction(iccData.orEmpty(), OFFLINE_DECLINED_TRANSACTION_ID, requestAmount, tipAmount ?: Money())
        // Totals come from the cart as it is, so the receipt matches the sale that was declined.
        val declined = Receipt().apply {
            setReceiptTotal(CartApi.getTotal())
            setSubtotal(CartApi.getSubtotal())
            setTaxTotal(CartApi.getTax())
            addTransaction(declinedTransaction)
        }
        // The fixed id marks the screen's current transaction as the offline decline.
        transactionId = OFFLINE_DECLINED_TRANSACTION_ID
        transaction = declinedTransaction
        // Setting the decline receipt makes handleContinueAfterDecline offer to print it.
        declinedReceipt = declined
        declinedTransaction.receipt = declined
    }

    /** A PIN debit sale was approved: [action] goes on from there. */
    fun onPinDebitApproved(action: IAction) {
        // Debit mode is cleared before the action, so the next sale starts in the default mode.
        mIsPinDebitMode = false
        action.perform()
    }

    /** A PIN debit sale was approved: the receipt screen of the sale comes next. */
    fun onPinDebitApproved(activity: ICreditCardProcessingActivity, transactionId: Long, paymentAmount: Money?) {
        mIsPinDebitMode = false
        // A null amount keeps the payment amount the screen already has.
        paymentAmount?.let { this.paymentAmount = it }
        navigateNextScreenAfterApproval(receiptOptionsNavHelper.receiptOptionsActivityByTheme(), transactionId, null, false)
    }

    /** Before a gift card sale, the tip screen when tips are asked before the sale; true when opened. */
    fun startTipActivityForGiftCard(): Boolean {
        // Needs both tips on and tips asked before the sale; otherwise the caller pays at once.
        if (!settingsApi.tipEnabled || !settingsApi.tipBeforeTransaction) return false
        startTipActivity(null)
        return true
    }

    /** Opens the tip screen for the sale, carrying [extras]. */
    fun startTipActivity(extras: Bundle?) {
        // prepareIntent's FLAG_ACTIVITY_FORWARD_RESULT is removed on the next line because Android
        // refuses that flag on an activity started for a result.
        val intent = prepareIntent(Intent(this, TipSignActivityFactory.getTipActivityByTheme()))
        extras?.let { intent.putExtras(it) }
        // Clears every flag, so the tip screen's result returns here under TIP_REQUEST_CODE.
        intent.flags = 0
        startActivityForResult(intent, TIP_REQUEST_CODE)
    }

    /** Sets the result the screen hands back: the sale's receipt and whether the card was declined. */
    override fun setActivityResult() {
        // Always RESULT_OK; the decline is told through the flag, not the result code.
        setResult(Activity.RESULT_OK, Intent().putExtra("receipt", receipt).putExtra("cardDeclined", mIsTransactionDeclined))
    }

    /**
     * Sends a QSR sale's order to the kitchen displays once it is approved; a sale with no order
     * yet gets its order id and a line id for each item, as the other senders give them.
     */
    fun possiblySendOrderToKitchenDisplay(response: TransactionResponse?) {
        // Only an approved response sends anything, and only with a receipt.
        if (response?.isApproved != true) return
        val current = receipt ?: return
        lifecycleScope.launch {
            // The ids are made only when the receipt has no order id, so a sale sent again keeps
            // the same order and line ids.
            val orderId = current.ticketOrderId ?: java.util.UUID.randomUUID().toString().also { id ->
                current.ticketOrderId = id
                current.receiptItems.forEach { it.kitchenDisplayOrderLineItemId = java.util.UUID.randomUUID().toString() }
            }
            // Any dialog content the helper hands back is shown on this screen.
            KitchenDisplayUiHelper.sendOrderToKitchenDisplay(current.toKitchenDisplayOrders(orderId)) { content: DialogContent ->
                content.display(this@BaseReaderActivity, dialogCreator)
            }
        }
    }

    /** A gift card load or sale paid through the sale API: its result goes on to the next screen. */
    suspend fun handleGiftCardResponses(result: TransactionSaleResult, card: CreditCard, receipt: Receipt) {
        removeAllTransparentView()
        // The receipt is stored before the next screen is chosen, so the navigation carries it.
        this.receipt = receipt
        GiftCardSuccessNavigationTask(result, card, this, receipt, get<TransactionNavHelper>()).run()
    }

    /** A declined gift card sale. */
    fun showDeclinedOverlay(result: TransactionSaleResult, receipt: Receipt) {
        // Stored first, so when handleContinueAfterDecline runs it offers to print this receipt.
        declinedReceipt = receipt
        showDeclinedView()
    }

    /** The note added on the note screen comes back here. */
    fun checkAddNoteResultIntent(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a note screen that returned OK changes the stored note; a cancel keeps the old one.
        if (requestCode == PACoreActivity.ADD_NOTE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            PACoreActivity.transactionNote = data?.getStringExtra(EXTRA_NOTE)
        }
    }

    /** Opens the note screen for the sale, with the note written so far. */
    fun openAddNotesActivity(receipt: Receipt?, transaction: ReceiptTransaction?, note: String?) {
        // The note so far goes under the same key the note screen hands back.
        val intent = Intent(this, AddNotesActivity::class.java)
            .putExtra("receipt", receipt)
            .putExtra(EXTRA_NOTE, note)
        // The transaction id is added only when there is a transaction.
        transaction?.let { intent.putExtra("transactionId", it.id) }
        startActivityForResult(intent, PACoreActivity.ADD_NOTE_REQUEST_CODE)
    }

    // endregion

    // region Barcode scanners

    open fun handleBarcodeConnected() {
        // The barcode handlers only give feedback; screens that act on scans override them.
        showSnackBarMessageShort(R.string.scanner_ready)
    }

    open fun handleBarcodeDisconnected() {
        showSnackBarMessageShort(R.string.scanner_disconnected)
    }

    open fun handleScanError(error: String?) {
        showSnackBarMessageShort(error ?: getString(R.string.barcode_scanner_error_message))
    }

    open fun handleBarcodeScanCancelled() {
        dialogCreator.dismissCurrentDialog()
    }

    // endregion

    // region Lifecycle of the payment

    /** Stops the reader when the screen goes to the background during a payment. */
    open fun performAppPauseTask() {
        // The reader keeps running while another screen of the app opens, or while a payment is in
        // progress.
        if (!isChangingActivity && !isPaymentProcessing) {
            mReaderFactory.stopReader()
        }
    }

    /** The screen in front gets the reader's events: its own listener is registered, for its onPause to remove. */
    override fun onResume() {
        super.onResume()
        // Registered on every resume, so the screen in front receives the reader's events even
        // after another screen set its own listener.
        mReaderFactory.setReaderListener(getReaderListener())
    }

    /** Starts the reader again when the screen comes back. */
    open fun performAppResumeTask() {
        // Cleared first, so the next pause is treated as leaving the app.
        isChangingActivity = false
        // During a payment the reader is left as it is.
        if (!isPaymentProcessing) updateReaderStatusBasedOnCart()
    }

    // region Task results, keyed-card and second-screen events, offline sales

    /** The payment task starts: the screen shows its busy state. */
    override fun taskStart() {
        // The processing dialog stays until taskComplete or a result handler closes it.
        showDialog()
    }

    /** The payment task ended; the busy state stays while the reader still has to confirm. */
    override fun taskComplete() {
        // Cleared as soon as the task ends, before the result is handled.
        isPaymentProcessing = false
        // For chip and contactless cards the dialog stays while the reader confirms the host's
        // answer.
        if (!isTransactionRequiredReaderApproval(mCurrentPaymentMode, mCard)) {
            killDialog()
        }
    }

    /** The payment task's result (Vector: response, card, receipt[, reason]; a task run directly gives its response). */
    override fun handleResponse(response: Any?) {
        // Wrapped like the payment task's own results, so handleResponseCommon always gets a
        // Vector or null.
        handleResponseCommon(response as? Vector<*> ?: (response as? TransactionResponse)?.let { toResult(it) })
    }

    /** The keyed card became valid or not; the card text watcher enables the submit button itself. */
    override fun onCardValid(isValid: Boolean) {}

    /**
     * The sale was saved ([successful]) or its save ended with an error prompt: a saved sale goes on
     * to the receipt, print or close step the settings choose.
     */
    open fun onCompleted(response: TransactionResponse?, successful: Boolean) {
        // The dialog closes either way; a failed save stays on this screen.
        killDialog()
        if (successful) {
            response?.let { mTransactionResponse = it }
            startReceiptOrPrintOrCloseBySettings()
        }
    }

    /** The tab or ticket being closed by this payment, from the active ticket receipt. */
    val ticketTabToClose: TicketTab
        get() = TicketTab(
            ticketName = activeTicketReceipt?.ticketName,
            isTicketTab = mIsTicketActive || mIsTabActive,
            isTab = mIsTabActive,
            isCloseTicket = true,
            serviceFeeIncluded = settingsApi.serviceFeeEnabledPerCheckout,
            ticketOrderId = activeTicketReceipt?.ticketOrderId,
        )


    /** The reader waits for the card; the screens that need an amount first override it. */
    open fun updateReaderStatusDefault() {
        // Same as a cart change: status shown and a read started if ready.
        updateReaderStatusBasedOnCart()
    }

    /** The reader declined the card offline: the declined overlay, and the payment is over. */
    fun paymentDeclinedOffline(resultCode: CardReadResult?, card: CreditCard?) {
        // The result code is logged as a breadcrumb.
        NABLog.breadcrumb("paymentDeclinedOffline: $resultCode")
        // The payment is over, so the reader may start again.
        isPaymentProcessing = false
        killDialog()
        showDeclinedView()
    }

    /** Offline sales are allowed: the merchant set a count and an amount, and the count is not used up. */
    fun isOfflineTxnMode(): Boolean =
        settingsApi.offlineMaxNumberOfTransactions > 0 && settingsApi.offlineMaxAmountPerTransaction > 0 &&
            !OfflineSaleServiceFactory.getOfflineSaleService().isOfflineTransactionLimitReached

    /** Only a swiped credit card can be taken offline. */
    fun isOfflineTxnSupportedCard(): Boolean = mCard?.let { it.isMagSwipe && !it.isDebit } == true

    /**
     * A card read with no connection: a swiped credit card may become an offline sale when the
     * merchant allows them (Yes sets the offline flag; the sale is not started from here); every other case is declined.
     */
    open fun handleOfflineScenario(resultCode: CardReadResult, card: CreditCard?) {
        // Only a successful swipe while offline sales are allowed can go offline; every other read
        // falls through to the no-connection decline.
        if (resultCode == CardReadResult.SWIPE_SUCCESS && isOfflineTxnMode()) {
            // Stored before the check, because isOfflineTxnSupportedCard reads mCard.
            mCard = card
            // A chip or debit card falls through and is declined like the rest.
            if (isOfflineTxnSupportedCard()) {
                showAlertDialog(
                    R.string.offline_transaction,
                    R.string.offline_transaction_prompt,
                    R.string.yes,
                    R.string.cancel,
                    false,
                    { dialog, _ ->
                        isOfflineTransaction = true
                        dialog.dismiss()
                    },
                    { dialog, _ ->
                        dialog.dismiss()
                        onUserCancelledForOfflineTransaction()
                    },
                )
                return
            }
        }
        // Reached for any read that can't go offline, including a swipe refused above.
        handleOfflineDeclineForNoConnectivity(resultCode, card)
    }

    /** The merchant did not take the sale offline: the card is dropped and the reader waits again. */
    fun onUserCancelledForOfflineTransaction() {
        // The offline flag is cleared so the next sale needs its own consent.
        isOfflineTransaction = false
        mCard = null
        // The reader is reset first, then restarted, which also clears cardReadInProgress and the
        // overlays.
        mReaderFactory.resetReader()
        restartReader()
    }

    /** The reader approved the card while offline: the sale is recorded through the offline sale service. */
    fun handleOfflineTxnApprovalReader(response: TransactionResponse?, receipt: Receipt?) {
        response?.let { mTransactionResponse = it }
        receipt?.let { this.receipt = it }
        // The offline sale service replaces the current one, so the payment task started from
        // handleApprovalFromReader records the sale offline.
        saleService = OfflineSaleServiceFactory.getOfflineSaleService()
        (this as? ICreditCardProcessingActivity)?.let { handleApprovalFromReader(it, isSplitTender, false) }
    }

    // endregion

    override fun getReaderListener(): IReaderListener = mReaderListener

    /** The last status the reader reported, before the one being handled. */
    var lastReaderStatus: ReaderStatus? = null

    /** Routes the reader's events to the screen's handlers. */
    protected val mReaderListener: IReaderListener = object : IReaderListener {
        // The status is handled before it is stored as the last one, so handlers read the previous
        // status in lastReaderStatus.
        override fun onReaderStatusChanged(status: ReaderStatus?) {
            // The handlers change views, so every status is handled on the UI thread.
            runOnUiThread {
                when (status) {
                    ReaderStatus.SWIPER_CONNECTED -> onReaderConnected()
                    ReaderStatus.SWIPER_DISCONNECTED -> onReaderDisconnected()
                    ReaderStatus.SWIPER_READY -> onReaderReady()
                    ReaderStatus.SWIPER_NOT_LISTENING -> onReaderIdle()
                    // A chip card in the reader first updates the flags and overlay, then starts
                    // the chip read for the cart total.
                    ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                        onReaderCardInserted(this@BaseReaderActivity)
                        startEmvProcess(status, null)
                    }
                    ReaderStatus.READER_STATUS_ERROR -> onReaderError()
                    // The three key-serial statuses go to their own handler.
                    ReaderStatus.READER_BAD_KSN, ReaderStatus.READER_KSN_FIXED, ReaderStatus.READER_KSN_FIX_FAILED ->
                        handleKsnReaderStatus(status)
                    else -> onReaderStatusChangeDefault()
                }
                // Stored even for statuses handled by the default branch.
                lastReaderStatus = status
            }
        }

        override fun onNoDeviceDetected() = this@BaseReaderActivity.onNoDeviceDetected()

        override fun onCardRead(result: CardReadResult, card: CreditCard?) = this@BaseReaderActivity.onCardRead(result, card)

        override fun onReversalData() = this@BaseReaderActivity.onReversalData()

        // The reader asks each time it needs the amount, so the value follows debit mode and the
        // cart at that moment.
        override fun getTransactionAmountForReader(): String = this@BaseReaderActivity.getTransactionAmountForReader()

        override fun onRequestPinEntry() = this@BaseReaderActivity.onRequestPinEntry()

        override fun onPinKeyEntered(key: String) = this@BaseReaderActivity.onPinKeyEntered(key)

        override fun onReturnPinEntryResult(result: PinEntryResult?, map: Map<String, String>?) =
            this@BaseReaderActivity.onReturnPinEntryResult(result, map)

        override fun onRequestSelectApplication(list: List<String>?) = this@BaseReaderActivity.onRequestSelectApplication(list)

        override fun onReaderInfoReturned(type: String?, code: String?, response: Map<String, String>?) =
            this@BaseReaderActivity.onReaderInfoReturned(type, code, response)
    }

    // The reader's events as the screen handles them; screens with their own reader listener pass
    // the events on to these.

    open fun onNoDeviceDetected() {}

    /** A card was read: a good read pays, a failed one says why. */
    open fun onCardRead(result: CardReadResult, card: CreditCard?) {
        // Reads come from the reader's thread; payment and messages run on the UI thread.
        runOnUiThread {
            // Only a successful read with a card pays; a success without a card is shown as a read
            // error.
            if (result == CardReadResult.SWIPE_SUCCESS && card != null) {
                cardReadInProgress = true
                handleCreditCardPayment(card)
            } else {
                showCardReadErrorMessage(result)
            }
        }
    }

    open fun onReversalData() {}

    open fun onRequestPinEntry() {
        runOnUiThread { handlePinEntryRequest() }
    }

    open fun onPinKeyEntered(key: String) {
        runOnUiThread { handlePinKeyEntered(key) }
    }

    open fun onReturnPinEntryResult(result: PinEntryResult?, map: Map<String, String>?) {
        runOnUiThread { checkPinEntryResult(result, map, null) }
    }

    open fun onRequestSelectApplication(list: List<String>?) {
        runOnUiThread { showOrSelectEMVApplication(this, list) }
    }

    open fun onReaderInfoReturned(type: String?, code: String?, response: Map<String, String>?) {}

    /**
     * The customer screen's events: a PIN entered on its PIN pad goes on like one from the reader;
     * the rest is only logged here.
     */
    val mSecondScreenListener: ISecondScreenCallback = object : ISecondScreenCallback {
        override fun onButtonClicked(buttonId: Int) = NABLog.d("BaseReaderActivity", "second screen button $buttonId")
        override fun onInputComplete(input: String?) {}
        override fun onBarCodeScanned(barCode: String?) {}
        override fun onRadioSelected(selectedIndex: Int) {}
        override fun onCheckboxSelected(selectedCheckboxes: BooleanArray?) {}
        override fun onTipSelected(selectedIndex: Int, tipAmountCents: BigDecimal?) {}
        override fun onSignatureComplete(signature: Bitmap?) {}
        override fun onReceiptTypeSelected(sendATReceipt: Boolean, noPrintReceiptSelected: Boolean, noReceiptSelected: Boolean) {}
        override fun onPinEntered(map: Hashtable<String, String>?) {
            // A null or empty map counts as a customer cancel, so no error message shows and the
            // reader restarts.
            val result = if (map.isNullOrEmpty()) PinEntryResult.CANCEL else PinEntryResult.ENTERED
            runOnUiThread { checkPinEntryResult(result, map, null) }
        }
        override fun onComplete(task: SecondScreenTask, code: ResponseCode, msg: String?) =
            NABLog.d("BaseReaderActivity", "second screen $task: $code $msg")
        override fun onImageSet() {}
    }

    // endregion

    /** The extras the next screen of the sale reads (card, amounts, receipt, transaction, modes). */
    open fun prepareIntent(intent: Intent): Intent = prepareIntentStatic(
        this.intent?.extras,
        authorizedAmount,
        mCard,
        mCurrentPaymentMode,
        invoiceNumber,
        isPartialAuth,
        isSplitTender,
        mIsTabActive,
        receipt,
        transaction,
        transaction?.id ?: transactionId,
        mTransactionMode,
        transactionUniqueId,
        intent,
    )

    /**
     * The keys and request codes are shared with the screens that read the extras.
     */
    companion object {
        const val EXTRA_TAB_ACTIVE = "isTabActive"
        const val EXTRA_NOTE = "notes"
        const val TIP_REQUEST_CODE = 9003
        private const val ZIP_LENGTH = 5
        private const val TWENTY = 20
        private const val DASH = "-"
        private const val SLASH = "/"
        // A fixed id given to the transaction built from an offline decline.
        private const val OFFLINE_DECLINED_TRANSACTION_ID = 879456421L

        /** Whether the BBPOS reader's firmware is checked again at the next start (after a logout). */
        @JvmField
        var mShouldCheckBBPOSUpgrade = true

        /**
         * Puts the sale's data into [intent] for its next screen: the card's details (from the card,
         * else carried over from [extras]), the amounts, the receipt and transaction, and the modes.
         */
        @JvmStatic
        fun prepareIntentStatic(
            extras: Bundle?,
            authorizedAmount: Money?,
            card: CreditCard?,
            paymentMode: PayMode?,
            invoiceNumber: String?,
            isPartialAuth: Boolean,
            isSplitTender: Boolean,
            tabActive: Boolean,
            receipt: Receipt?,
            transaction: ReceiptTransaction?,
            transactionId: Long,
            transactionMode: TransactionMode?,
            transactionUniqueId: String?,
            intent: Intent,
        ): Intent {
            // The card's own details win; the extras are used only when no card is passed.
            if (card != null) {
                intent.putExtra("creditCard", card)
                intent.putExtra("last4", card.lastFour)
                intent.putExtra("rawName", card.rawName)
                intent.putExtra("isQuickEMV", card.isQuickEmv)
                card.creditCardNetwork?.let { intent.putExtra("network", it.name) }
                card.inputType?.let { intent.putExtra("inputType", it.toString()) }
            } else if (extras != null) {
                // Values carried from the incoming extras are copied as they are, null when
                // absent.
                intent.putExtra("last4", extras.getString("last4"))
                intent.putExtra("rawName", extras.getString("rawName"))
                intent.putExtra("network", extras.getString("network"))
                intent.putExtra("inputType", extras.getString("inputType"))
                intent.putExtra("isQuickEMV", extras.getBoolean("isQuickEMV", false))
            }
            // With no authorized amount the extra is left out.
            authorizedAmount?.let { intent.putExtra("authorizedAmount", it.toString()) }
            intent.putExtra("isSplitTenderTransaction", isSplitTender)
            intent.putExtra("isPartialAuth", isPartialAuth)
            intent.putExtra(EXTRA_TAB_ACTIVE, tabActive)
            intent.putExtra("receipt", receipt)
            // The transaction's own id wins over the id passed.
            intent.putExtra("transactionId", transaction?.id ?: transactionId)
            intent.putExtra("invoiceNumber", invoiceNumber)
            intent.putExtra("transactionUniqueId", transactionUniqueId)
            intent.putExtra("saleMode", transactionMode)
            // A pay mode already in the incoming extras is carried unchanged; otherwise the
            // current mode's string is used, and with neither none is sent.
            val savedPayMode = extras?.getString("payMode")
            if (!savedPayMode.isNullOrBlank()) {
                intent.putExtra("payMode", savedPayMode)
            } else if (paymentMode != null) {
                intent.putExtra("payMode", paymentMode.toString())
            }
            // Replaces any flags set before, so callers add theirs after this call.
            intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
            return intent
        }
    }
}
