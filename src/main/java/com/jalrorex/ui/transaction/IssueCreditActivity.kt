/*
 * Issues a credit of an entered amount to a card that is keyed in, swiped, inserted or tapped,
 * then opens the receipt options screen. AmountTextWatcher formats the amount field and pushes its
 * value in cents into amountFlow. A debounced collector, active only while the screen is resumed,
 * starts, stops or restarts the reader to match that amount. Reader callbacks arrive on
 * readerListener, are moved to the UI thread and routed by handleCardReadOnUi and
 * handleReaderStatus; a usable card ends in processCredit. processCredit calls the repository on
 * the io dispatcher, shows the outcome, and on approval builds a Receipt and navigates after a
 * short delay.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.transaction.TransactionRepository
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityIssueCreditBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Util
import com.jalrorex.api.Validator
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptRefundTransaction
import com.jalrorex.api.util.Formatter
import com.jalrorex.api.util.toSwipeData
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.handleKsnReaderStatus
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.time.tryExpirationDateFormat
import com.jalrorex.core.validateKeyedEntryAndProcessTxn
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.v2.IssueCreditResult
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.payments.toCreditCardNetwork
import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.paengine.interfaces.ICreditCardProcessingActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.dialog.overlay.SimpleOverlayDialogActionListener
import com.jalrorex.presentation.util.hideSoftKeyboard
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.views.interfaces.IProcessingActivity
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.transactionstate.TransactionState
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import org.koin.android.ext.android.inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Issue credit to a card.
 */
class IssueCreditActivity :
    BaseReaderActivity(),
    IProcessingActivity {

    /**
     * Collaborators resolved lazily through Koin on first access. locationProvider supplies
     * receipt coordinates, transactionRepository performs the credit, and transactionState is
     * switched to refund mode just before the receipt screen opens.
     */
    private val locationProvider: LocationProvider by inject()
    private val receiptOptionsNavHelper: ReceiptOptionsNavHelper by inject()
    private val transactionState: TransactionState by inject()
    private val transactionRepository: TransactionRepository by inject()
    private val merchantIdProvider: MerchantIdProvider by inject()

    /**
     * Inflated once through the viewBinding delegate; onCreateActions installs binding.root as the
     * content view before any view is touched.
     */
    private val binding by viewBinding { ActivityIssueCreditBinding.inflate(layoutInflater) }

    /**
     * Cleared at the start of every card read in processOnCardRead and set to the card about to be
     * credited in processSwipedCardOnUiThread.
     */
    private var currentCard: CreditCard? = null

    /**
     * Entered amount in cents, for example a field reading 12.34 gives 1234. It starts at 0 and is
     * written only by AmountTextWatcher; the reader reads it through
     * getTransactionAmountForReader, and a debounced collector reacts to it.
     */
    internal val amountFlow = MutableStateFlow(value = 0L)

    /**
     * Registered on mReaderFactory and readerHelper in every onResume. Callbacks that touch the UI
     * are wrapped in runOnUiThread here or forwarded to methods that do their own thread switch.
     */
    private val readerListener: IReaderListener = object : IReaderListener {
        override fun onNoDeviceDetected() {
            NABLog.d(LOG_TAG, "No Device Detected")
        }

        override fun onCardRead(
            cardReadResult: CardReadResult,
            creditCard: CreditCard?,
        ) {
            NABLog.d(LOG_TAG, "Card read $cardReadResult and we have a cc = ${if (creditCard == null) "Yes" else "No"}")
            // A chip card that was swiped is not processed: the dialog is closed, the EMV flag is
            // cleared and the user is asked to use the chip instead.
            if (creditCard?.inputType == InputType.SWIPED && creditCard.shouldUseEMV) {
                killDialog()
                isEmv = false

                showUseEmvView()
                return
            }
            processOnCardRead(cardReadResult, creditCard)
        }

        override fun onReaderStatusChanged(readerStatus: ReaderStatus?) {
            NABLog.d(LOG_TAG, "Reader status change $readerStatus")
            processReaderStatusChanged(readerStatus)
        }

        override fun onReaderInfoReturned(header1: String?, header2: String?, readerInfo: Map<String, String>?) {
            NABLog.d(LOG_TAG, "Reader info $header1, $header2")
            // Receiving reader info is treated as the reader being ready.
            onReaderReady()
        }

        override fun onRequestPinEntry() {
            NABLog.d(LOG_TAG, "Request PIN entry")
            runOnUiThread {
                handlePinEntryRequest()
            }
        }

        override fun onReversalData() {
        }

        override fun onPinKeyEntered(pinAsterisk: String) {
            NABLog.d(LOG_TAG, "PIN entered")
            runOnUiThread {
                handlePinKeyEntered(pinAsterisk)
            }
        }

        override fun onRequestSelectApplication(list: List<String?>?) {
            NABLog.d(LOG_TAG, "Request select application")
            showOrSelectEMVApplication(this@IssueCreditActivity, list)
        }

        override fun onReturnPinEntryResult(result: PinEntryResult?, pinInputInfo: Map<String, String>?) {
            NABLog.d(LOG_TAG, "PIN entry result")
            runOnUiThread {
                checkPinEntryResult(result, pinInputInfo, null)
            }
        }
        // Cents rendered as a plain decimal string, so 1234 becomes "1234" with no separator.
        override fun getTransactionAmountForReader(): String? = amountFlow.value.toString()
    }

    // Callback/action listener for dismissal of declined transactions overlay.
    private val overlayActionListener = object : SimpleOverlayDialogActionListener() {
        override fun onAction1Clicked() {
            // The overlay type is read before dismissal, because it can no longer be checked once
            // the overlay is gone. After a damaged-card overlay the reader is not started again
            // here.
            val damagedCardType = overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)
            overlayDialogManager.dismissOverlayDialog()
            if (!damagedCardType) {
                mReaderFactory.startReader()
            }

            // check it was from an emv transaction
            if (isEmv) {
                // For an EMV decline the flag is cleared, and a decline receipt is offered only
                // when handleCardReadOnUi stored declined data.
                isEmv = false

                if (declinedReceipt != null) {
                    showPrintDeclineReceiptDialog(false)
                }
            }
        }
    }

    /**
     * Attaches overlayActionListener to the overlay currently shown, so that its first action
     * restarts the reader. Each decline view override calls this after the base view has been
     * built.
     */
    private fun addDeclineActionListener() {
        overlayDialogManager.updateDialog {
            it.actionListener = overlayActionListener
        }
    }

    /**
     * Shared by the card number, expiry, CVV and zip fields; every edit in any of them
     * re-evaluates whether the issue credit button is enabled.
     */
    private val validationTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Do nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Update the button when the validation text changes
            updateSubmitState()
        }

        override fun afterTextChanged(s: Editable?) {
            // Do nothing
        }
    }

    /**
     * TextWatcher for currency field.  Used to correctly format partial values.
     */
    private class AmountTextWatcher(
        private val binding: ActivityIssueCreditBinding,
        private val activity: IssueCreditActivity,
    ) : TextWatcher {

        /**
         * Guards against re-entry: setText inside afterTextChanged fires afterTextChanged again,
         * and this flag makes that nested call return at once.
         */
        var updatingText = false
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // unused here
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // unused here
        }

        override fun afterTextChanged(s: Editable?) {
            if (updatingText) return
            // When formatPrice returns null, the field keeps the text exactly as typed, and the
            // validation below receives null.
            val formattedPrice: String? = Formatter.formatPrice(binding.amountTextView.text.toString())
            if (formattedPrice != null) {
                updatingText = true
                binding.amountTextView.setText(formattedPrice)
                updatingText = false
            }

            // show error if the validation fails
            if (!Validator.validatePrice(formattedPrice)) {
                binding.amountTextView.error = activity.getString(R.string.invalid_price)
            }

            activity.updateSubmitState()

            // Non-digits are stripped and the rest is read as cents, so "12.34" becomes "1234" and
            // then 1234. If no digits remain, or the digits overflow a Long, toLong throws and 0
            // is emitted instead.
            val cents: Long = try {
                clearNonNumericCharacters(formattedPrice).toLong()
            } catch (e: NumberFormatException) {
                NABLog.e(LOG_TAG, e)
                0L
            }
            // Emitting into a MutableStateFlow does not suspend. An amount equal to the current
            // value is conflated, so the collector does not run again for an unchanged amount.
            activity.lifecycleScope.launch {
                activity.amountFlow.emit(cents)
            }
            // Refreshes the reader prompt on every edit, so it switches between asking for an
            // amount and asking for a card.
            activity.updateReaderStatusDefault()
        }
    }

    /**
     * Flow collector to handle refund amount changes
     */
    private inner class AmountFlowCollector(
        private val activity: IssueCreditActivity,
    ) : FlowCollector<Long> {
        /**
         * Receives amounts only after DEBOUNCE_MS of quiet, so typing 1, 12, 123 quickly produces
         * a single call with 123. On PAX E-series readers a positive amount restarts the
         * second-screen reader, stopping it first when it is already waiting for a card so that
         * the new amount is used; an amount of 0 stops it. Any other reader is restarted on every
         * change.
         */
        override suspend fun emit(value: Long) {
            NABLog.d(LOG_TAG, "Issue credit amount: $value cents")
            if (activity.mReaderFactory.isPaxESeriesReader) {
                if (value > 0) {
                    if (activity.mReaderFactory.isReaderWaitingForCard()) {
                        activity.mReaderFactory.stopSecondScreenReader()
                    }
                    activity.mReaderFactory.startSecondScreenReader()
                } else if (value == 0L) {
                    activity.mReaderFactory.stopSecondScreenReader()
                }
            } else {
                activity.mReaderFactory.restartReaderOnAmountChange()
            }
        }
    }

    /**
     * Create the refund receipt
     */
    fun buildRefundReceipt(creditResult: IssueCreditResult, creditCard: CreditCard, responseCode: TransactionResponse.ResponseCode?): Receipt {
        // Builds the receipt graph: the receipt holds a credit card parent transaction, and that
        // transaction holds the refund, which points back to both. The amount is read from the
        // amount field at call time, so the field must still show the credited value when this
        // runs.
        val currentReceipt = Receipt()
        val currentLoc = locationProvider.currentLocation()
        currentReceipt.receiptDate = Util.getDateTimeObjectInLocalTime()

        // Without a known location the receipt is stamped with 0.0 for both latitude and longitude
        // rather than left unset.
        if (currentLoc != null) {
            currentReceipt.latitude = currentLoc.latitude
            currentReceipt.longitude = currentLoc.longitude
        } else {
            currentReceipt.latitude = 0.0
            currentReceipt.longitude = 0.0
        }

        // no cart, so the amount go in 2 places
        currentReceipt.receiptTotal = amount
        currentReceipt.subtotal = amount
        currentReceipt.soldBy = creditResult.soldBy ?: ""
        currentReceipt.id = creditResult.receiptId

        // mark this as an issue credit
        currentReceipt.setIsIssueCredit(true)

        // credit card parent transaction
        val csftTransaction = ReceiptCreditCardTransaction(-creditResult.refundId, currentReceipt, creditCard)

        // The parent transaction was created with the negated refund id, so refund 57 gets a
        // parent with id -57, keeping the two ids distinct. It shares the receipt date, and card
        // network, auth code and last four come from the backend result.
        csftTransaction.date = currentReceipt.receiptDate
        csftTransaction.creditCardNetwork = creditResult.creditCardNetwork?.toCreditCardNetwork()
        csftTransaction.authCode = creditResult.authCode
        csftTransaction.lastFour = creditResult.last4

        // Refund transaction
        val refund = ReceiptRefundTransaction()
        // The refund takes the backend refund id, while the receipt takes the separate receiptId
        // from the same result.
        refund.id = creditResult.refundId
        refund.date = currentReceipt.receiptDate
        refund.receipt = currentReceipt
        refund.type = TransactionType.CC_REFUND
        refund.refundAmount = amount
        refund.refundSubtotal = amount
        // May be null when the caller passes null; processCredit always passes a code, defaulting
        // to Unknown.
        refund.transactionResponse = responseCode

        // add the parent transaction onto the refund
        refund.creditCardParentTransaction = csftTransaction

        // add the refund transaction to the credit card parent transaction
        csftTransaction.addRefundTransaction(refund)

        // assign the parent transaction to the receipt
        currentReceipt.addTransaction(csftTransaction)
        return currentReceipt
    }

    /**
     * Parsed again from the amount field text on every access. The receipt, the repository call
     * and the EMV cart all read it at their own moment, so each of them sees whatever the field
     * currently holds.
     */
    private val amount: Money
        get() {
            val billingString = binding.amountTextView.text.toString()
            return Money(billingString)
        }

    /**
     * Content view and toolbar are set before setupViews, which needs the bound views in place.
     * The amount collector is launched only afterwards so that setup does not race it.
     */
    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationIcon(ban.card.payanywhere.R.drawable.back_darkblue)
        binding.toolbar.setNavigationOnClickListener {
            hideSoftKeyboard(it)
            finish()
        }
        binding.toolbar.setNavigationContentDescription(ban.card.payanywhere.R.string.back_arrow_description)

        // setup our UI and buttons
        setupViews()

        // put listener after the setup so we can validate our data
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // repeatOnLifecycle cancels collection on pause and starts it again on resume.
                // Because StateFlow replays its current value to each new collector, every resume
                // reconfigures the reader for the amount already entered, once the debounce has
                // passed.
                amountFlow.debounce(DEBOUNCE_MS).collect(AmountFlowCollector(this@IssueCreditActivity))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs the base class pause work after the framework pause.
        performAppPauseTask()
    }

    override fun onResume() {
        super.onResume()

        // Listeners are attached on every resume so that reader and second-screen callbacks reach
        // this screen while it is in front.
        mReaderFactory.setReaderListener(readerListener)

        readerHelper.setReaderListener(readerListener)
        if (readerHelper.isSecondScreenAvailable()) {
            readerHelper.setSecondScreenListener(mSecondScreenListener)
            readerHelper.setSecondScreenReaderListener(readerListener)
        }

        // Reads the field directly instead of amountFlow; a field reading 0.00 gives 0, and text
        // with no digits also falls back to 0.
        var amountValue: Long
        binding.apply {
            amountValue = try {
                clearNonNumericCharacters(amountTextView.text.toString()).toLong()
            } catch (e: NumberFormatException) {
                0L
            }
        }

        // Restart reader only if there is an amount entered
        if (amountValue > 0) {
            // With no amount entered the reader is left as it is, so a card cannot be read before
            // a credit amount exists.
            mReaderFactory.restartReader()
        }
    }

    /**
     * Handle the result of a card read on the UI thread
     *
     * @param cardReadResult [CardReadResult]
     * @param creditCard [CreditCard]
     */
    fun processOnCardRead(
        cardReadResult: CardReadResult?,
        creditCard: CreditCard?,
    ) {
        // An unsupported account stops here with a setup error, before any card state is touched.
        if (!generalApi.isSupportedAccount) {
            showAccountSetupErrorDialog(this)
            return
        }
        currentCard = null

        NABLog.d(LOG_TAG, "onCardRead $cardReadResult")
        runOnUiThread {
            // The card itself is routed later on the UI thread; this method may be called from the
            // reader thread.
            handleCardReadOnUi(this, cardReadResult, creditCard)
        }
    }

    fun processReaderStatusChanged(readerStatus: ReaderStatus?) {
        runOnUiThread {
            handleReaderStatus(readerStatus, this)
        }
    }

    /**
     * Show the processing overlay if an EMV transaction is in progress
     */
    override fun showDialog() {
        // While a declined overlay is showing, the call is ignored so the processing overlay does
        // not replace the decline message.
        NABLog.d(LOG_TAG, "showDialog")
        // ignore this call if we are in the progress of an error
        if (!overlayDialogManager.isOverlayDialogType(OverlayDialogType.DECLINED)) {
            runOnUiThread {
                showProcessingIfEmv(this)
            }
        }
    }

    fun showProcessingOverlayDialog() {
        val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(resources)
        overlayDialogManager.showOverlayDialog(config)
    }

    private fun setupViews() {
        binding.apply {
            setReaderInstructionLayout(readerFrame)

            setReaderConnectButton(readerInstructionView.readerConnectButton)
            setReaderInstructionImageView(readerInstructionView.readerGif)
            setReaderStatusTextView(readerInstructionView.statusTextView)
            // The button is disabled immediately to block a second submit; failure paths re-enable
            // it through updateSubmitState. Dashes and slashes are stripped first, so an expiry
            // entered as 12/27 is passed on as 1227.
            issueCreditButton.setOnClickListener {
                issueCreditButton.isEnabled = false
                showProcessingOverlayDialog()
                this@IssueCreditActivity.validateKeyedEntryAndProcessTxn(
                    this@IssueCreditActivity,
                    cardNumber.text.toString().replace("-", ""),
                    expirationDate.text.toString().replace("/", ""),
                    CVV.text.toString(),
                    billingStreet.text.toString(),
                    zipCode.text.toString(),
                )
            }

            // The amount watcher receives the binding and the activity because it is a nested
            // class with no outer reference of its own.
            amountTextView.addTextChangedListener(AmountTextWatcher(this, this@IssueCreditActivity))
            cardNumber.addTextChangedListener(
                getCardNumberTextWatcher(
                    null,
                    this@IssueCreditActivity,
                    cardNumber,
                    expirationDate,
                    CVV,
                    zipCode,
                ),
            )
            // Each card field gets its formatting watcher first and validationTextWatcher second;
            // the zip field has only validation.
            cardNumber.addTextChangedListener(validationTextWatcher)

            expirationDate.addTextChangedListener(getExpDateTextWatcher(null, cardNumber, expirationDate, CVV))
            expirationDate.addTextChangedListener(validationTextWatcher)

            CVV.addTextChangedListener(getCVVTextWatcher(CVV, billingStreet, cardNumber))
            CVV.addTextChangedListener(validationTextWatcher)

            zipCode.addTextChangedListener(validationTextWatcher)
        }
        // Computed once after setup, so the button starts disabled while every field is still
        // empty.
        updateSubmitState()
    }

    /**
     * Enable the submit button only if the amount is valid and we have enough
     * information to process the transaction
     */
    fun updateSubmitState() {
        // The button is enabled only if the amount is valid and above zero and the card number,
        // expiry and CVV all pass validation. Zip is optional: a blank zip passes, while any text
        // entered in it must pass validateZipCode.
        binding.let { binding ->
            val cardNumber = binding.cardNumber.text.toString().replace("-", "")

            // check if their data is valid to submit
            binding.issueCreditButton.isEnabled =
                (this.isAmountValid && Validator.validateCreditCard(cardNumber)) &&
                Validator.validateExpDate(binding.expirationDate.text.toString().replace("/", "")) &&
                Validator.validateSecurityCode(binding.CVV.text.toString()) &&
                // zip is optional but if we have it make sure it is valid
                (binding.zipCode.text.toString().isEmpty() || Validator.validateZipCode(binding.zipCode.text.toString()))
        }
    }

    /**
     * Check to see if the amount is valid and the amount is greater than zero
     *
     * @return true if the amount is valid [Validator.validatePrice] and more
     * than zero [Money.isGreaterThanZero]
     */
    private val isAmountValid: Boolean
        get() = binding.amountTextView.text.toString().let { price ->
            Validator.validatePrice(price) && Money(price).isGreaterThanZero
        }

    /**
     * Display the payment processing view and submit the transaction
     * to the backend.
     *
     * @param card a [CreditCard] to refund
     */
    private fun processCredit(card: CreditCard) {
        // The handler is created for the launch below; if the card data check fails, no coroutine
        // is started and the else branch recovers the UI directly.
        val coroutineExceptionHandler = ProcessCreditExceptionHandler(this)
        // did we get all required card data?
        if (hasValidCardData(card)) {
            // show processing
            showProcessingOverlayDialog()

            // Network work runs on the io dispatcher. getOrThrow turns a failed result into an
            // exception, which reaches ProcessCreditExceptionHandler instead of any branch below.
            lifecycleScope.launch(coroutineDispatchers.io + coroutineExceptionHandler) {
                NABLog.breadcrumb("input type: ${card.inputType}")
                // Swipe data is built only for cards that were not keyed; keyed cards carry the
                // full PAN, expiry, CVV and AVS fields instead.
                val cardPaymentData = CardPaymentData(
                    inputType = card.inputType,
                    last4 = card.lastFour,
                    keyedCardNumber = card.fullPan,
                    expirationDate = tryExpirationDateFormat(card.expirationDate),
                    avsStreet = card.billingStreet,
                    avsZipCode = card.zip,
                    cvv = card.cvv,
                    swipeData = if (!card.isKeyed) card.toSwipeData() else null,
                )
                val result: IssueCreditResult = transactionRepository.issueCredit(
                    merchantNabPk = merchantIdProvider.requireMerchantNabPk.toString(),
                    amount = amount,
                    cardPaymentData = cardPaymentData,
                ).getOrThrow()
                // The processing overlay is dismissed before the response code is examined,
                // whatever the outcome.
                overlayDialogManager.dismissOverlayDialog()

                // A missing or unmapped backend code becomes Unknown, which takes the general
                // error branch below.
                val responseCode = result.responseCode?.toTransactionResponseCode() ?: TransactionResponse.ResponseCode.Unknown
                // Chip and contactless EMV cards get the host result sent back to the reader so
                // the card session can finish.
                if (card.isContactEmvOrContactlessEmv()) {
                    mReaderFactory.sendOnlineProcessResult(null, responseCode, null, null, null)
                }

                when (responseCode) {
                    TransactionResponse.ResponseCode.Approved -> {
                        // The approved screen is shown only when the cancellation type is Refund
                        // or unset; for any other type no approval UI is shown here.
                        if (mTransactionResponse.mCancellationType == TransactionResponse.CancellationType.Refund ||
                            mTransactionResponse.mCancellationType == null
                        ) {
                            withContext(coroutineDispatchers.main) {
                                // update our screen
                                showSecondScreenApprovedView(
                                    getString(ban.card.payanywhere.R.string.refund_complete),
                                    binding.amountTextView.text.toString(),
                                    "",
                                    1,
                                )

                                val config = OverlayDialogConfig.Builder(OverlayDialogType.REFUNDED)
                                    .build(resources)
                                overlayDialogManager.showOverlayDialog(config)

                                // after 1.5 seconds create the receipt
                                Handler(Looper.getMainLooper()).postDelayed({
                                    // Runs 1500 ms after the refunded overlay appears, so that
                                    // overlay stays visible before showRefundResult closes it and
                                    // navigates away.
                                    showRefundResult(this@IssueCreditActivity, result, card, responseCode)
                                }, 1500)
                            }
                        }
                    }

                    TransactionResponse.ResponseCode.Declined -> {
                        withContext(coroutineDispatchers.main) {
                            // A host decline uses an alert dialog, unlike offline reader declines,
                            // which use the overlay decline views.
                            showDeclinedDialog()
                        }
                    }

                    else -> {
                        withContext(coroutineDispatchers.main) {
                            // turn on the refund button
                            updateSubmitState()
                            removeAllTransparentView()

                            // alert them to the error
                            showAlertDialog(ban.card.payanywhere.R.string.general_error, ::restartReaderOnDismiss)
                        }
                    }
                }

                // Reached after every handled response code, back on the io dispatcher. The
                // approval path navigates away, while the decline and error dialogs start the
                // reader again from restartReaderOnDismiss.
                mReaderFactory.stopReader()
            }
        } else {
            // turn on the refund button
            updateSubmitState()
            // Card data was insufficient, so the button state and transparent views are restored
            // before the error dialog is shown.
            removeAllTransparentView()
            // alert them they must enter all card details
            showAlertDialog(ban.card.payanywhere.R.string.general_error)
        }
    }

    /**
     * Handles any exception thrown in the processCredit coroutine, including a failed repository
     * result. It resets and restarts the reader on the thread that reports the exception, then
     * switches to the main dispatcher for the dialog and to re-enable the button.
     */
    private inner class ProcessCreditExceptionHandler(
        private val activity: IssueCreditActivity,
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            NABLog.e(LOG_TAG, "coroutineError", exception, true)
            activity.mReaderFactory.resetReader()
            activity.mReaderFactory.restartReader()
            activity.lifecycleScope.launch(coroutineDispatchers.main) {
                activity.showAlertDialog(ban.card.payanywhere.R.string.error_call_support)
                activity.removeAllTransparentView()
                activity.updateSubmitState()
            }
        }
    }

    /**
     * Load the refund result screen.
     *
     * @param card a [CreditCard] to show the payment info
     * @param creditResult a [IssueCreditResult] from the backend
     */
    private fun showRefundResult(activity: IssueCreditActivity, creditResult: IssueCreditResult, card: CreditCard, responseCode: TransactionResponse.ResponseCode?) {
        // Closes the refunded overlay, builds the receipt and passes refundId as both receiptId
        // and transactionId. The transaction mode is set to REFUND before the next screen starts,
        // and this activity finishes so that back does not return to the filled form.
        activity.overlayDialogManager.dismissOverlayDialog()
        // create the receipt
        val receipt = activity.buildRefundReceipt(creditResult, card, responseCode)

        // open the screen showing the result
        val intent = Intent(activity, activity.receiptOptionsNavHelper.receiptOptionsActivityByTheme())
            .setAction(Intent.ACTION_VIEW)
        intent.putExtra("receiptId", creditResult.refundId)
        intent.putExtra("receipt", receipt)
        intent.putExtra("transactionId", creditResult.refundId)
        activity.transactionState.transactionMode = TransactionMode.REFUND
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Process a swiped card on the main thread.
     *
     * @param creditCard a [CreditCard] from the swiped data
     */
    private fun processSwipedCardOnUiThread(creditCard: CreditCard) {
        // Called from the UI path already, but the work is posted again through runOnUiThread.
        runOnUiThread {
            // If we're in Fallback state -> Clear it
            if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.DAMAGED_CARD)) {
                // After a damaged-card overlay the card is re-marked as a plain swipe that does
                // not require EMV, with its chip condition code set, before it is processed.
                killDialog()
                creditCard.apply {
                    shouldUseEMV = false
                    inputType = InputType.SWIPED
                    chipConditionCode = "2"
                }
            }

            // Dismiss dialog if possible
            if (overlayDialogManager.isOverlayDialogType(OverlayDialogType.ENTER_PIN)) {
                overlayDialogManager.dismissOverlayDialog()
            }

            // process the credit card
            currentCard = creditCard

            // The amount is checked again at read time; a card read while no valid positive amount
            // is entered only shows a snackbar.
            if (isAmountValid) {
                // Process the payment
                processCredit(creditCard)
            } else {
                showSnackBarMessageShort(ban.card.payanywhere.R.string.error_missing_credit_amount)
            }
        }
    }

    /**
     * Ensure we have the required card data to submit the transaction
     *
     * @param card a [CreditCard] to check
     * @return true if the PAN or masked PAN is present, or the last four
     * (with ICC data for EMV)
     */
    private fun hasValidCardData(card: CreditCard): Boolean =
        if (card.isMagSwipeOrKeyed) {
            // Swipe and Keyed
            card.isFullOrMaskedPanExist || card.isLastFourExist
        } else {
            // EMV
            (card.isFullOrMaskedPanExist || (card.isICCDataExist && card.isLastFourExist))
        }

    /**
     * Process a keyed card
     */
    override fun startCreditCardProcessingKeyed(
        activity: ICreditCardProcessingActivity?,
        card: CreditCard?,
        infoVerified: Boolean,
    ) {
        // A null card is ignored.
        card?.let { processCredit(it) }
    }

    /**
     * Starts EMV only for a valid positive amount. The amount is added to the cart with the label
     * Refund before setAmountAndStartEmv; CartApi.getTotal is later used for offline decline
     * receipts.
     */
    private fun startEmvProcessing(readerStatus: ReaderStatus?) {
        // validate the amount is okay -- just in case
        if (isAmountValid) {
            // set reader text
            mReaderStatusTextView?.setText(ban.card.payanywhere.R.string.please_wait)

            // flag to show we are doing EMV
            isEmv = true

            // set and display the amount on reader
            showProcessingView(readerStatus!!)
            CartApi.addAmountToCart(amount, "Refund")
            setAmountAndStartEmv()
        } else {
            // A chip inserted before any amount gets a message asking to remove it, and the reader
            // is reset and restarted.
            showOrUpdateSnackBar(ban.card.payanywhere.R.string.amount_zero_remove_card_enter_amount)
            mReaderFactory.resetReader()
            mReaderFactory.restartReader()
        }
    }

    /** The reader section asks for the card once a credit amount is entered. */
    private fun updatedReaderStatusSwipeInsert() {
        mReaderStatusTextView?.setText(ban.card.payanywhere.R.string.swipe_insert_or_tap_card)
    }

    /**
     * Called after every amount edit: an amount of 0.00 gives the enter-amount prompt, while 5.00
     * gives the swipe, insert or tap prompt.
     */
    override fun updateReaderStatusDefault() {
        if (amount.isGreaterThanZero) {
            updatedReaderStatusSwipeInsert()
        } else {
            mReaderStatusTextView?.setText(getString(ban.card.payanywhere.R.string.enter_credit_amount))
        }
    }

    /**
     * Shown when the shared reader reports a chip present or the activity has its EMV flag set; it
     * is never shown twice if a processing overlay is already up.
     */
    private fun showProcessingIfEmv(activity: IssueCreditActivity) {
        if (UniversalReaderFactory.getInstance().readerStatus == ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT ||
            activity.isEmv
        ) {
            if (!activity.overlayDialogManager.isOverlayDialogType(OverlayDialogType.PROCESSING)) {
                val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING).build(activity.resources)
                activity.overlayDialogManager.showOverlayDialog(config)
            }
        }
    }

    /**
     * Show the decline view
     */
    override fun showDeclineViewRetail() {
        // Each decline view override builds the base view first and then attaches
        // overlayActionListener, so that dismissing it restarts the reader.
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

    private fun showDeclinedDialog() {
        // Re-enables the button so the user can retry with the same entered data.
        updateSubmitState()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(ban.card.payanywhere.R.string.declined)
        if (mTransactionResponse.errorMessage.isNullOrEmpty()) {
            builder.setMessage(getString(ban.card.payanywhere.R.string.transaction_declined))
        } else {
            // The error message is appended directly after the base declined text, with no
            // separator added.
            builder.setMessage(
                getString(ban.card.payanywhere.R.string.transaction_declined) +
                    mTransactionResponse.errorMessage,
            )
        }

        builder.setNeutralButton(android.R.string.ok, ::restartReaderOnDismiss)
        builder.show()
    }

    private fun restartReaderOnDismiss(dialog: DialogInterface, id: Int) {
        // Used as a dialog callback; the dialog and button arguments are not read.
        mReaderFactory.startReader()
    }

    /**
     * Exposes the same listener instance that onResume registers.
     */
    override fun getReaderListener() = readerListener

    private fun handleCardReadOnUi(activity: IssueCreditActivity, cardReadResult: CardReadResult?, creditCard: CreditCard?) {
        // Any stored declined card is cleared on every read, so a decline receipt only reflects
        // the most recent read.
        activity.mDeclinedCard = null
        // Any result other than SWIPE_SUCCESS dismisses the overlay first. APPROVED does nothing
        // further, and a SWIPE_SUCCESS with a null card is ignored.
        if (cardReadResult != CardReadResult.SWIPE_SUCCESS) {
            activity.overlayDialogManager.dismissOverlayDialog()
            when (cardReadResult) {
                CardReadResult.APPROVED -> {
                }

                CardReadResult.DECLINED, CardReadResult.TERMINATED -> {
                    // save transaction for later (For EMV txns)
                    if (creditCard != null && creditCard.iccData != null) {
                        activity.mDeclinedCard = creditCard
                        activity.updateTransactionFromOfflineDeclinedReceipt(CartApi.getTotal(), Money(BigDecimal.ZERO), creditCard.iccData)
                    }

                    if (creditCard != null) {
                        activity.paymentDeclinedOffline(cardReadResult, creditCard)
                        activity.addDeclineActionListener()
                    }
                    return
                }

                CardReadResult.ICC_CARD_REMOVED -> {
                    val config = OverlayDialogConfig.Builder(OverlayDialogType.EMV_CARD_REMOVED_EARLY)
                        .action1TextRes(null)
                        .build(activity.resources)
                    activity.overlayDialogManager.showOverlayDialog(config)
                    // The early-removal overlay has no action button; the reader is reset after
                    // EMV_REMOVED_DELAY_MS, posted on the toolbar view.
                    activity.binding.toolbar.postDelayed({
                        resetReaderAfterEmvRemoved(activity)
                    }, EMV_REMOVED_DELAY_MS)
                    activity.showContactlessError(ban.card.payanywhere.R.string.please_see_phone)
                    return
                }

                CardReadResult.SEE_PHONE -> {
                    activity.showContactlessError(ban.card.payanywhere.R.string.please_see_phone)
                    activity.mReaderFactory.resetReader()
                    return
                }

                CardReadResult.MULTIPLE_CARDS_READ -> {
                    activity.showContactlessError(ban.card.payanywhere.R.string.one_card_only)
                    return
                }

                else -> {
                    // A null result is handled as EMV_TRY_AGAIN.
                    activity.handleCardReadError(cardReadResult ?: CardReadResult.EMV_TRY_AGAIN)
                    return
                }
            }
        } else if (creditCard != null) {
            // Contactless MSD cards are refused with a dialog whose dismissal starts the reader
            // again.
            if (creditCard.isContactlessMSD) {
                activity.showAlertDialog(
                    ban.card.payanywhere.R.string.unable_to_process,
                    ban.card.payanywhere.R.string.contactless_msd_not_supported_msg,
                    ::restartReaderOnDialogDismiss,
                )
                return
            }
            activity.processSwipedCardOnUiThread(creditCard)
        }
    }

    private fun resetReaderAfterEmvRemoved(activity: IssueCreditActivity) {
        // Clears the early-removal overlay, then resets and restarts the reader for a new card.
        activity.overlayDialogManager.dismissOverlayDialog()
        activity.mReaderFactory.resetReader()
        activity.mReaderFactory.restartReader()
    }

    private fun restartReaderOnDialogDismiss(dialog: DialogInterface, which: Int) {
        // Dismisses the dialog, clears the transparent views and starts the reader again.
        dialog.dismiss()
        removeAllTransparentView()
        mReaderFactory.startReader()
    }

    private fun handleReaderStatus(readerStatus: ReaderStatus?, activity: IssueCreditActivity) {
        when (readerStatus) {
            ReaderStatus.SWIPER_CONNECTED -> activity.onReaderConnected()

            ReaderStatus.SWIPER_DISCONNECTED -> {
                activity.onReaderDisconnected()
            }

            ReaderStatus.SWIPER_READY -> activity.onReaderReady()

            // EMV processing starts only while mAllowEmvProcessing is true; otherwise the reader
            // is simply started again.
            ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                activity.onReaderCardInserted(activity)
                if (activity.mAllowEmvProcessing) {
                    activity.startEmvProcessing(readerStatus)
                } else {
                    activity.mAllowEmvProcessing = false
                    activity.mReaderFactory.startReader()
                }
            }

            ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD -> {
                activity.showRemoveCardOnEmvProcessingView()
            }

            ReaderStatus.SWIPER_NOT_RESPONSIVE -> {
                activity.showAlertDialog(ban.card.payanywhere.R.string.reconnect_card_reader)
            }

            ReaderStatus.SWIPER_BATTERY_LOW -> {
                activity.showAlertDialog(ban.card.payanywhere.R.string.battery_low_reader_sub_text)
            }

            ReaderStatus.READER_SESSION_ESTABLISH_ERROR -> {
                activity.showAlertDialog(ban.card.payanywhere.R.string.reader_session_established_error)
            }

            ReaderStatus.SWIPER_CHECKCARD_TIMEOUT, ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR -> {
                // After a timeout or chip error EMV is allowed again. The overlay is kept while
                // the shared reader still reports a chip present.
                activity.mAllowEmvProcessing = true
                activity.isEmv = true
                activity.onReaderIdle()
                if (ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT != activity.mReaderFactory.readerStatus) {
                    activity.overlayDialogManager.dismissOverlayDialog()
                }
                activity.onReaderStatusChangeDefault()
            }

            ReaderStatus.SWIPER_NOT_LISTENING -> {
                activity.onReaderIdle()
                if (ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT != activity.mReaderFactory.readerStatus) {
                    activity.overlayDialogManager.dismissOverlayDialog()
                }
                activity.onReaderStatusChangeDefault()
            }

            ReaderStatus.READER_BAD_KSN,
            ReaderStatus.READER_KSN_FIXED,
            ReaderStatus.READER_KSN_FIX_FAILED,
            -> {
                // KSN statuses are handled by the shared core extension.
                activity.handleKsnReaderStatus(readerStatus)
            }

            else -> {
                // Unlisted statuses close the overlay unless a chip is still present, then apply
                // the default status handling.
                if (ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT != activity.mReaderFactory.readerStatus) {
                    activity.overlayDialogManager.dismissOverlayDialog()
                }
                activity.onReaderStatusChangeDefault()
            }
        }
    }

    private fun handleCardReadError(cardReadResult: CardReadResult) {
        // Builds the snackbar text. Results that show their own dialog or overlay yield null, so
        // no snackbar follows them.
        val message = when (cardReadResult) {
            CardReadResult.TERMINATED -> getString(ban.card.payanywhere.R.string.transaction_terminated)
            CardReadResult.SWIPE_ERROR, CardReadResult.UNKNOWN_ERROR -> getString(ban.card.payanywhere.R.string.swipe_error_message)
            CardReadResult.SWIPE_READ_ERROR -> getString(ban.card.payanywhere.R.string.swipe_read_error_message)
            CardReadResult.COMMUNICATION_ERROR -> showAlertDialog(ban.card.payanywhere.R.string.reconnect_card_reader).run {
                null
            }
            CardReadResult.EMV_TRY_AGAIN -> showEmvErrorWithRetry().run {
                null
            }
            CardReadResult.NO_EMV_APPS, CardReadResult.INVALID_ICC_DATA, CardReadResult.NOT_ICC -> {
                // Chip-unreadable results mark the session as EMV fallback, so that a following
                // swipe is accepted after the damaged-card overlay.
                mIsFallbackSwipe = true // Flag set to determine that we're in an EMV Fallback state
                showDamagedCardOverlay().run {
                    null
                }
            }
            else -> getString(ban.card.payanywhere.R.string.decode_unknown_error)
        }
        // The listed results leave the reader stopped, because a dialog or retry path takes over.
        // Any other result starts it at once; for example SWIPE_ERROR shows a message and
        // restarts, while EMV_TRY_AGAIN shows the retry view without restarting and without a
        // snackbar.
        when (cardReadResult) {
            CardReadResult.DECLINED,
            CardReadResult.TERMINATED,
            CardReadResult.EMV_TRY_AGAIN,
            CardReadResult.NO_EMV_APPS,
            CardReadResult.INVALID_ICC_DATA,
            CardReadResult.NOT_ICC,
            CardReadResult.CARD_BLOCKED,
            -> { }
            else -> mReaderFactory.startReader()
        }
        message?.let { showOrUpdateSnackBar(it) }
    }

    companion object {
        private const val LOG_TAG = "issueCreditFragment"
        /**
         * DEBOUNCE_MS is how long amountFlow must stay unchanged before the reader reacts;
         * EMV_REMOVED_DELAY_MS is how long the card-removed overlay stays up before the reader is
         * reset.
         */
        private const val DEBOUNCE_MS = 250L
        private const val EMV_REMOVED_DELAY_MS = 2000L
    }
}
