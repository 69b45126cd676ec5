/*
 * Runs a keyed (manually typed) gift card screen in four flows: sale (including split payment and
 * ticket), cart load, and balance inquiry. Typed card number and PIN go into a mutable
 * GiftCardInputState. Each edit recomputes whether the action button is enabled. initialize must
 * run first: it stores the amounts and receipt and decides whether a PIN is shown.
 * onProcessTransactionClicked then checks connectivity and picks the flow from the mode held in
 * the UI state. Results come back to the screen as dialog or overlay content in ViewState, or as
 * one-shot events on finishEvent and navigationEvents.
 */
package com.jalrorex.presentation.viewmodels.giftcard

import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.getRestockItemsMap
import com.jalrorex.api.util.Extensions
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.common.toErrorDataModel
import com.jalrorex.data.common.TransactionAmountDataModel
import com.jalrorex.data.giftcard.toReceipt
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.data.giftcard.toTransactionResponseCode
import com.jalrorex.data.giftcard.getResponseCodeEnum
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
import com.jalrorex.domain.giftcard.GiftCardSaleResult
import com.jalrorex.domain.giftcard.GiftCardType
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import com.jalrorex.printer.PrintRequest
import com.jalrorex.printer.PrinterFunctions
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.util.DeviceUtil
import com.squareup.moshi.Moshi
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The UI state holds what the screen renders, while the typed input lives in inputState. Every
 * flow reads the mode and gift card type from uiState.value with a non-null assertion, so those
 * reads depend on the base class having set an initial state.
 */
class ManualGiftCardViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    val settingsApi: SettingsApi,
    val generalApi: GeneralApi,
    val inventoryApi: InventoryApi,
    val connectivityVerifier: ConnectivityVerifier,
    val transactionNavHelper: TransactionNavHelper,
    private val moshi: Moshi,
    val printerApi: IPrinterApi,
    val printerFunctions: PrinterFunctions,
    val deviceUtil: DeviceUtil,
    private val giftCardRepository: GiftCardRepository,
) : BaseViewModel<ManualGiftCardViewModel.ViewState>(context, dispatchers) {

    /**
     * Carries a one-shot true when the screen should close. It fires when a declined overlay is
     * closed, after a cart load, or from the error dialog's button.
     */
    val finishEvent = MutableLiveData<SingleEvent<Boolean>>()
    /**
     * One-shot navigation intents, posted with postValue so they can be sent from background
     * coroutines. They carry either the post-transaction destination or the home screen.
     */
    val navigationEvents = MutableLiveData<SingleEvent<Intent>>()

    /**
     * Kept outside ViewState and changed in place; only the derived chargeEnabled flag reaches the
     * UI.
     */
    internal val inputState = GiftCardInputState()

    /**
     * The gift card type is read from settings once, here. isPinRequired and the validators later
     * read it back from this state.
     */
    override fun initialState() = ViewState(
        giftCardType = settingsApi.giftCardType
    )

    /**
     * Must be called before any input handler: it resets pinValid, so a card type that needs no
     * PIN starts with the PIN already counted as valid.
     */
    fun initialize(
        mode: GiftCardMode,
        transactionAmounts: TransactionAmountDataModel,
        receipt: Receipt? = null
    ) {
        NABLog.d(TAG, "initialize(mode=$mode, transactionAmounts=$transactionAmounts, receipt=$receipt)")
        // Reads uiState.value, so this relies on initialState having produced a state before
        // initialize runs.
        val pinRequired = isPinRequired()

        inputState.transactionAmounts = transactionAmounts
        inputState.receipt = receipt
        inputState.pinValid = !pinRequired

        // The displayed amount due is amount plus tip; for example 20.00 and 3.00 show as 23.00.
        // The total, tax and discount fields are not part of this figure.
        updateUiState {
            copy(
                showPin = pinRequired,
                amountDue = Money.add(
                    Extensions.toMoney(transactionAmounts.amount),
                    Extensions.toMoney(transactionAmounts.tipAmount)
                ),
                mode = mode,
                actionButtonLabel = getModeLabel(mode)
            )
        }
    }

    /**
     * Only the last four digits go to the log.
     */
    fun onGiftCardNumberChanged(cardNumber: String) {
        NABLog.d(TAG, "onGiftCardNumberChanged(cardNumber=${cardNumber.takeLast(4)})")
        inputState.cardNumber = cardNumber
        inputState.cardValid = uiState.value!!.giftCardType.isCardNumberValid(cardNumber)
        // Re-checks the current PIN against the card type on every number change. This replaces
        // whatever pinValid initialize set, so the button state always follows the type's own PIN
        // rule once typing begins.
        inputState.pinValid = uiState.value!!.giftCardType.isPinValid(inputState.pin)

        updateUiState {
            copy(chargeEnabled = inputState.inputValid)
        }
    }

    /**
     * Updates the PIN and enables the action button only when both card number and PIN pass the
     * card type's checks.
     */
    fun onGiftCardPinChanged(pin: String) {
        NABLog.d(TAG, "onGiftCardPinChanged()")
        inputState.pin = pin
        inputState.pinValid = uiState.value!!.giftCardType.isPinValid(pin)

        updateUiState {
            copy(chargeEnabled = inputState.inputValid)
        }
    }

    /**
     * Clears the overlay and then closes the screen. The declined overlays use this as their
     * action.
     */
    @VisibleForTesting
    fun onOverlayDialogClosed() {
        NABLog.d(TAG, "onOverlayDialogClosed()")

        updateUiState {
            copy(overlayDialogContent = null)
        }

        finishEvent.value = SingleEvent(true)
    }

    /**
     * Runs the chosen flow in viewModelScope. Exceptions thrown by the flows, including failed
     * repository results unwrapped with getOrThrow, land in the catch block and become an error
     * dialog. The handler passed to launch takes in anything that escapes that block.
     */
    fun onProcessTransactionClicked() {
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        }
        viewModelScope.launch(exceptionHandler) {
            try {
                // LOAD only adds to the cart locally, so it gets no progress dialog; every other
                // mode shows processing until its flow replaces or dismisses it.
                if (uiState.value!!.mode != GiftCardMode.LOAD)
                    updateUiState {
                        copy(dialogContent = DialogContent.ProgressDialogContent(stringRes(R.string.processing)))
                    }

                // With no internet an alert replaces the progress dialog and nothing is sent.
                if (!connectivityVerifier.isConnectedToInternet()) {
                    updateUiState {
                        copy(
                            dialogContent = DialogContent.AlertDialogContent(
                                message = stringRes(R.string.no_internet)
                            )
                        )
                    }
                    return@launch
                }

                // The flows run on the IO dispatcher. The mode is read once, and any mode other
                // than LOAD or BALANCE_INQUIRY (ACCEPT, TICKET, SPLIT_PAYMENT) goes to
                // processSale.
                withContext(dispatchers.io) {
                    when (uiState.value!!.mode) {
                        GiftCardMode.LOAD -> submitGiftCardLoad()
                        GiftCardMode.BALANCE_INQUIRY -> inquireBalance()
                        else -> processSale()
                    }
                }

            } catch (e: Exception) {
                NABLog.e(e)

                // Tries to parse a server error body with Moshi. Its error or transaction status
                // message is shown as plain text if present, otherwise a generic try-again
                // message. Confirming the dialog closes the screen.
                val errorDataModel = e.toErrorDataModel(moshi)
                val errorMessage: ContextString =
                    errorDataModel?.getErrorMessageOrTransactionStatusMessage()?.let { textOnly(it) }
                        ?: stringRes(R.string.error_try_again)

                updateUiState {
                    copy(
                        dialogContent = DialogContent.AlertDialogContent(
                            title = stringRes(R.string.error),
                            message = errorMessage,
                            positiveAction = {
                                dismissDialog()
                                finishEvent.value = SingleEvent(true)
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * Replaces any dialog with the dismiss marker rather than null, so the screen is told to close
     * what it shows.
     */
    private fun dismissDialog() {
        NABLog.d(TAG, "onDialogClosed()")

        updateUiState {
            copy(dialogContent = DialogContent.DismissDialogContent)
        }
    }

    /**
     * Sends the keyed card number, PIN and device serial to the repository. A failed result throws
     * through getOrThrow into the caller's catch.
     */
    internal suspend fun inquireBalance() {
        val cardNumber = inputState.cardNumber

        val giftCardBalanceParams = GiftCardRepository.GiftCardBalanceInquiryParams(
            inputType = InputType.KEYED,
            cardNumber = cardNumber,
            pin = inputState.pin,
            readerSerialNumber = deviceUtil.getDeviceSerialNumber(),
        )
        val balanceInquiryResult = giftCardRepository.processBalanceInquiry(giftCardBalanceParams).getOrThrow()

        // The processing dialog is dismissed before the result dialog is built, so the two never
        // overlap.
        updateUiState {
            copy(dialogContent = DialogContent.DismissDialogContent)
        }

        // The raw response code is mapped to TransactionResponse.ResponseCode; only Approved shows
        // the balance, and every other code shows the server's status message.
        when (balanceInquiryResult.responseCode.toTransactionResponseCode()) {
            TransactionResponse.ResponseCode.Approved -> {
                // The print-balance button is offered only while a printer is online and selected;
                // otherwise the dialog has just OK, which goes home.
                val dialogContent = if (printerApi.isAnyPrinterOnlineAndSelected())
                    DialogContent.AlertDialogContent(
                        title = stringRes(R.string.balance_inquiry),
                        message = stringRes(
                            R.string.balance_inquiry_status_template,
                            balanceInquiryResult.availableBalance.toDollarString()
                        ),
                        positiveButtonText = stringRes(R.string.ok),
                        positiveAction = {
                            dismissDialog()
                            postNavigateHome()
                        },
                        negativeButtonText = stringRes(R.string.print_balance),
                        negativeAction = {
                            printBalance(cardNumber, balanceInquiryResult.availableBalance)
                        },
                    )
                else
                    DialogContent.AlertDialogContent(
                        title = stringRes(R.string.balance_inquiry),
                        message = stringRes(
                            R.string.balance_inquiry_status_template,
                            balanceInquiryResult.availableBalance.toDollarString()
                        ),
                        positiveButtonText = stringRes(R.string.ok),
                        positiveAction = {
                            dismissDialog()
                            postNavigateHome()
                        }
                    )

                updateUiState {
                    copy(dialogContent = dialogContent)
                }
            }

            else -> {
                // On a non-approved inquiry the OK action navigates home without dismissing the
                // dialog first, unlike the approved path.
                updateUiState {
                    copy(
                        dialogContent = DialogContent.AlertDialogContent(
                            title = stringRes(R.string.general_error),
                            message = textOnly(balanceInquiryResult.statusMessage),
                            positiveAction = {
                                postNavigateHome()
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * Prints on the IO dispatcher and always ends by navigating home, whether or not a printer or
     * bitmap was available.
     */
    private fun printBalance(cardNumber: String, availableBalance: Money) {
        NABLog.d(TAG, "printBalance(cardNumber=${cardNumber.takeLast(4)}, balance=${availableBalance.toDollarString()})")

        viewModelScope.launch(dispatchers.io) {
            updateUiState {
                copy(dialogContent = DialogContent.ProgressDialogContent(stringRes(R.string.printing)))
            }

            // With no default printer the whole print block is skipped and the user is sent
            // straight home with no snackbar.
            val printer = printerApi.getDefaultPrinter()
            if (printer != null) {
                val request = PrintRequest(
                    printer = printer,
                    context = context,
                )

                // The first PrintRequest only supplies printer and context for rendering. The
                // balance is wrapped with zero food and cash balances and the card's last four
                // digits. Unlike takeLast in the log line, substring here throws if the card
                // number has fewer than four characters.
                val bitmap = printerFunctions.getGiftCardBalanceReceiptBitmap(
                    Balance(
                        availableBalance = availableBalance,
                        foodBalance = Money(),
                        cashBalance = Money(),
                        card = SimpleCreditCard(
                            lastFour = cardNumber.substring(cardNumber.length - 4),
                            cardNetwork = CreditCardNetwork.GIFT_CARD,
                            inputType = InputType.KEYED
                        )
                    ),
                    request
                )

                // A null bitmap means nothing is printed and no snackbar is shown. Otherwise the
                // second request prints the configured number of copies, and the snackbar reports
                // success or asks to check the printer.
                if (bitmap != null) {
                    val printerPrintedSuccessfully = printer.print(
                        PrintRequest(
                            receiptBitmap = bitmap,
                            copies = printerApi.getNumberCopies(),
                            printer = printer,
                            context = context
                        )
                    )

                    updateUiState {
                        copy(
                            snackbarContent = SnackbarContent(
                                if (printerPrintedSuccessfully) stringRes(R.string.print_success)
                                else stringRes(R.string.check_printer)
                            )
                        )
                    }
                }
            }
            postNavigateHome()
        }
    }

    /**
     * Does not charge the card. It only adds a load entry to the shared cart with the keyed card,
     * PIN and base amount (tip not included), then closes the screen.
     */
    internal suspend fun submitGiftCardLoad() {
        val giftCardData = CardPaymentData(
            inputType = InputType.KEYED,
            creditCardNetwork = CreditCardNetwork.GIFT_CARD,
            last4 = inputState.cardNumber.takeLast(4),
            keyedCardNumber = inputState.cardNumber,
            pin = inputState.pin,
        )

        CartApi.addGiftCard(
            LoadGiftCardData(
                giftCard = giftCardData,
                amount = inputState.transactionAmounts.amount
            )
        )

        // The call arrives on the IO dispatcher, and LiveData.setValue must be called on the main
        // thread, hence the switch.
        withContext(dispatchers.main) {
            finishEvent.value = SingleEvent(true)
        }
    }

    /**
     * Charges the keyed card for the current amounts and turns the response into an overlay. A
     * failed repository result throws to the caller's catch.
     */
    internal suspend fun processSale() {
        val transactionAmount = inputState.transactionAmounts
        // Without a receipt the id is -1, so the cash-discount condition below (id > 0) cannot
        // hold.
        val receiptId = inputState.receipt?.id ?: -1L
        val splitPayment = uiState.value!!.mode == GiftCardMode.SPLIT_PAYMENT
        // True or null, never false. For example, with cash discount on and receipt 42, ACCEPT
        // sends receiptId null and updateTicket true, while SPLIT_PAYMENT sends receiptId 42 and
        // updateTicket true. With cash discount off, receipt 42 is sent and updateTicket is null;
        // with no receipt, receiptId -1 is sent.
        val requestTransactionCode = if (settingsApi.cashDiscountEnabled && receiptId > 0) true else null

        val giftCardSaleParams = GiftCardRepository.GiftCardSaleParams(
            inputType = InputType.KEYED,
            cardNumber = inputState.cardNumber,
            pin = inputState.pin,
            cartData = CartData(
                amount = transactionAmount.amount,
                subtotalAmount = transactionAmount.subtotalAmount,
                taxAmount = transactionAmount.taxAmount ?: BigDecimal.ZERO,
                tipAmount = transactionAmount.tipAmount,
                totalAmount = transactionAmount.totalAmount,
                totalDiscountAmount = transactionAmount.totalDiscountAmount ?: BigDecimal.ZERO,
            ),
            receiptId = if (requestTransactionCode == true && !splitPayment) null else receiptId,
            splitPayment = splitPayment,
            updateTicket = requestTransactionCode,
            readerSerialNumber = deviceUtil.getDeviceSerialNumber()
        )

        val saleResult = giftCardRepository.processSale(giftCardSaleParams).getOrThrow()

        val overlayDialogContent =
            when (saleResult.entity.transactionResponse.getResponseCodeEnum()) {
                TransactionResponse.ResponseCode.Declined -> OverlayDialogContent(
                    config = OverlayDialogType.DECLINED,
                    title = stringRes(R.string.card_declined_short),
                    subtitle = textOnly(saleResult.entity.transactionResponse.statusMessage),
                    action1 = {
                        onOverlayDialogClosed()
                    }
                )

                TransactionResponse.ResponseCode.Approved -> {
                    // Builds a receipt from the response and appends the earlier receipt's cash
                    // and card transactions after the new entries. first() at the next step
                    // therefore reads the head of the list toReceipt produced, and it throws
                    // NoSuchElementException if the list is empty.
                    val transaction = saleResult.receipt.toReceipt(saleResult.entity)
                    if (inputState.receipt != null) {
                        transaction.cashTransactions.addAll(inputState.receipt!!.cashTransactions)
                        transaction.creditCardTransactions.addAll(inputState.receipt!!.creditCardTransactions)
                    }

                    val ccTrx = transaction.creditCardTransactions.first()

                    // A partial authorization in terminal mode offers only reversal. Otherwise the
                    // overlay shows the remaining amount due, asks to remove a contact EMV card,
                    // and offers either another payment or reversal.
                    if (ccTrx.isPartialAuthorization)
                        if (generalApi.isTerminalMode) {
                            OverlayDialogContent(
                                config = OverlayDialogType.PARTIAL_APPROVAL,
                                subtitle = stringRes(
                                    R.string.terminal_approved_s,
                                    ccTrx.authorizedAmount
                                ),
                                action2 = {
                                    viewModelScope.launch {
                                        // Launched without the try/catch of
                                        // onProcessTransactionClicked, so reversal errors are not
                                        // turned into the error dialog.
                                        reverseSale(ccTrx)
                                    }
                                }
                            )
                        } else {
                            OverlayDialogContent(
                                config = OverlayDialogType.PARTIAL_APPROVAL,
                                title = stringRes(R.string.due_s, ccTrx.dueAmount),
                                subtitle = stringRes(
                                    R.string.terminal_approved_s,
                                    ccTrx.authorizedAmount
                                ),
                                tertiaryTitle = if (ccTrx.isContactEMV)
                                    stringRes(R.string.emv_remove_card)
                                else
                                    textOnly(""),
                                action1Text = stringRes(R.string.accept_another_payment),
                                action1 = {
                                    viewModelScope.launch {
                                        acceptAnotherPayment(giftCardSaleParams, transaction, saleResult)
                                    }
                                },
                                action2 = {
                                    viewModelScope.launch {
                                        reverseSale(ccTrx)
                                    }
                                },
                            )
                        }
                    else {
                        // Full approval: the bundle uses the total amount as due and the receipt's
                        // first card transaction. The navigation intent is computed now but only
                        // posted when the user taps continue; a null intent leaves the screen in
                        // place.
                        val dueAmount = Extensions.toMoney(inputState.transactionAmounts.totalAmount)
                        val creditCard = CreditCard(giftCardSaleParams.cardNumber, true)
                        val transactionBundle = TransactionBundle(
                            null,
                            dueAmount,
                            creditCard,
                            PayMode.GIFTCARD,
                            "",
                            false,
                            transaction,
                            transaction.creditCardTransactions.first(),
                            saleResult.entity.transactionId,
                            TransactionMode.SALE,
                            "",
                            true
                        )

                        val intent = transactionNavHelper.afterTransactionSuccess(transactionBundle)

                        OverlayDialogContent(
                            config = OverlayDialogType.APPROVED,
                            subtitle = stringRes(
                                R.string.balance_template,
                                transaction.availableBalance.toDollarString()
                            ),
                            action1Text = stringRes(R.string.continue_caps),
                            action1 = {
                                intent?.let { navigationEvents.postValue(SingleEvent(it)) }
                            }
                        )
                    }
                }

                else -> {
                    // Any response code other than Approved or Declined shows a generic declined
                    // overlay that closes the screen.
                    OverlayDialogContent(
                        config = OverlayDialogType.DECLINED,
                        title = stringRes(R.string.card_declined_short),
                        subtitle = stringRes(R.string.general_error),
                        action1 = {
                            onOverlayDialogClosed()
                        }
                    )
                }
            }
        // One update sets the overlay and dismisses the processing dialog together.
        updateUiState {
            copy(
                overlayDialogContent = overlayDialogContent,
                dialogContent = DialogContent.DismissDialogContent
            )
        }
    }

    // Continues a partially approved gift card sale with another payment
    private suspend fun acceptAnotherPayment(
        giftCardSaleParams: GiftCardRepository.GiftCardSaleParams,
        receipt: Receipt,
        saleResult: GiftCardSaleResult
    ) {
        // Builds the same bundle as the full-approval path from the partially approved receipt and
        // posts the next screen at once. Whether another payment follows depends on what
        // afterTransactionSuccess returns.
        val transactionBundle = TransactionBundle(
            null,
            Extensions.toMoney(inputState.transactionAmounts.totalAmount),
            CreditCard(giftCardSaleParams.cardNumber, true),
            PayMode.GIFTCARD,
            "",
            false,
            receipt,
            receipt.creditCardTransactions.first(),
            saleResult.entity.transactionId,
            TransactionMode.SALE,
            "",
            true
        )

        val intent = transactionNavHelper.afterTransactionSuccess(transactionBundle)
        intent?.let { navigationEvents.postValue(SingleEvent(it)) }
    }

    /**
     * Refunds the transaction's refundable amount and restocks its items. getOrNull is used, so a
     * failed call does not throw: it becomes a null result and is treated as GeneralError.
     */
    internal suspend fun reverseSale(receiptCreditCardTransaction: ReceiptCreditCardTransaction) {
        updateUiState {
            copy(dialogContent = DialogContent.ProgressDialogContent(stringRes(R.string.reversing_transactions)))
        }

        val refundParams = GiftCardRepository.GiftCardRefundParams(
            transactionId = receiptCreditCardTransaction.id.toLong(),
            amount = receiptCreditCardTransaction.getRefundableAmount().toBigDecimal(),
            restock = receiptCreditCardTransaction.getRestockItemsMap(inventoryApi),
            refundType = GiftCardRefundResult.RefundType.REFUND
        )
        val refundResult = giftCardRepository.processRefund(refundParams).getOrNull()

        val responseCode =
            refundResult?.responseCode?.toTransactionResponseCode() ?: TransactionResponse.ResponseCode.GeneralError

        if (responseCode != TransactionResponse.ResponseCode.Approved) {
            NABLog.e(TAG, "Sale reversal was not approved: responseCode=$responseCode")

            // A Referral response asks the user to call the issuer; every other failure is titled
            // as declined.
            val errorTitle = if (responseCode == TransactionResponse.ResponseCode.Referral)
                stringRes(R.string.call_issuer)
            else
                stringRes(R.string.card_declined_short)

            // The server status message is shown unless it is missing or contains "Appro", in
            // which case the subtitle is left blank.
            val statusMessage = refundResult?.statusMessage
            val errorStatusMessage =
                if (statusMessage != null && !statusMessage.contains("Appro"))
                    textOnly(statusMessage)
                else
                    textOnly("")

            updateUiState {
                copy(
                    overlayDialogContent = OverlayDialogContent(
                        config = OverlayDialogType.DECLINED,
                        title = errorTitle,
                        subtitle = errorStatusMessage,
                        action1 = {
                            updateUiState {
                                copy(overlayDialogContent = null)
                            }

                            postNavigateHome()
                        }
                    ),
                    dialogContent = DialogContent.DismissDialogContent
                )
            }
        } else {
            updateUiState {
                copy(
                    overlayDialogContent = OverlayDialogContent(OverlayDialogType.REFUNDED),
                    dialogContent = DialogContent.DismissDialogContent,
                )
            }

            // The refunded overlay stays up for three seconds. The cart is then destroyed and
            // re-initialized in that order, so the next sale starts empty, and finally the overlay
            // is cleared and the user is sent home.
            delay(3000L)

            CartApi.destroyCart()
            CartApi.init()

            updateUiState {
                copy(overlayDialogContent = null)
            }

            postNavigateHome()
        }
    }

    data class ViewState(
        val amountDue: Money = Money("0"),
        val chargeEnabled: Boolean = false,
        val actionButtonLabel: ContextString = textOnly(""),
        val giftCardType: GiftCardType = GiftCardType.NONE,
        val mode: GiftCardMode = GiftCardMode.ACCEPT,
        val overlayDialogContent: OverlayDialogContent? = null,
        val dialogContent: DialogContent? = null,
        val showPin: Boolean = true,
        val snackbarContent: SnackbarContent? = null
    ) : UiState {
        /**
         * Formats amountDue as a dollar string for display.
         */
        fun getAmountString(): String = amountDue.toDollarString()

        /**
         * A balance inquiry moves no money, so the amount is hidden only in that mode.
         */
        fun getAmountVisible(): Boolean = mode != GiftCardMode.BALANCE_INQUIRY
    }

    /**
     * Maps the mode to the action button label; as a when expression over the mode it must cover
     * every value.
     */
    private fun getModeLabel(mode: GiftCardMode) =
        when (mode) {
            GiftCardMode.LOAD -> stringRes(R.string.load_gift_card)
            GiftCardMode.BALANCE_INQUIRY -> stringRes(R.string.check_gift_card_balance)
            GiftCardMode.ACCEPT -> stringRes(R.string.charge_gift_card)
            GiftCardMode.TICKET -> stringRes(R.string.create_ticket)
            GiftCardMode.SPLIT_PAYMENT -> stringRes(R.string.split_payment)
        }

    /**
     * Posts the home intent from any thread through postValue.
     */
    private fun postNavigateHome() {
        navigationEvents.postValue(SingleEvent(transactionNavHelper.navigateHome()))
    }

    /**
     * A PIN is required when the card type supports one and either it is mandatory or the PIN
     * setting is on. For example, supported and optional with the setting off gives false, so the
     * PIN field is hidden and pinValid starts true.
     */
    private fun isPinRequired(): Boolean {
        val giftCardType = uiState.value!!.giftCardType
        return (giftCardType.pinSupported && (!giftCardType.pinOptional || settingsApi.giftCardPinClear))
    }

    /**
     * Mutable input held by the view model. Card number and PIN validity are recomputed by the
     * change handlers, and the amounts and receipt are set by initialize.
     */
    data class GiftCardInputState(
        var cardNumber: String = "",
        var cardValid: Boolean = false,

        var pin: String = "",
        var pinValid: Boolean = false,

        var transactionAmounts: TransactionAmountDataModel =
            TransactionAmountDataModel(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO),
        var receipt: Receipt? = null
    ) {
        /**
         * The action button is enabled only when both the card number and the PIN have passed the
         * card type's checks.
         */
        val inputValid: Boolean
            get() = (cardValid && pinValid)
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = ManualGiftCardViewModel::class.simpleName
    }

}
