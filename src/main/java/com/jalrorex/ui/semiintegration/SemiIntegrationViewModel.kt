/*
 * Runs a card payment for an amount that arrives in a push notification. updateTransactionParams
 * turns that amount into the cart's single line. onStart registers the reader listener and starts
 * the reader with the cart total. A read card, or a keyed card from chargeClicked, reaches
 * processTransaction. That method sends a credit sale carrying the push id and, for a read EMV
 * card, waits for the reader's online answer. It then routes approved, declined and other
 * responses to their actions. Screen effects travel as copies of SemiIntegrationUiState. The
 * processing flag stops a second sale, or a cancel, from starting while a sale request is in
 * flight.
 */
package com.jalrorex.ui.semiintegration

import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.PaymentInfo
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.data.network.retrofit.SemiIntegrationRetrofitApi
import com.jalrorex.data.push.PushNotification
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.secondscreen.SecondScreenStringProvider
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.utils.ReaderUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent

/**
 * A payment requested by another point of sale through a push message ("semi-integration"): the
 * screen charges the pushed amount with a read or keyed card. The sale carries the push id, so the
 * requesting system learns the outcome from the backend; cancelling withdraws the request.
 */
class SemiIntegrationViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    val saleService: ISaleService,
    private val settingsApi: SettingsApi,
    private val loginApi: LoginApi,
    private val transactionNavHelper: TransactionNavHelper,
    val readerFactory: UniversalReaderFactory,
    val readerUtil: ReaderUtil,
    private val printerApi: IPrinterApi,
    private val cashDiscountingState: CashDiscountingState,
    private val semiIntegrationApi: SemiIntegrationRetrofitApi,
    private val connectivityVerifier: ConnectivityVerifier,
) : BaseViewModel<SemiIntegrationViewModel.SemiIntegrationUiState>(context, dispatchers), KoinComponent {

    /**
     * One snapshot of what the screen must show or do, and each change is a copy.
     * cashDiscountingStateChanged is cleared by cashDiscountingStateChangeHandled, and
     * declinedPrinterSelectionContent is cleared by printerSelectionShown, once the screen has
     * used them.
     */
    data class SemiIntegrationUiState(
        val overlayDialogContent: OverlayDialogContent? = null,
        val dialogContent: DialogContent? = null,
        val snackbarContent: SnackbarContent? = null,
        val nextIntent: Intent? = null,
        val finishActivity: Boolean = false,
        /** A declined card's receipt and transaction id, for choosing a printer. */
        val declinedPrinterSelectionContent: Pair<Receipt, Long>? = null,
        val cashDiscountingStateChanged: Boolean = false,
    ) : UiState

    override fun initialState() = SemiIntegrationUiState()

    /**
     * Set by updateTransactionParams and read later for the push id, the account id and the
     * tokenization flag. While it is null, the sale goes out with a null push id and cancelling
     * makes no backend call.
     */
    private var pushNotification: PushNotification? = null

    /** True between sending an EMV card online and the reader's answer to the result. */
    @Volatile
    var awaitingOnlineResult = false
        private set
    /**
     * The deferred that awaitReaderApproval waits on. Completing it ends that wait before the
     * timeout. It is null whenever no EMV result is pending.
     */
    var onlineResultDeferred: CompletableDeferred<Unit>? = null
        private set

    /**
     * Set in processTransaction before the request. It is cleared once the response and any EMV
     * wait are done, in processTransactionError, and in sendDeclinedResponse.
     */
    private var processing = false
    /**
     * The same instance is set and removed on the reader factory, so the removals in onStop and
     * onCleared match the listener registered in onStart.
     */
    private val readerListener by lazy { ReaderListener(this, dispatchers) }

    val secondScreenService: ISecondScreenService?
        get() = readerFactory.secondScreenService

    val secondScreenStringProvider: SecondScreenStringProvider by lazy(SecondScreenStringProviderLookup(this, null, null))

    /** What the card is charged: the pushed amount with the service fee when cash discounting is on. */
    val amount: Money
        get() = CartApi.getTotal()

    /**
     * Recomputed on each read, so it shows the cart total at that moment.
     */
    val title: ContextString
        get() = stringRes(R.string.charge_label, amount.toDollarString())

    val cashDiscountMenuVisible: Boolean
        get() = settingsApi.cashDiscountEnabled

    val cashDiscountingOverride: Boolean
        get() = settingsApi.serviceFeeEnabledPerCheckout

    //region Screen events

    /** The push message's amount becomes the only line of the cart. */
    fun updateTransactionParams(notification: PushNotification?) {
        pushNotification = notification
        // A missing notification, a null amount or a blank amount all fall back to zero; for
        // example, an amount of "" charges Money.ZERO.
        val pushedAmount = notification?.amount?.takeIf { it.isNotBlank() }?.let { Money(it) } ?: Money.ZERO
        // Clearing the cart first keeps earlier lines out of the total the reader is given.
        CartApi.clearCart()
        CartApi.addAmountToCart(pushedAmount, false)
        cashDiscountingState.restoreCashDiscountingState()
    }

    fun onStart() {
        // The listener is registered before the reader starts; onStop undoes both in reverse
        // order.
        readerFactory.setReaderListener(readerListener)
        startReader()
    }

    fun onStop() {
        readerFactory.removeReaderListener(readerListener)
        readerFactory.stopReader()
    }

    fun chargeClicked(number: String, expiration: String, cvv: String, street: String, zip: String) {
        // Only the expiry's digits are kept, so "12/27" reaches CreditCard as "1227".
        val digits = expiration.filter(Char::isDigit)
        viewModelScope.launch(dispatchers.io) {
            // Any exception from the CreditCard constructor is logged and shown as an invalid-card
            // snackbar instead of starting a sale.
            val card = try {
                CreditCard(number, digits, zip, street, cvv)
            } catch (e: Exception) {
                NABLog.e(TAG, "Invalid keyed card", e)
                null
            }
            if (card == null) {
                updateUiState { copy(snackbarContent = SnackbarContent(stringRes(R.string.error_card_credit_invalid))) }
            } else {
                ProcessCardAction(this@SemiIntegrationViewModel, card).resumeStage()
            }
        }
    }

    /** Back or close: the request is withdrawn and the screen closes. */
    fun cancelPaymentRequest() {
        // Ignored while a sale request is in flight, so the screen stays open and nothing is
        // withdrawn.
        if (processing) return
        viewModelScope.launch(dispatchers.io) {
            val push = pushNotification
            // The account id comes from the push first, then from the logged-in merchant's nabPk.
            // With neither, or with no push id, no cancel call is made, but the screen still
            // closes.
            val meaId = push?.accountId ?: loginApi.currentMerchant?.nabPk?.toString()
            if (push?.pushId != null && meaId != null) {
                // A failed cancel call is only logged; clearCartAndFinish runs anyway.
                try {
                    semiIntegrationApi.cancelNotification(meaId, push.pushId)
                } catch (e: Exception) {
                    NABLog.e(TAG, "Unable to cancel the payment request", e)
                }
            }
            clearCartAndFinish()
        }
    }

    fun toggleCashDiscountingState() {
        // The flag stays set until cashDiscountingStateChangeHandled. The reader restarts so it is
        // given readerAmount after the toggle.
        cashDiscountingState.userToggledCashDiscounting()
        updateUiState { copy(cashDiscountingStateChanged = true) }
        restartReader()
    }

    fun cashDiscountingStateChangeHandled() {
        updateUiState { copy(cashDiscountingStateChanged = false) }
    }

    fun printerSelectionShown() {
        updateUiState { copy(declinedPrinterSelectionContent = null) }
    }

    //endregion

    //region Reader

    fun startReader() {
        // The amount is set before each start and restart, so the reader holds the current cart
        // total.
        readerFactory.setAmount(readerAmount())
        readerFactory.startReader()
    }

    fun restartReader() {
        readerFactory.setAmount(readerAmount())
        readerFactory.restartReader()
    }

    /**
     * The string format is chosen by the reader's isLongFormatAmountSupported flag. Both formats
     * are taken from the cart total at call time.
     */
    private fun readerAmount(): String =
        if (readerUtil.isLongFormatAmountSupported) amount.toLongFormatString() else amount.toPlainString()

    fun showProcessingOverlay(show: Boolean) {
        updateUiState {
            copy(overlayDialogContent = if (show) OverlayDialogContent(config = OverlayDialogType.PROCESSING) else null)
        }
    }

    /** A card read that failed: the reader waits for the next card. */
    fun onCardReadResult(resultCode: CardReadResult, card: CreditCard?) {
        // Every result code gets the same EMV error overlay. Its button clears the overlay and
        // restarts the reader.
        NABLog.d(TAG, "Unhandled card read result $resultCode")
        updateUiState {
            copy(
                overlayDialogContent = OverlayDialogContent(
                    config = OverlayDialogType.EMV_ERROR,
                    action1 = {
                        updateUiState { copy(overlayDialogContent = null) }
                        restartReader()
                    },
                )
            )
        }
    }

    //endregion

    //region Transaction

    suspend fun processTransaction(card: CreditCard, manualEntry: Boolean = false) {
        // A call made while processing returns at once. Without internet, the error overlay
        // appears and the processing flag is never set.
        if (processing) return
        if (!connectivityVerifier.isConnectedToInternet) {
            processTransactionError(card, context.getString(R.string.generic_err_no_connectivity))
            return
        }
        processing = true
        showProcessingOverlay(true)
        // Exceptions thrown in the launched sale go to this handler, which is built with this view
        // model and the card.
        val handler = ProcessTransactionExceptionHandler(CoroutineExceptionHandler, this, card)
        viewModelScope.launch(dispatchers.io + handler) {
            val push = pushNotification
            // The push id travels in PaymentInfo. Tokenization is on only when the push says
            // exactly true, so a null value counts as off.
            val info = PaymentInfo(push?.pushId).apply { setTokenizationEnabled(push?.tokenization == true) }
            val request = PaymentRequest.Builder(info)
                .creditCard(card)
                .chargeAmount(amount)
                .payMode(PayMode.CREDIT)
                .cardSale(true)
                .build()
            // A null result from the sale service becomes an empty TransactionResponse, which goes
            // through the same routing below.
            val response = saleService.processCreditCardSale(request) ?: TransactionResponse()
            // Only a card that was read, not keyed, and is flagged EMV waits for the reader.
            if (!manualEntry && card.isEmv) awaitReaderApproval(response)
            // Cleared before the response is handled, so a retry started from the resulting
            // overlay is not blocked by the guard.
            processing = false
            handleTransactionResponse(card, response)
        }
    }

    /** An EMV card needs the host's answer written back before it may be removed. */
    private suspend fun awaitReaderApproval(response: TransactionResponse) {
        // The deferred is stored before the result is sent, so a completion that arrives right
        // after sending finds something to complete.
        val deferred = CompletableDeferred<Unit>()
        onlineResultDeferred = deferred
        awaitingOnlineResult = true
        readerFactory.sendOnlineProcessResult(
            response.tlv, response.responseCode, response.authCode, response.emvData, response.statusCode
        )
        // Waits at most ONLINE_RESULT_TIMEOUT_MS, which is 30 000 ms. A timeout is not treated as
        // an error: the response is handled as if the reader had answered.
        withTimeoutOrNull(ONLINE_RESULT_TIMEOUT_MS) { deferred.await() }
        // Both fields are reset on either path, so the next sale starts with no stale deferred.
        awaitingOnlineResult = false
        onlineResultDeferred = null
    }

    suspend fun handleTransactionResponse(card: CreditCard, response: TransactionResponse) {
        // Approval is checked first, so a response flagged both approved and declined counts as
        // approved. A response with neither flag, including the empty one used for a null result,
        // shows its status or error message as an error.
        when {
            response.isApproved -> ProcessResponseAction(this, card, response).invoke()
            response.isDeclined -> ShowDeclineOverlay2(this, card, response).resumeStage()
            else -> processTransactionError(card, response.statusOrErrorMessage)
        }
    }

    suspend fun handleApprovedTransaction(card: CreditCard, response: TransactionResponse) {
        // ApprovedNotifyAction finishes before DelayedResultAction starts on viewModelScope, which
        // receives the response's partial-approval flag.
        ApprovedNotifyAction(false, this, card).invoke()
        DelayedResultAction(response.mIsPartialApproved, response, card, this).invoke(viewModelScope)
    }

    /** The approved sale is over: the receipt options follow, and the requester has its answer. */
    fun notifyTransactionSuccess(response: TransactionResponse, card: CreditCard) {
        viewModelScope.launch(dispatchers.io) {
            val receipt = response.transactionReceipt
            // Without a receipt, the next screen is home instead of the after-sale flow.
            val intent = if (receipt != null) {
                transactionNavHelper.afterTransactionSuccess(
                    TransactionBundle(
                        extras = null,
                        authorizedAmount = amount,
                        creditCard = card,
                        paymentMode = PayMode.CREDIT,
                        recordNumber = "",
                        tabActive = false,
                        receipt = receipt,
                        transaction = response.transaction,
                        transactionId = response.transactionId,
                        transactionMode = TransactionMode.SALE,
                        transactionUniqueId = response.transactionUniqueId,
                    )
                )
            } else {
                transactionNavHelper.navigateHome()
            }
            // The cart is cleared only after the bundle is built, because authorizedAmount reads
            // the cart total.
            CartApi.clearCart()
            updateUiState { copy(overlayDialogContent = null, nextIntent = intent) }
        }
    }

    /** A partial approval the customer refused is voided. */
    fun rejectPartialPayment(card: CreditCard, response: TransactionResponse) {
        viewModelScope.launch(dispatchers.io) { VoidTransactionAction(card, response, this@SemiIntegrationViewModel).invoke(this) }
    }

    fun handleResponseUpdate(result: TransactionResponse?, card: CreditCard, response: TransactionResponse) {
        // Only an approved void closes the screen, through the VOIDED overlay. A null or failed
        // result shows its message, and confirming it completes the partial approval as a sale.
        if (result?.isApproved == true) {
            updateUiState {
                copy(
                    dialogContent = DialogContent.DismissDialogContent,
                    overlayDialogContent = OverlayDialogContent(config = OverlayDialogType.VOIDED, action1 = ::clearCartAndFinish),
                )
            }
        } else {
            NABLog.e(TAG, "Void of the partial approval failed: ${result?.statusOrErrorMessage}")
            updateUiState {
                copy(
                    dialogContent = DialogContent.AlertDialogContent(
                        message = textOnly(result?.statusOrErrorMessage.orEmpty()),
                        positiveAction = { dialog ->
                            dialog.dismiss()
                            notifyTransactionSuccess(response, card)
                        },
                    ),
                )
            }
        }
    }

    suspend fun processTransactionError(card: CreditCard, message: String? = null) {
        processing = false
        // Switches to the main dispatcher because callers include the sale coroutine running on
        // the io dispatcher.
        withContext(dispatchers.main) {
            updateUiState {
                copy(
                    overlayDialogContent = OverlayDialogContent(
                        config = OverlayDialogType.DECLINED,
                        subtitle = message?.takeIf { it.isNotBlank() }?.let(::textOnly),
                        action1 = {
                            updateUiState { copy(overlayDialogContent = null) }
                            restartReader()
                        },
                    )
                )
            }
        }
        NABLog.d(TAG, "Transaction error for card ${card.lastFour}")
    }

    /**
     * A declined card: the reader is stopped until the merchant retries. The decline itself reaches
     * the requester through the sale, which carried the push id.
     */
    fun sendDeclinedResponse() {
        processing = false
        // The reader stays stopped here; createDeclineRetryAction is what restarts it.
        readerFactory.stopReader()
        restoreCashDiscountingState()
    }

    /** Retrying a decline clears the overlay and waits for another card. */
    fun createDeclineRetryAction(response: TransactionResponse): () -> Unit = {
        updateUiState { copy(overlayDialogContent = null) }
        val transaction = response.transaction
        val receipt = response.transactionReceipt
        if (transaction != null && receipt != null && response.isEMV) {
            // A receipt is displayed only for an EMV response that has both a transaction and a
            // receipt. The launch does not block, so the reader restarts without waiting for it.
            viewModelScope.launch { ReceiptDisplayAction(this@SemiIntegrationViewModel, transaction, receipt).invoke() }
        }
        restartReader()
    }

    fun restoreCashDiscountingState() {
        cashDiscountingState.restoreCashDiscountingState()
    }

    fun clearCartAndFinish() {
        CartApi.clearCart()
        // Used by cancel and by the VOIDED overlay. Unlike restoreCashDiscountingState, this
        // resets the cash discounting state, then tells the screen to finish.
        cashDiscountingState.resetCashDiscountingState()
        updateUiState { copy(overlayDialogContent = null, finishActivity = true) }
    }

    fun isPrinterConnected(): Boolean = printerApi.defaultPrinter != null

    fun printReceipt(transaction: ReceiptTransaction, receipt: Receipt) {
        // With no default printer, nothing is printed and no snackbar appears.
        val printer = printerApi.defaultPrinter ?: return
        viewModelScope.launch(dispatchers.compute) {
            val options = ReceiptOptionInfo(printerApi.numberCopies, true, false, false, true)
            // The Boolean print result picks the snackbar text, either print_success or
            // check_printer.
            val printed = printer.print(context, transaction, receipt, options, null)
            updateUiState {
                copy(snackbarContent = SnackbarContent(stringRes(if (printed) R.string.print_success else R.string.check_printer)))
            }
        }
    }

    //endregion

    override fun onCleared() {
        // Removed here as well as in onStop, so the factory keeps no reference to this listener
        // after the view model is cleared.
        readerFactory.removeReaderListener(readerListener)
        super.onCleared()
    }

    companion object {
        val TAG: String = SemiIntegrationViewModel::class.java.simpleName
        /**
         * How long awaitReaderApproval waits for the reader before the response is handled anyway.
         */
        private const val ONLINE_RESULT_TIMEOUT_MS = 30_000L
    }
}
