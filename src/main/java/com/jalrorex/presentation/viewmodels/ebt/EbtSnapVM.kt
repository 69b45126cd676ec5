/*
 * Runs an EBT card screen. UI events pass through an unbounded channel to a single collector in
 * viewModelScope, which sets up the transaction, starts card reads, prints balances and resets the
 * screen. Each card read runs in one reader job held in InternalState. The job reads the card,
 * gets a PIN block, then either looks up the balance or submits a food or cash payment. All state
 * lives in one MutableStateFlow of InternalState, which the setters replace by copying. It reaches
 * the UI as LiveData after deduplication and a 16 ms debounce, while a reader listener writes
 * status and PIN key presses into the same state.
 */
package com.jalrorex.presentation.viewmodels.ebt

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.CartApi
import com.jalrorex.api.CashDiscountingState
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CartTotalsCalculator
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.sale.TransactionRequest
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.ReaderBrand
import com.jalrorex.domain.ebt.Balance
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.domain.util.exhaustive
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.model.PinRequest
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.usecase.ebt.GetEbtBalance
import com.jalrorex.usecase.ebt.GetPinBlock
import com.jalrorex.usecase.ebt.PrintEbtBalance
import com.jalrorex.usecase.ebt.ProcessEbtTransaction
import com.jalrorex.usecase.ebt.ProcessEbtTransaction.EbtTransactionResponse
import com.jalrorex.usecase.printing.PrintReceipt
import com.jalrorex.util.DeviceUtil
import com.jalrorex.panywhere.presentation.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Holds an application Context for string lookups and the reader factory's listener and second
 * screen. clearResourcesBeforeExit reverses the cart, listener and job changes that Init makes.
 */
@SuppressLint("StaticFieldLeak")
class EbtSnapVM(
    internal val context: Context,
    private val generalApi: GeneralApi,
    private val settingsApi: SettingsApi,
    private val readerFactory: UniversalReaderFactory,
    private val deviceUtil: DeviceUtil,
    private val readerUtil: ReaderUtil,
    private val printEbtBalance: PrintEbtBalance,
    private val getPinBlock: GetPinBlock,
    private val getEbtBalance: GetEbtBalance,
    private val printReceipt: PrintReceipt,
    private val processEbtTransaction: ProcessEbtTransaction,
    private val dispatchers: CoroutineDispatchers,
    private val printerApi: IPrinterApi,
    private val navigationProvider: NavigationProvider,
    private val cashDiscountingState: CashDiscountingState,
    private val cartTotalsCalculator: CartTotalsCalculator,
) : ViewModel() {

    /**
     * Modal dialog shown over the screen. Progress is used while processing, printing or fetching
     * a balance. Alert shows errors and is dismissed through EbtEvents.ClosedDialog.
     */
    sealed class DialogState {
        object NoDialog : DialogState()
        data class Progress(val message: String) : DialogState()
        data class Alert(
            val title: String,
            val message: String,
            val positiveEvent: EbtEvents? = null
        ) : DialogState()
    }

    /**
     * Full-screen overlay. EBTReaderOn comes from runEbtTransaction, EmvInserted and
     * TryInsertEmvCard from reader status callbacks, PinEntry from the PIN flow, and Declined and
     * Approved from processPayment. Approved carries the intent built by navigationProvider.
     */
    sealed class OverlayState {
        data object NoOverlay : OverlayState()
        data object EmvInserted : OverlayState()
        data class EBTReaderOn(val cashDiscountNote: String?) : OverlayState()
        data object TryInsertEmvCard : OverlayState()
        data class PinEntry(val pinAsterisk: String?) : OverlayState()
        data class Declined(val message: String) : OverlayState()
        data class Approved(val navTo: Intent) : OverlayState()
    }

    /**
     * Keeps the previous and current value together. update(value) returns copy(old = current,
     * current = value). For example, StateUpdate(NoOverlay) has old and current both NoOverlay.
     * After update(PinEntry("")) old is NoOverlay and current is PinEntry(""), and a further
     * update(PinEntry("*")) makes old PinEntry("").
     */
    data class StateUpdate<T>(val old: T, val current: T = old) {
        fun update(value: T) = copy(current, value)
    }

    /**
     * Everything the UI renders. Overlay and dialog start as NoOverlay and NoDialog with equal old
     * and current values.
     */
    data class ViewState(
        val readerState: ReaderState,
        val overlay: StateUpdate<OverlayState> = StateUpdate(OverlayState.NoOverlay),
        val dialog: StateUpdate<DialogState> = StateUpdate(DialogState.NoDialog),
        val generalState: GeneralEbtState = GeneralEbtState()
    )

    /**
     * Reader connection and activity flags. They are set by onReaderStatusChanged and by
     * runEbtTransaction, which toggles isReading.
     */
    data class ReaderState(
        val isConnected: Boolean = false,
        val isReading: Boolean = false,
        val readerStatusText: String,
        val isProcessing: Boolean = false,
        val showInstruction: Boolean = false,
        val showConnectButton: Boolean = false,
        val brand: ReaderBrand = ReaderBrand.NOT_SET,
    )

    /**
     * Screen-wide options. setupTransaction sets showManualEntryOption and forceTransactionType,
     * runEbtTransaction and resetScreen toggle showPayButton, and retrieveBalance fills
     * balanceString.
     */
    data class GeneralEbtState(
        val balanceString: String? = null,
        val showPayButton: Boolean = true,
        val showManualEntryOption: Boolean = true,
        val forceTransactionType: EbtTransactionType? = null
    )

    /**
     * In processPayment, Food maps to CC_EBT_SNAP_FOOD and every other value maps to
     * CC_EBT_SNAP_CASH. CheckBalance never reaches processPayment, because runEbtTransaction sends
     * it to retrieveBalance.
     */
    enum class EbtTransactionType {
        CashBenefits,
        Food,
        CheckBalance
    }

    /**
     * onTransactionApproved is called after an approved payment and, in balance mode, after a
     * balance lookup. In the balance case it gets a Success with a null transaction and an empty
     * Money amount.
     */
    interface NavigationProvider {
        suspend fun onTransactionApproved(
            transactionRequest: TransactionRequest?,
            response: EbtTransactionResponse.Success,
            card: CreditCard,
            amount: Money
        ): Intent

        fun bluetoothReaderScreen(): SingleEvent<Intent>
    }

    /**
     * UNLIMITED capacity means dispatchEvent's trySend is not refused for lack of space. Events
     * are handled one at a time, in send order, by the collector started in init.
     */
    private val eventChannel = Channel<EbtEvents>(Channel.UNLIMITED)

    /**
     * MutableStateFlow for state
     */
    internal val stateFlow = MutableStateFlow(
        InternalState(
            viewState = createInitialViewState(),
            readerJob = null
        )
    )

    /**
     * State is available via ViewState as LiveData
     */
    val viewState = stateFlow
        .buffer(5)
        .distinctUntilChanged()
        .onEach { NABLog.d("state $it") }
        .map { it.viewState }
        .debounce(16L)
        .asLiveData()

    /**
     * Single events which navigate user to other screens. Using SingleEvent to ensure event data are not handled multiple times.
     */
    val navigationEvents = MutableLiveData<SingleEvent<Intent>>()


    /**
     * The only text set initially is the connect prompt. All other fields use their defaults.
     */
    private fun createInitialViewState(): ViewState {
        return ViewState(
            readerState = ReaderState(
                readerStatusText = context.getString(R.string.connect_card_reader)
            )
        )
    }

    /**
     * Each handler runs inside the collector, so a suspending handler delays the next event until
     * it returns. runEbtTransaction returns once its job is launched, and PrintBalance is launched
     * separately so printing does not hold up later events.
     */
    init {
        //Keep event handling loop here
        eventChannel.receiveAsFlow()
            .catch {
                // catch is placed before onEach, so it covers errors from the channel flow itself,
                // not exceptions thrown by the handlers below it.
                NABLog.e(it)
            }.onEach { events ->
                when (events) {
                    is EbtEvents.Init -> setupTransaction(events.transactionRequest)
                    is EbtEvents.OpenConnectScreen -> openConnectScreen()
                    is EbtEvents.PrintBalance -> viewModelScope.launch { printBalance() }
                    is EbtEvents.ProcessEbtTransaction -> runEbtTransaction(events)
                    is EbtEvents.ClosedOverlay -> resetScreen()
                    is EbtEvents.ClosedDialog -> stateFlow.dialogUpdate().update(DialogState.NoDialog).run { setDialog(this) }
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Prepares the screen for one EBT session. It applies tax-exempt and cash-discount changes,
     * stores the request, chooses options by reader type, and registers the listener. If the
     * request is in a balance, cash or food mode, it starts a card read at once.
     */
    private suspend fun setupTransaction(transRequest: TransactionRequest?) {
        // Tax exemption and the cash-discount update are applied before the recalculation, so
        // later CartApi.getTotal calls for the reader amount and the payment already reflect both.
        cartTotalsCalculator.taxExempt = true
        cashDiscountingState.updateCashDiscountingState()
        CartApi.recalculateForTaxExemptChange()
        // Stored here because processPayment and retrieveBalance read transactionRequest back from
        // state.
        stateFlow.value = stateFlow.value.copy(transactionRequest = transRequest)
        // Manual entry is offered on every reader except Pax E600M and BBPOS
        val generalEbtState = when {
            // Branches are tested in order. A reader where isPaxESeriesReader is true takes the
            // first branch whatever the later checks would return.
            readerUtil.isPaxESeriesReader -> {
                // The safe call skips showing the cart when there is no second screen service.
                readerFactory.secondScreenService?.showCart()
                if (readerUtil.isPaxE600MReader) {
                    stateFlow.generalState().copy(showManualEntryOption = false)
                } else {
                    stateFlow.generalState().copy(showManualEntryOption = true)
                }
            }

            readerUtil.isBbposReader() -> {
                stateFlow.generalState().copy(showManualEntryOption = false)
            }

            readerUtil.isSunmiReader() -> {
                stateFlow.generalState().copy(showManualEntryOption = true)
            }

            else -> {
                stateFlow.generalState().copy(showManualEntryOption = true)
            }
        }

        // The forced type follows the request's mode. Food is tested before cash and cash before
        // balance. A null request or no matching mode leaves the type null.
        setGeneralState(
            generalEbtState.copy(
                forceTransactionType = when {
                    transRequest?.isEbtFoodMode() == true -> {
                        EbtTransactionType.Food
                    }

                    transRequest?.isEbtCashMode() == true -> {
                        EbtTransactionType.CashBenefits
                    }

                    transRequest?.isEbtBalanceMode() == true -> {
                        EbtTransactionType.CheckBalance
                    }

                    else -> null //Let user select
                }
            )
        )
        // Registered before the automatic read below, so reader status, PIN key and amount
        // callbacks reach this view model from the start.
        readerFactory.setReaderListener(readerListener)
        // The automatic read passes empty strings, so manualInput is empty and runEbtTransaction
        // shows the reader-on overlay. If no mode matches, nothing starts until the user picks an
        // action.
        when {
            transRequest?.isEbtBalanceMode() == true -> {
                runEbtTransaction(EbtEvents.ProcessEbtTransaction(EbtTransactionType.CheckBalance, "", ""))
            }

            transRequest?.isEbtCashMode() == true -> {
                runEbtTransaction(EbtEvents.ProcessEbtTransaction(EbtTransactionType.CashBenefits, "", ""))
            }

            transRequest?.isEbtFoodMode() == true -> {
                runEbtTransaction(EbtEvents.ProcessEbtTransaction(EbtTransactionType.Food, "", ""))
            }
        }
    }

    /**
     * Submits a food or cash payment for the current cart total with the card that already carries
     * PIN data, then maps the response to overlay or dialog state. runEbtTransaction calls it on
     * the io dispatcher.
     */
    internal suspend fun processPayment(action: EbtTransactionType, creditCard: CreditCard) {
        setDialog(stateFlow.dialogUpdate().update(DialogState.Progress(context.getString(R.string.processing))))
        val paymentRequest = PaymentRequest.Builder()
            .creditCard(creditCard)
            .transactionType(
                when (action) {
                    // Only Food selects the food type. CashBenefits, and any other value that
                    // reaches here, is sent as cash.
                    EbtTransactionType.Food -> TransactionType.CC_EBT_SNAP_FOOD
                    else -> TransactionType.CC_EBT_SNAP_CASH
                }
            )
            .chargeAmount(CartApi.getTotal())
            .addServiceFee(CartApi.isServiceFeeExists())
            .build()
        // Each response subtype is handled below. Only Success clears the cart, so after any
        // failure the cart is kept for another attempt.
        when (val transactionResult = processEbtTransaction.run(paymentRequest)) {
            is EbtTransactionResponse.Success -> {
                // The second screen, when present, shows the thank-you view before the approval
                // overlay appears.
                readerFactory.secondScreenService?.showThankYouView(context.getString(R.string.thank_you), "", "", 1)
                setDialog(stateFlow.dialogUpdate().update(DialogState.NoDialog))
                // The approval intent is built with CartApi.getTotal() while the cart is still
                // full. That is why clearCart comes last in this branch.
                setOverlay(
                    stateFlow.overlayUpdate().update(
                        OverlayState.Approved(
                            navTo = navigationProvider.onTransactionApproved(
                                transactionRequest = stateFlow.value.transactionRequest,
                                response = transactionResult,
                                card = creditCard,
                                amount = CartApi.getTotal(),
                            )
                        )
                    )
                )
                // The receipt prints automatically only when printer support is on, auto print is
                // enabled and a printer is online and selected.
                if (shouldAutoPrintReceipt()) {
                    val receiptOptionInfo = ReceiptOptionInfo(printerApi.numberCopies)
                    val transaction = transactionResult.transaction?.transaction
                    val receipt = transactionResult.transaction?.transaction?.receipt
                    // When the response has no transaction or no receipt, printing is skipped
                    // silently and the sale still completes.
                    if (transaction != null && receipt != null) {
                        printReceiptDocument(
                            transaction = transaction,
                            receipt = receipt,
                            options = receiptOptionInfo
                        )
                    }
                }

                // Clearing after the intent and receipt are built keeps the total and receipt
                // based on the sale just approved.
                CartApi.clearCart()
            }

            is EbtTransactionResponse.NoInternet -> {
                // No internet gets its own message with an empty title.
                setDialog(
                    stateFlow.dialogUpdate().update(
                        DialogState.Alert(
                            message = context.getString(R.string.no_internet),
                            title = ""
                        )
                    )
                )
            }

            is EbtTransactionResponse.FailWithNoResponse,
            is EbtTransactionResponse.Fail,
                -> {
                // Both failures without usable response data show the same generic retry alert.
                setDialog(
                    stateFlow.dialogUpdate().update(
                        DialogState.Alert(
                            message = context.getString(R.string.try_again),
                            title = ""
                        )
                    )
                )
            }

            is EbtTransactionResponse.FailWithResponse -> {
                // A response code of Declined shows the full-screen declined overlay with
                // statusOrErrorMessage. Any other code shows an alert with statusMessage under the
                // general error title.
                when (transactionResult.transaction.responseCode) {
                    TransactionResponse.ResponseCode.Declined -> {
                        setDialog(stateFlow.dialogUpdate().update(DialogState.NoDialog))
                        setOverlay(
                            stateFlow.overlayUpdate().update(
                                OverlayState.Declined(transactionResult.transaction.statusOrErrorMessage)
                            )
                        )
                    }

                    else -> {
                        setDialog(
                            stateFlow.dialogUpdate().update(
                                DialogState.Alert(
                                    message = transactionResult.transaction.statusMessage,
                                    title = context.getString(R.string.general_error),
                                )
                            )
                        )
                    }
                }
            }
        }.exhaustive
    }

    /**
     * User event, tap on Connect to open the card reader screen
     *
     */
    private suspend fun openConnectScreen() {
        // Sets the mapped user action before the navigation event is posted.
        generalApi.mappedUserActions = UserActions.ACTION_CARD_READERS.actionIdentifier
        navigationEvents.postValue(
            navigationProvider.bluetoothReaderScreen()
        )
    }

    /**
     * Prints the balance kept in InternalState by the last successful retrieveBalance. If no
     * balance has been fetched yet, it shows an alert and returns without printing.
     */
    internal suspend fun printBalance() {
        val balance = stateFlow.value.ebtBalance
        if (balance == null) {
            setDialog(
                stateFlow.dialogUpdate().update(
                    DialogState.Alert(
                        message = context.getString(R.string.ebt_balance_data_not_available),
                        title = ""
                    )
                )
            )
            return
        }
        setDialog(
            stateFlow.dialogUpdate().update(
                DialogState.Progress(context.getString(R.string.printing))
            )
        )
        try {
            // The print runs on the io dispatcher, and its Boolean result decides between the
            // error alert and closing the dialog.
            val printResult = withContext(dispatchers.io) { printEbtBalance.run(balance) }
            if (!printResult) {
                setDialog(
                    stateFlow.dialogUpdate().update(
                        DialogState.Alert(
                            message = context.getString(R.string.print_error),
                            title = ""
                        )
                    )
                )
            } else {
                setDialog(stateFlow.dialogUpdate().update(DialogState.NoDialog))
            }
        } catch (e: Exception) {
            // An exception is only logged. The progress dialog is closed without an alert, unlike
            // a false print result.
            NABLog.e(e)
            setDialog(stateFlow.dialogUpdate().update(DialogState.NoDialog))
        }
    }

    /**
     * Sends a print request for the given receipt and transaction, with the first request argument
     * passed as null.
     */
    private suspend fun printReceiptDocument(
        transaction: ReceiptTransaction,
        receipt: Receipt,
        options: ReceiptOptionInfo,
    ) {
        // Copy count and other options come from the ReceiptOptionInfo built in processPayment.
        printReceipt.run(
            PrintReceipt.PrintReceiptRequest(
                null,
                receipt,
                transaction,
                receiptOption = options
            )
        )
    }

    /**
     * Core method to run ebt transaction via reader
     *
     * @param eventData
     */
    private suspend fun runEbtTransaction(eventData: EbtEvents.ProcessEbtTransaction) {
        // The note is shown only on the reader-on overlay, and only when cash discounting is
        // enabled in settings.
        val cashDiscountNote =
            if (settingsApi.cashDiscountEnabled) context.getString(R.string.ebt_cd_message)
            else null
        // Returns the screen to idle. It clears the stored job, turns reading off and shows the
        // Pay button again.
        fun resetOnCancel() {
            setReaderJob(null)
            setReaderState(stateFlow.readerState().copy(isReading = false))
            setGeneralState(stateFlow.generalState().copy(showPayButton = true))
        }
        // Runs whenever the reader job finishes, whether it completes, returns early or is
        // cancelled. If an overlay such as Approved or Declined is still up, it hides Pay again,
        // so the user must close the overlay first; resetScreen then restores the button.
        fun onJobCompleted(function: () -> Unit, vm: EbtSnapVM, e: Throwable?) {
            NABLog.d("Invoke on completion")
            function()
            if (vm.stateFlow.overlayUpdate().current !is OverlayState.NoOverlay) {
                setGeneralState(vm.stateFlow.generalState().copy(showPayButton = false))
            }
        }

        // Handles uncaught failures in the launched job, such as a failed cast below or an
        // exception from collectPinBlock. They are logged and the screen is reset.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            NABLog.e(throwable)
            resetOnCancel()
        }
        // Each step runs in order and stops at the first failure: card read, PIN block, then
        // balance lookup or payment.
        val newJob = viewModelScope.launch(exceptionHandler) {
            // Only card request
            val encryptionResult = withContext(dispatchers.io) { readEbtCardData(eventData) }
            // The reader-on overlay is cleared once the card read returns, whatever the result.
            setOverlay(stateFlow.overlayUpdate().update(OverlayState.NoOverlay))
            if (encryptionResult is IReader.EncryptionResults.Fail) {
                setDialog(
                    stateFlow.dialogUpdate().update(
                        DialogState.Alert(
                            title = "",
                            message = context.getString(R.string.error_try_again)
                        )
                    )
                )
                // When isBbposReader() is true, the reader is also stopped after a failed read.
                if (readerUtil.isBbposReader()) {
                    readerFactory.stopReader()
                }
                return@launch
            }
            setDialog(stateFlow.dialogUpdate().update(DialogState.NoDialog))
            // Any result that is not Fail is treated as Success from here on.
            val successResult = encryptionResult as IReader.EncryptionResults.Success
            // When isSunmiTerminal() is false and the card has neither an encrypted PIN block nor
            // a PIN key, the PIN is collected through getPinBlock. Otherwise the card data read
            // from the reader is used as is.
            val pinBlockResult: IReader.PinBlockResults = if (deviceUtil.isSunmiTerminal().not()) {
                if (successResult.creditCard.encryptedPinBlock.isNullOrBlank()
                    && successResult.creditCard.pinKey.isNullOrBlank()
                ) {
                    setOverlay(stateFlow.overlayUpdate().update(OverlayState.PinEntry(null)))
                    // Suspends until collectPinBlock resumes with the first result that is not a
                    // key press, while the asterisk overlay keeps updating.
                    collectPinBlock(
                        requestPinBlockFlow = getPinBlock.run(
                            PinRequest(
                                CartApi.getTotal(false),
                                successResult.creditCard,
                            )
                        ),
                        vm = this
                    )
                } else {
                    IReader.PinBlockResults.Success(successResult.creditCard)
                }

            } else {
                // Sunmi create pin block with getEncryptedPinBlock
                if (successResult.creditCard.encryptedPinBlock.isNullOrEmpty().not()) {
                    IReader.PinBlockResults.Success(successResult.creditCard)
                } else {
                    IReader.PinBlockResults.Fail(
                        successResult.creditCard,
                        PinEntryResult.NO_PIN
                    )
                }
            }

            // Any PIN failure stops the job with the wrong-PIN alert, and no payment or balance
            // request is sent.
            if (pinBlockResult is IReader.PinBlockResults.Fail) {
                setDialog(
                    stateFlow.dialogUpdate().update(
                        DialogState.Alert(
                            title = "",
                            message = context.getString(R.string.ebt_wrong_pin)
                        )
                    )
                )
                return@launch
            }
            // Clears the PIN overlay before the network step, so only the progress dialog from
            // processPayment or retrieveBalance is visible.
            setOverlay(stateFlow.overlayUpdate().update(OverlayState.NoOverlay))
            val pinBlockSuccess = pinBlockResult as IReader.PinBlockResults.Success
            withContext(dispatchers.io) {
                // CheckBalance goes to retrieveBalance, and every other type goes to
                // processPayment.
                when (eventData.ebtTransactionType) {
                    EbtTransactionType.CheckBalance -> retrieveBalance(pinBlockSuccess.creditCard)
                    else -> processPayment(eventData.ebtTransactionType, pinBlockSuccess.creditCard)
                }
            }
        }.apply {
            // Sets up state right after launching. The completion handler resets reading state
            // when the job ends, and storing the job through setReaderJob cancels any job stored
            // before it.
            invokeOnCompletion { e -> onJobCompleted(::resetOnCancel, this@EbtSnapVM, e) }
            setReaderJob(this)
            setGeneralState(stateFlow.generalState().copy(showPayButton = false))
            setReaderState(stateFlow.readerState().copy(isReading = true))
            // With no manual input, the reader-on overlay prompts for a card. With manual input,
            // isPaxTerminal() terminals get a progress dialog and other terminals show neither.
            if (eventData.manualInput.isEmpty()) {
                setOverlay(stateFlow.overlayUpdate().update(OverlayState.EBTReaderOn(cashDiscountNote)))
            } else {
                // Manual input on Pax shows a progress dialog
                if (deviceUtil.isPaxTerminal()) setDialog(
                    stateFlow.dialogUpdate().update(
                        DialogState.Progress(
                            context.getString(R.string.processing)
                        )
                    )
                )
            }
        }
    }

    /**
     * Collect on [IReader.PinBlockResults.PinKeyEntered] for pin populate on pin pad
     * Any other result is the final pin entry result, successful/ failed.
     * @param requestPinBlockFlow
     * @param vm scope the collection runs in
     * @return final pin entry result
     */
    private suspend fun collectPinBlock(
        requestPinBlockFlow: Flow<IReader.PinBlockResults>,
        vm: CoroutineScope,
    ): IReader.PinBlockResults = suspendCoroutine { continuation ->
        requestPinBlockFlow
            .onEach { pinKeyEntered ->
                // keep updating pin key press on UI
                if (pinKeyEntered is IReader.PinBlockResults.PinKeyEntered) {
                    // Each key press replaces the overlay with the current asterisk string,
                    // without ending the wait.
                    setOverlay(
                        stateFlow.overlayUpdate().update(
                            OverlayState.PinEntry(
                                pinKeyEntered.pinAsterisk
                            )
                        )
                    )
                } else {
                    // The first result that is not a key press, success or failure, resumes the
                    // suspended caller. The collection stays a child of the vm scope, so
                    // cancelling the reader job cancels it as well.
                    continuation.resume(pinKeyEntered)
                }

            }
            .onStart {
                // Runs before the first result arrives.
                NABLog.d("Start final pinblock result")
                // An empty asterisk string shows the PIN pad before any key is pressed.
                setOverlay(stateFlow.overlayUpdate().update(OverlayState.PinEntry("")))
            }
            .onCompletion {
                // Runs when the PIN flow ends normally, with an error, or on cancellation.
                NABLog.d("Complete final pinblock result")
                // The overlay is cleared on every ending, including cancellation of the reader
                // job.
                setOverlay(stateFlow.overlayUpdate().update(OverlayState.NoOverlay))
            }
            .catch { exception ->
                // In case of an exception, resume with an error to propagate the exception
                continuation.resumeWithException(exception)
            }.flowOn(dispatchers.io)
            .launchIn(vm)
    }

    /*
    Reader Listener
     */
    private val readerListener = object : IReaderListener {

        // Card results are not taken from this callback. The reader job gets them from the return
        // value of readEbtCardData.
        override fun onCardRead(
            resultCode: CardReadResult,
            card: CreditCard?,
        ) {
            // No op
        }

        // Reader-driven key presses update the same PinEntry overlay used by collectPinBlock.
        override fun onPinKeyEntered(pinAsterisk: String) {
            setOverlay(stateFlow.overlayUpdate().update(OverlayState.PinEntry(pinAsterisk)))
        }

        // The reader is given the cart total as a string. It uses the long format when readerUtil
        // reports that format is supported, and the plain string otherwise.
        override fun getTransactionAmountForReader(): String {
            val totals = CartApi.getTotal(false)
            val isLongFormatAmountSupported = readerUtil.isLongFormatAmountSupported
            return if (isLongFormatAmountSupported) {
                totals.toLongFormatString()
            } else {
                totals.toPlainString()
            }
        }

        override fun onNoDeviceDetected() {
            // No op
        }

        override fun onReaderInfoReturned(
            resultStatus: String?,
            message: String?,
            infoResponse: Map<String, String>?,
        ) {
            // No op
        }

        override fun onReversalData() {
            // No op
        }

        // Shows the PIN overlay with no asterisks yet, the same state runEbtTransaction sets
        // before collecting a PIN block.
        override fun onRequestPinEntry() {
            setOverlay(stateFlow.overlayUpdate().update(OverlayState.PinEntry(null)))
        }

        // Maps reader status to reader state or overlays. A null status and any status not listed
        // here change nothing.
        override fun onReaderStatusChanged(readerStatus: ReaderStatus?) {
            NABLog.d("onReaderStatusChanged $readerStatus")
            when (readerStatus) {
                // Only the connection flag and status text change, and the other reader fields
                // keep their values.
                ReaderStatus.SWIPER_CONNECTED -> {
                    setReaderState(
                        stateFlow.readerState().copy(
                            isConnected = true,
                            readerStatusText = context.getString(R.string.reader_connected)
                        )
                    )
                }

                // Hides instructions and records the brand reported by readerSubBrand. The two
                // chained copies act as one.
                ReaderStatus.SWIPER_READY -> {
                    setReaderState(
                        stateFlow.readerState().copy(showInstruction = false)
                            .copy(brand = readerFactory.readerSubBrand)
                    )
                }

                // Resets connection, text, processing and instruction flags. isReading is left to
                // the reader job's completion.
                ReaderStatus.SWIPER_DISCONNECTED -> {
                    setReaderState(
                        stateFlow.readerState().copy(
                            isConnected = false,
                            readerStatusText = context.getString(R.string.connect_card_reader),
                            isProcessing = false,
                            showInstruction = false
                        )
                    )
                }

                // The card-present overlay replaces whatever overlay was current, including
                // reader-on.
                ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                    setOverlay(stateFlow.overlayUpdate().update(OverlayState.EmvInserted))
                }

                ReaderStatus.TRY_INSERT_CARD -> {
                    setOverlay(stateFlow.overlayUpdate().update(OverlayState.TryInsertEmvCard))
                }

                else -> Unit
            }
        }

        override fun onRequestSelectApplication(applications: List<String?>?) {
            // No op
        }

        override fun onReturnPinEntryResult(
            result: PinEntryResult?,
            resultDetails: Map<String, String>?,
        ) {
            // No op
        }
    }

    /**
     * Reverses setupTransaction: tax exemption is turned off, cash discounting restored and totals
     * recalculated. It also returns the second screen to the cart, removes the listener and
     * cancels any running reader job.
     */
    fun clearResourcesBeforeExit() {
        readerFactory.stopReader()
        cartTotalsCalculator.taxExempt = false
        cashDiscountingState.restoreCashDiscountingState()
        CartApi.recalculateForTaxExemptChange()
        readerFactory.secondScreenService?.showCart()
        readerFactory.setReaderListener(null)
        stateFlow.readerJob()?.cancel()
    }

    /**
     * Looks up the balance for a card with PIN data and saves it for printBalance. On success it
     * shows the balance text. In balance mode it also posts navigation with the result instead of
     * showing an overlay.
     */
    internal suspend fun retrieveBalance(card: CreditCard) {
        setDialog(
            stateFlow.dialogUpdate().update(
                DialogState.Progress(
                    context.getString(R.string.ebt_retrieve_balance)
                )
            )
        )
        try {
            // getOrThrow turns a failed Result into an exception, so every failure ends in the
            // catch block's alert.
            val fetchBalanceResult = getEbtBalance.run(card).getOrThrow()
            // The stored balance is what printBalance prints later, and it is replaced on every
            // successful lookup.
            stateFlow.value = stateFlow.value.copy(
                ebtBalance = fetchBalanceResult
            )
            setDialog(stateFlow.dialogUpdate().update(DialogState.NoDialog))
            // The string resource receives three amounts in this order: available, food and cash.
            setGeneralState(
                stateFlow.generalState().copy(
                    balanceString = context.getString(
                        R.string.ebt_card_balance_amount,
                        fetchBalanceResult.availableBalance.toDollarString(),
                        fetchBalanceResult.foodBalance.toDollarString(),
                        fetchBalanceResult.cashBalance.toDollarString(),
                    )
                )
            )
            val transRequest = stateFlow.value.transactionRequest
            // In balance mode, navigate away with the balance result
            if (transRequest?.isEbtBalanceMode() == true) {
                // Reports the balance as a Success with a null transaction and an empty Money
                // amount, since no payment took place.
                val responseIntent = navigationProvider.onTransactionApproved(
                    transactionRequest = transRequest,
                    response = ProcessEbtTransaction.EbtTransactionResponse.Success(null, fetchBalanceResult),
                    card = card,
                    amount = Money()
                )
                // postValue is used because this runs on the io dispatcher, and LiveData delivers
                // the value on the main thread.
                navigationEvents.postValue(SingleEvent(responseIntent))
            }
        } catch (e: Exception) {
            setDialog(
                stateFlow.dialogUpdate().update(
                    DialogState.Alert(
                        title = "",
                        message = context.getString(R.string.ebt_unable_to_find_balance),
                    )
                )
            )
            // Logged after the alert is set, so the user sees the failure even when logging is
            // silent.
            NABLog.e(e)
        }

    }

    /**
     * Handles closing an overlay. Only the reader-on overlay also stops the reader and cancels the
     * job, because a read is still waiting there. Any other overlay is simply cleared and Pay is
     * shown again.
     */
    private suspend fun resetScreen() {
        if (stateFlow.overlayUpdate().current is OverlayState.EBTReaderOn) {
            readerFactory.stopReader()
            stateFlow.readerJob()?.cancel()
            setReaderJob(null)
        }
        setOverlay(stateFlow.overlayUpdate().update(OverlayState.NoOverlay))
        setGeneralState(stateFlow.generalState().copy(showPayButton = true))
    }

    /**
     * Non-suspending entry point for the UI. The event is queued, and the init collector handles
     * it later.
     */
    fun dispatchEvent(event: EbtEvents) {
        eventChannel.trySend(event)
    }

    /*
    Set general view state
     */
    private fun setGeneralState(state: GeneralEbtState) {
        // Replaces only the general state and keeps the reader state, overlay and dialog as they
        // are in the current value.
        stateFlow.value = stateFlow.value.copy(viewState = stateFlow.viewState().copy(generalState = state))
    }

    /*
    Set dialog via StateUpdate construct for easier state tracking
     */
    internal fun setDialog(update: StateUpdate<DialogState>) {
        // Callers pass dialogUpdate().update(...), so the previous dialog is kept in old for the
        // UI.
        stateFlow.value = stateFlow.value.copy(viewState = stateFlow.viewState().copy(dialog = update))
    }

    /*
    Set overlay via StateUpdate construct for easier state tracking
     */
    internal fun setOverlay(update: StateUpdate<OverlayState>) {
        // Callers pass overlayUpdate().update(...), so the previous overlay is kept in old for the
        // UI.
        stateFlow.value = stateFlow.value.copy(viewState = stateFlow.viewState().copy(overlay = update))
    }

    /**
     * Suspending variant of dispatchEvent for tests.
     */
    @VisibleForTesting
    suspend fun sendEvent(events: EbtEvents) {
        eventChannel.send(events)
    }


    private fun setReaderJob(job: Job?) {
        // Every call first cancels the stored job with a "New Job Created" cause. Passing null
        // therefore both cancels and clears it.
        stateFlow.readerJob()?.cancel(CancellationException("New Job Created"))
        stateFlow.value = stateFlow.value.copy(readerJob = job)
    }

    private fun setReaderState(readerState: ReaderState) {
        // Replaces only the reader state inside the view state.
        stateFlow.value = stateFlow.value.copy(viewState = stateFlow.value.viewState.copy(readerState = readerState))
    }


    /**
     * All three conditions must hold; any one that fails stops automatic printing.
     */
    private fun shouldAutoPrintReceipt(): Boolean {
        return settingsApi.isPrinterSupportEnabled
                && settingsApi.receiptAutoPrintEnabled
                && printerApi.isAnyPrinterOnlineAndSelected()
    }

    /**
     * Holds the view state together with data the UI never renders: the running reader job, the
     * last fetched balance and the session's transaction request. Only viewState reaches the
     * LiveData.
     */
    data class InternalState(
        val viewState: ViewState,
        val readerJob: Job?,
        val ebtBalance: Balance? = null, //Store balance to print
        val transactionRequest: TransactionRequest? = null,
    )

    /**
     * Shorthand readers of the current value. They never write to the flow, and each setter above
     * builds its new state from them.
     */
    private fun MutableStateFlow<InternalState>.readerJob(): Job? = value.readerJob
    private fun MutableStateFlow<InternalState>.viewState(): ViewState = value.viewState
    private fun MutableStateFlow<InternalState>.readerState(): ReaderState = viewState().readerState
    internal fun MutableStateFlow<InternalState>.dialogUpdate(): StateUpdate<DialogState> = viewState().dialog
    internal fun MutableStateFlow<InternalState>.overlayUpdate(): StateUpdate<OverlayState> = viewState().overlay
    private fun MutableStateFlow<InternalState>.generalState(): GeneralEbtState = viewState().generalState

}
