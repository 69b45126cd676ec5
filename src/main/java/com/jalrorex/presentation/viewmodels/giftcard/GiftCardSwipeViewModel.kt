/*
 * Drives a screen that reads a gift card by swipe and then runs a sale, a split payment, a balance
 * inquiry or a cart load, and can also void an earlier sale. Everything the screen shows is kept
 * in one immutable state object. initialize sets the mode and amounts, and onStart attaches
 * readerListener and starts the reader. A good swipe either asks for a PIN or goes straight to
 * processTransaction, which picks the gift card repository or the cart according to the mode.
 * Results, errors, dialogs and print status are written back into the state with copy, and the UI
 * clears most flags by calling the matching acknowledgement method.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse.ResponseCode
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.getRestockItemsMap
import com.jalrorex.api.util.toSwipeData
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.common.ErrorDataModel
import com.jalrorex.data.common.TransactionAmountDataModel
import com.jalrorex.data.common.toErrorDataModel
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.LoadGiftCardData
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.SimpleCreditCard
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.giftcard.GiftCardMode
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.domain.giftcard.GiftCardRepository.GiftCardBalanceInquiryParams
import com.jalrorex.domain.giftcard.GiftCardRepository.GiftCardRefundParams
import com.jalrorex.domain.giftcard.GiftCardRepository.GiftCardSaleParams
import com.jalrorex.domain.giftcard.GiftCardTransactionResult
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.PrinterFunctions
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.core.SimpleReaderListener
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.CheckCardMode
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.utils.ReaderUtil
import com.squareup.moshi.Moshi
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every state change goes through _uiState.update or updateUiState, so each change is a copy of
 * the current state. The reader, printer, settings and cart are used directly, and none of their
 * calls run until initialize and onStart have been called.
 */
class GiftCardSwipeViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    @get:VisibleForTesting val settingsApi: SettingsApi,
    val generalApi: GeneralApi,
    val inventoryApi: InventoryApi,
    val connectivityVerifier: ConnectivityVerifier,
    private val moshi: Moshi,
    val readerFactory: UniversalReaderFactory,
    val readerUtil: ReaderUtil,
    val printerApi: IPrinterApi,
    val printerFunctions: PrinterFunctions,
    private val giftCardRepository: GiftCardRepository,
) : BaseViewModel<GiftCardSwipeViewModel.GiftCardSwipeUiState>(
    context = context,
    dispatchers = dispatchers,
) {
    companion object {
        /**
         * Used as the log tag for error logs.
         */
        val TAG = GiftCardSwipeViewModel::class.simpleName
    }

    /**
     * Holds the whole screen state. showPinPrompt, showCardReadError, showNoConnectivityError,
     * dismissProcessingDialog, processingMsg, giftCardResult and printStatus are requests to the
     * UI. The UI resets each one through pinPromptShown, cardReadErrorShown,
     * noConnectivityErrorShown, processingDismissed, processingShown, giftcardResultHandled and
     * printStatusShown, so the same event is not handled twice. loadQuantity counts down the cards
     * still to load, and totalCards stays fixed.
     */
    data class GiftCardSwipeUiState(
        val mode: GiftCardMode = GiftCardMode.ACCEPT,
        val transactionAmounts: TransactionAmountDataModel =
            TransactionAmountDataModel(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO),
        val giftCardType: GiftCardType = GiftCardType.NONE,
        val readerStatus: ReaderStatus = ReaderStatus.NOT_SET,
        val dismissProcessingDialog: Boolean = false,
        @StringRes val processingMsg: Int? = null,
        val showPinPrompt: Boolean = false,
        val pin: String? = null,
        val showCardReadError: Boolean = false,
        val creditCard: CreditCard? = null,
        val receipt: Receipt? = null,
        val loadQuantity: Int = 0,
        val totalCards: Int = 0,
        val showNoConnectivityError: Boolean = false,
        val giftCardResult: GiftCardResult? = null,
        val giftCardLoadComplete: Boolean = false,
        val printingComplete: Boolean = false,
        val manualCardEntered: Boolean = false,
        val cardLoadMessage: ContextString? = null,
        val printStatus: ContextString? = null,
        val dialogContent: DialogContent? = null,
        val overlayDialogContent: OverlayDialogContent? = null,
        val goHome: Boolean = false,
    ) : UiState

    override fun initialState(): GiftCardSwipeUiState = GiftCardSwipeUiState()

    @VisibleForTesting
    val readerListener: SimpleReaderListener =
        object : SimpleReaderListener() {
            // Returns the amount the reader shows, which depends on the mode. Example: in ACCEPT
            // with totalAmount 10.00 and tipAmount 2.00, Money(12.00) is formatted, and a null tip
            // counts as zero. In SPLIT_PAYMENT only amount is used. In LOAD, amount is returned as
            // a plain string without going through Money.
            override fun getTransactionAmountForReader(): String? =
                with(_uiState.value.transactionAmounts) {
                    when (_uiState.value.mode) {
                        GiftCardMode.LOAD -> amount.toPlainString()
                        GiftCardMode.BALANCE_INQUIRY ->
                            if (readerUtil.isPaxE600MReader) "0.00" else "0.01"

                        else ->
                            Money(
                                if (_uiState.value.mode == GiftCardMode.SPLIT_PAYMENT) {
                                    amount
                                } else {
                                    totalAmount.plus(tipAmount ?: BigDecimal.ZERO)
                                },
                            ).run {
                                // The reader's format support decides between the long and the
                                // plain form of the same Money value.
                                if (readerUtil.isLongFormatAmountSupported) {
                                    toLongFormatString()
                                } else {
                                    toPlainString()
                                }
                            }
                    }
                }

            override fun onCardRead(
                resultCode: CardReadResult,
                creditCard: CreditCard?,
            ) {
                when (resultCode) {
                    // A successful swipe with a null card does nothing at all, because also only
                    // runs on a non-null value.
                    CardReadResult.SWIPE_SUCCESS -> creditCard?.also {
                        // The PIN decision is computed once and stored with the card. If a PIN is
                        // needed, processing waits for a later call after the PIN prompt.
                        // Otherwise it starts at once.
                        val shouldRequestPin = shouldRequestPin()
                        _uiState.update { state ->
                            state.copy(
                                showPinPrompt = shouldRequestPin,
                                creditCard = it,
                            )
                        }
                        if (!shouldRequestPin) {
                            processTransaction()
                        }
                    }

                    else -> {
                        NABLog.d("GC: Card Read Error: $resultCode")
                        // Any result other than SWIPE_SUCCESS only raises the read-error flag. The
                        // reader is not restarted here.
                        _uiState.update { state ->
                            state.copy(showCardReadError = true)
                        }
                    }
                }
            }

            override fun onReaderStatusChanged(status: ReaderStatus?) {
                NABLog.d("GC: ReaderStatus: $status")
                _uiState.update {
                    // A null status is stored as NOT_SET, so readerStatus is never null.
                    it.copy(readerStatus = status ?: ReaderStatus.NOT_SET)
                }
            }
        }

    /**
     * Builds the progress text for multi-card loads, or null for a single card. The first format
     * argument is the number of cards already done. Example: with totalCards 3, loadQuantity 3
     * gives 0 of 3, then 2 gives 1 of 3, then 1 gives 2 of 3.
     */
    private fun multipleCardsMessage(
        loadQuantity: Int,
        totalCards: Int,
    ): ContextString? =
        if (totalCards > 1) {
            stringRes(
                R.string.multiple_gift_cards_message,
                totalCards - loadQuantity,
                totalCards,
            )
        } else {
            null
        }

    /**
     * Finishes one card of a load. While more than one card remains, it resets for the next swipe.
     * When the last card is done, it sets giftCardLoadComplete. Example with 3 cards: the first
     * two calls reset, and the third call completes the load.
     */
    private fun completeGiftCardLoad() {
        if (_uiState.value.loadQuantity > 1) {
            resetStateForLoad()
        } else {
            _uiState.update { it.copy(giftCardLoadComplete = true) }
        }
    }

    /**
     * A null error still produces an Error result, with a null message.
     */
    private fun showError(error: ErrorDataModel?) {
        _uiState.update {
            it.copy(
                giftCardResult = GiftCardResult.Error(error?.getErrorMessageOrTransactionStatusMessage()),
            )
        }
    }

    /**
     * Sends the swiped data and any PIN entered to the repository. dismissProcessing runs after
     * the repository returns, whether the Try failed or succeeded. It does not run if the call
     * throws; in that case the catch in processTransaction dismisses instead.
     */
    private suspend fun balanceInquiry(creditCard: CreditCard): Try<GiftCardTransactionResult> =
        GiftCardBalanceInquiryParams(
            inputType = InputType.SWIPED,
            pin = _uiState.value.pin,
            swipeData = creditCard.toSwipeData(),
        ).let {
            giftCardRepository.processBalanceInquiry(it)
        }.also {
            dismissProcessing()
        }

    /**
     * In LOAD mode no payment is sent here. The card, its PIN and the amount are only added to the
     * cart, and then the load is counted as one card done.
     */
    private fun addGiftCardToCart(creditCard: CreditCard) {
        CartApi.addGiftCard(
            LoadGiftCardData(
                giftCard =
                    CardPaymentData(
                        inputType = InputType.SWIPED,
                        creditCardNetwork = CreditCardNetwork.GIFT_CARD,
                        last4 = creditCard.lastFour,
                        pin = _uiState.value.pin,
                        swipeData = creditCard.toSwipeData(),
                    ),
                amount = _uiState.value.transactionAmounts.amount,
            ),
        )
        completeGiftCardLoad()
    }

    /**
     * Builds the sale request from the stored amounts. A null tax or discount is sent as zero.
     * With no receipt, orderNumber is -1.
     */
    private suspend fun processSale(creditCard: CreditCard): Try<GiftCardTransactionResult> =
        _uiState.value.transactionAmounts
            .let { transactionAmounts ->
                val orderNumber = _uiState.value.receipt?.id ?: -1L
                val isSplit = _uiState.value.mode == GiftCardMode.SPLIT_PAYMENT
                // cashDiscountEnabled is either true or null, never false, so updateTicket is left
                // unset unless cash discount is on and a real order exists.
                val cashDiscountEnabled = if (settingsApi.cashDiscountEnabled && orderNumber > 0) true else null
                GiftCardSaleParams(
                    inputType = InputType.SWIPED,
                    pin = _uiState.value.pin,
                    cartData =
                        CartData(
                            amount = transactionAmounts.amount,
                            subtotalAmount = transactionAmounts.subtotalAmount,
                            taxAmount = transactionAmounts.taxAmount ?: BigDecimal.ZERO,
                            tipAmount = transactionAmounts.tipAmount,
                            totalAmount = transactionAmounts.totalAmount,
                            totalDiscountAmount = transactionAmounts.totalDiscountAmount ?: BigDecimal.ZERO,
                        ),
                    swipeData = creditCard.toSwipeData(),
                    // The order number is left out only for non-split sales with cash discount
                    receiptId =
                        if (cashDiscountEnabled == true && !isSplit) {
                            // Example: receipt id 42, cash discount on, ACCEPT gives receiptId
                            // null and updateTicket true. SPLIT_PAYMENT gives receiptId 42 and
                            // updateTicket true. With no receipt, both the condition and
                            // updateTicket are unset, and -1 is sent.
                            null
                        } else {
                            orderNumber
                        },
                    splitPayment = _uiState.value.mode == GiftCardMode.SPLIT_PAYMENT,
                    updateTicket = cashDiscountEnabled,
                )
            }.let {
                giftCardRepository.processSale(it)
            }.also {
                dismissProcessing()
            }

    /**
     * Turns the repository Try into a GiftCardResult. Failures are first converted with moshi into
     * an error model so the UI gets a readable message.
     */
    private fun handleTransactionResult(result: Try<GiftCardTransactionResult>) {
        when (result) {
            is Try.Success -> _uiState.update { currentState ->
                currentState.copy(
                    giftCardResult = GiftCardResult.Success(result.data),
                )
            }
            is Try.Fail -> showError(result.throwable.toErrorDataModel(moshi))
        }
    }

    /**
     * Shows a progress dialog while a void runs.
     */
    private fun withReversingDialog(state: GiftCardSwipeUiState): GiftCardSwipeUiState =
        state.copy(dialogContent = DialogContent.ProgressDialogContent(stringRes(R.string.reversing_transactions)))

    /**
     * Shows the declined overlay and closes any other dialog. The overlay's action sends the
     * screen home.
     */
    private fun declinedOverlayState(
        title: ContextString,
        msg: ContextString,
        state: GiftCardSwipeUiState,
    ): GiftCardSwipeUiState =
        state.copy(
            dialogContent = DialogContent.DismissDialogContent,
            overlayDialogContent =
                OverlayDialogContent(
                    config = OverlayDialogType.DECLINED,
                    title = title,
                    subtitle = msg,
                    action1 = { dismissDeclinedOverlay() },
                ),
        )

    private fun dismissDeclinedOverlay() =
        updateUiState {
            goHomeState(this)
        }

    private fun goHomeState(state: GiftCardSwipeUiState): GiftCardSwipeUiState =
        state.copy(overlayDialogContent = null, goHome = true)

    /**
     * Shows the voided overlay with no action. reverseTheSale later clears it through
     * goHomeAfterVoid.
     */
    private fun voidedOverlayState(state: GiftCardSwipeUiState): GiftCardSwipeUiState =
        state.copy(
            dialogContent = DialogContent.DismissDialogContent,
            overlayDialogContent = OverlayDialogContent(config = OverlayDialogType.VOIDED),
        )

    private fun goHomeAfterVoid(state: GiftCardSwipeUiState): GiftCardSwipeUiState =
        state.copy(overlayDialogContent = null, goHome = true)

    /**
     * Continues with the card already stored, with no PIN, when the card type allows an optional
     * PIN. Otherwise it restarts the reader so the card must be read again.
     */
    fun attemptProcessTransaction() {
        if (uiState.value.giftCardType.pinOptional) {
            processTransaction()
        } else {
            restartReader()
        }
    }

    fun cardReadErrorShown() {
        _uiState.update {
            it.copy(showCardReadError = false)
        }
    }

    @VisibleForTesting
    fun dismissProcessing() {
        _uiState.update {
            it.copy(dismissProcessingDialog = true)
        }
    }

    fun giftcardResultHandled() {
        _uiState.update {
            it.copy(giftCardResult = null)
        }
    }

    /**
     * If manual entry started a transaction, LOAD counts it as one card loaded, and the other
     * modes only flag manualCardEntered. If nothing started, the reader is restarted for a swipe.
     */
    fun handleManualGiftCardEntryResult(transactionStarted: Boolean) {
        if (transactionStarted) {
            when (_uiState.value.mode) {
                GiftCardMode.LOAD -> completeGiftCardLoad()
                else -> _uiState.update { it.copy(manualCardEntered = true) }
            }
        } else {
            restartReader()
        }
    }

    /**
     * Must run before onStart or any swipe, because the mode, amounts and giftCardType it stores
     * drive the reader amount, the PIN decision and which transaction is sent.
     */
    suspend fun initialize(
        mode: GiftCardMode,
        transactionAmounts: TransactionAmountDataModel,
        receipt: Receipt? = null,
        cardCount: Int = 0,
    ) {
        withContext(dispatchers.compute) {
            NABLog.d("GC: Initialize")
            _uiState.update {
                it.copy(
                    mode = mode,
                    transactionAmounts = transactionAmounts,
                    giftCardType = settingsApi.giftCardType,
                    receipt = receipt,
                    loadQuantity = cardCount,
                    totalCards = cardCount,
                    cardLoadMessage = multipleCardsMessage(cardCount, cardCount),
                )
            }
            // If there is no reader, the mode is not set and nothing fails.
            readerFactory.reader?.checkCardMode = CheckCardMode.SWIPE
        }
    }

    fun noConnectivityErrorShown() {
        _uiState.update {
            it.copy(showNoConnectivityError = false)
        }
    }

    fun onDismiss() {
        stopReader()
    }

    /**
     * The listener is attached before the reader starts, so no read result is lost.
     */
    fun onStart() {
        NABLog.d("GC: onStart")
        setupReader()
        startReader()
    }

    fun pinEntered(pin: String) {
        _uiState.update {
            it.copy(pin = pin)
        }
    }

    fun pinPromptShown() {
        _uiState.update {
            it.copy(showPinPrompt = false)
        }
    }

    /**
     * Prints a balance receipt on the default printer. Only the balance is given, and the other
     * two Balance amounts are empty Money. The status stays null if there is no default printer or
     * no bitmap could be made.
     */
    fun printBalance(
        balance: Money,
        creditCard: CreditCard,
    ) {
        viewModelScope.launch(dispatchers.io) {
            showProcessing(R.string.printing)
            var status: ContextString? = null
            printerApi.getDefaultPrinter()?.also { printer ->
                val printRequest = PrintRequest(printer = printer, context = context)
                printerFunctions
                    .getGiftCardBalanceReceiptBitmap(
                        giftCardBalance =
                            Balance(
                                balance,
                                Money(),
                                Money(),
                                SimpleCreditCard(
                                    cardNetwork = CreditCardNetwork.GIFT_CARD,
                                    lastFour = creditCard.lastFour,
                                    inputType = creditCard.inputType,
                                ),
                            ),
                        printRequest = printRequest,
                    )?.also {
                        val result =
                            printer.print(
                                PrintRequest(
                                    receiptBitmap = it,
                                    copies = printerApi.getNumberCopies(),
                                    printer = printer,
                                    context = context,
                                ),
                            )

                        // print returns a Boolean, and that result chooses between the success
                        // text and the check-printer text.
                        status =
                            if (result) {
                                stringRes(R.string.print_success)
                            } else {
                                stringRes(R.string.check_printer)
                            }
                    }
            }

            // printingComplete is set at once only when there is no status to show. Otherwise it
            // is set later by printStatusShown, after the user has seen the status.
            _uiState.update {
                it.copy(
                    dismissProcessingDialog = true,
                    printingComplete = status == null,
                    printStatus = status,
                )
            }
        }
    }

    fun printStatusShown() {
        _uiState.update {
            it.copy(printingComplete = true, printStatus = null)
        }
    }

    /**
     * Needs a stored card: checkNotNull throws IllegalStateException at the call site, before any
     * coroutine starts, when creditCard is null.
     */
    fun processTransaction() {
        // Catches anything not caught by the try below, for example a failure in the connectivity
        // check. It only logs and reports the error. It does not dismiss the processing dialog.
        val handler =
            CoroutineExceptionHandler { _, throwable ->
                NABLog.e(TAG, "GC: Process Swipe Transaction error", throwable)
                showError(throwable.toErrorDataModel(moshi))
            }

        val creditCard =
            checkNotNull(_uiState.value.creditCard) {
                "Attempt to process swipe transaction with no card data"
            }
        viewModelScope.launch(handler) {
            // LOAD shows no processing message because it makes no network call here.
            if (_uiState.value.mode != GiftCardMode.LOAD) {
                showProcessing(R.string.processing)
            }
            // The connectivity check runs in every mode, LOAD included. When offline, it only
            // raises the flag and stops, and no transaction is sent.
            if (!connectivityVerifier.isConnectedToInternet()) {
                _uiState.update {
                    it.copy(showNoConnectivityError = true)
                }
                return@launch
            }
            withContext(dispatchers.io + handler) {
                try {
                    // Any other mode does nothing.
                    when (_uiState.value.mode) {
                        GiftCardMode.ACCEPT, GiftCardMode.SPLIT_PAYMENT ->
                            handleTransactionResult(result = processSale(creditCard))

                        GiftCardMode.LOAD -> addGiftCardToCart(creditCard)
                        GiftCardMode.BALANCE_INQUIRY ->
                            handleTransactionResult(
                                result = balanceInquiry(creditCard),
                            )

                        else -> {}
                    }
                } catch (ex: Exception) {
                    NABLog.e(TAG, "Transaction error", ex)
                    dismissProcessing()
                    showError(ex.toErrorDataModel(moshi))
                }
            }
        }
    }

    fun processingDismissed() {
        _uiState.update {
            it.copy(dismissProcessingDialog = false)
        }
    }

    fun processingShown() {
        _uiState.update {
            it.copy(processingMsg = null)
        }
    }

    @VisibleForTesting
    fun resetStateForLoad() {
        NABLog.d("GC: Resetting State to load next gift card{${_uiState.value.loadQuantity}}")
        _uiState.update { currentState: GiftCardSwipeUiState ->
            val quantity = currentState.loadQuantity - 1
            currentState.copy(
                pin = null,
                creditCard = null,
                loadQuantity = quantity,
                cardLoadMessage = multipleCardsMessage(quantity, currentState.totalCards),
            )
        }
        restartReader()
    }

    /**
     * Stops the reader, waits 750 ms, and starts it again on the io dispatcher. The stop and start
     * always come in this order.
     */
    fun restartReader() {
        viewModelScope.launch(dispatchers.io) {
            stopReader()
            delay(750)
            startReader()
        }
    }

    /**
     * Voids the given sale for its full refundable amount and restocks its items. It runs in
     * viewModelScope with no dispatcher given, and the reversing dialog is shown first.
     */
    fun reverseTheSale(sale: ReceiptCreditCardTransaction) {
        updateUiState { withReversingDialog(this) }
        viewModelScope.launch {
            val saleId = sale.id.toLong()
            val refundableAmount = sale.getRefundableAmount().toBigDecimal()
            val restockItems = sale.getRestockItemsMap(inventoryApi)
            val result =
                giftCardRepository
                    .processRefund(
                        GiftCardRefundParams(
                            saleId,
                            refundableAmount,
                            null,
                            restockItems,
                            GiftCardRefundResult.RefundType.VOID,
                        ),
                    )
            // A failed Try or a missing code both count as GeneralError, so only an explicit
            // Approved code takes the success path.
            val responseCode = result.getOrNull()?.responseCode?.toTransactionResponseCode() ?: ResponseCode.GeneralError
            if (responseCode == ResponseCode.Approved) {
                updateUiState {
                    voidedOverlayState(this)
                }
                // The voided overlay stays for 3000 ms. The cart is then destroyed and built again
                // before the screen goes home.
                delay(3000)
                CartApi.destroyCart()
                CartApi.init()
                updateUiState {
                    goHomeAfterVoid(this)
                }
            } else {
                NABLog.e(TAG, "Sale reversal was not approved: responseCode=$responseCode")
                val title =
                    if (responseCode == ResponseCode.Referral) {
                        stringRes(R.string.call_issuer)
                    } else {
                        stringRes(R.string.card_declined_short)
                    }
                val msg =
                    result
                        .getOrNull()
                        ?.statusMessage
                        ?.let {
                            // A status message that contains "Appro" is shown as empty text. A
                            // missing message is also shown as empty text.
                            if (!it.contains("Appro")) {
                                textOnly(it)
                            } else {
                                textOnly("")
                            }
                        } ?: textOnly("")

                updateUiState {
                    declinedOverlayState(title, msg, this)
                }
            }
        }
    }

    @VisibleForTesting
    fun setupReader() {
        readerFactory.setReaderListener(readerListener)
        NABLog.d("GC: Reader setup")
    }

    @VisibleForTesting
    fun shouldRequestPin(): Boolean {
        val type = _uiState.value.giftCardType
        return type.pinSupported &&
            (
                !type.pinOptional || settingsApi.giftCardPinClear
            )
    }

    @VisibleForTesting
    fun showProcessing(
        @StringRes processingString: Int,
    ) {
        _uiState.update {
            it.copy(processingMsg = processingString)
        }
    }

    fun startReader() {
        readerFactory.startReader()
        NABLog.d("GC: Reader start called")
    }

    fun stopReader() {
        readerFactory.stopReader()
        NABLog.d("GC: Reader stop called")
    }
}
