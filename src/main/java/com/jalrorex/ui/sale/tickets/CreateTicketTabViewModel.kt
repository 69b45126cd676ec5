/*
 * Drives the screen that opens a ticket or tab from the current cart, or attaches a new card to an
 * existing ticket, by keeping a mutable CreateTicketTabUiState and one-shot values that the
 * *Processed and *Shown functions clear. Cards come either from the shared reader through
 * readerListener, which is attached between onResume and onPause unless manual entry is on, or
 * from the four manual fields that onSubmitButtonClicked validates. Submitting with a card runs a
 * ProcessPaymentTask whose result returns through createTabCallback. Without a card, createTicket
 * saves the cart as a receipt on the IO dispatcher, and with an existing receipt updateTicketCard
 * calls TicketRepository. A successful creation ends in afterTicketOrTabCreated, which prints QSR
 * station tickets and then shows the created result. Most changes follow one pattern: inside
 * updateUiState the current state is copied, mutated through helpers such as alert, resetEmv or
 * updateInstructions, and returned.
 */
package com.jalrorex.ui.sale.tickets

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.NabException
import com.jalrorex.api.ReceiptResponse
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.Util
import com.jalrorex.api.Validator
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.DbIdentifiers
import com.jalrorex.api.model.PaymentRequest
import com.jalrorex.api.model.Printer
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.api.model.sale.ticketReceiptsByCategory
import com.jalrorex.api.ticketstabs.TicketTab
import com.jalrorex.api.util.toSwipeData
import com.jalrorex.core.log.NABLog
import com.jalrorex.core.time.tryExpirationDateFormat
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.giftcard.responseCodeEnum
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.common.CardPaymentData
import com.jalrorex.domain.common.CartData
import com.jalrorex.domain.common.EmvApplication
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.domain.payments.InputType
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.tickets.TicketRepository
import com.jalrorex.domain.tickets.UpdateCardResult
import com.jalrorex.domain.tickets.UpdateTicketCardResult
import com.jalrorex.domain.user.UserRepository
import com.jalrorex.domain.user.model.CURRENT_EMPLOYEE
import com.jalrorex.domain.user.model.Employee
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.clearNonNumericCharacters
import com.jalrorex.kds.transactionstate.QsrTransactionState
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.OverlayDialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.views.interfaces.ItemSelectionListener
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.printer.model.ReceiptOptionInfo
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener
import com.jalrorex.reader.interfaces.ISecondScreenService
import com.jalrorex.reader.model.EmvApplicationSelection
import com.jalrorex.reader.utils.ReaderUtil
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.payment.ProcessPaymentTask
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.util.DeviceUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.math.BigDecimal
import java.util.UUID
import java.util.Vector
import com.jalrorex.panywhere.presentation.R as PresentationR

/**
 * As an ItemSelectionListener<Printer>, selecting or deselecting a printer flips its isSelected
 * flag and republishes availablePrinters. As a DefaultLifecycleObserver, it attaches and detaches
 * the reader in onResume and onPause.
 */
@Suppress("TooManyFunctions", "LongParameterList")
class CreateTicketTabViewModel(
    val generalApi: GeneralApi,
    val connectivityVerifier: ConnectivityVerifier,
    val settingsApi: SettingsApi,
    val loginApi: LoginApi,
    val readerUtil: ReaderUtil,
    val printerApi: IPrinterApi,
    val ticketRepository: TicketRepository,
    val userRepo: UserRepository,
    val saleService: ISaleService,
    val transactionState: TransactionState,
    val deviceUtil: DeviceUtil,
    context: Context,
    dispatchers: CoroutineDispatchers,
) : BaseViewModel<CreateTicketTabUiState>(context, dispatchers),
    ItemSelectionListener<Printer>,
    DefaultLifecycleObserver,
    KoinComponent {

    /**
     * A single TicketTab is reused for every submit of this ViewModel. onSubmitButtonClicked fills
     * its fields just before createTicketOrTab, and processPaymentHack reads this field for the
     * charge amount and the tab.
     */
    @JvmField
    val ticketTab = TicketTab()
    /**
     * Shared reader from UniversalReaderFactory.getInstance(); every start, stop, EMV and listener
     * call in this class goes through it.
     */
    val readerInterface: UniversalReaderFactory = UniversalReaderFactory.getInstance()

    /**
     * Set by initialize. When it is non-null the screen is in update mode: submit replaces the
     * card on this receipt instead of creating a ticket, and the reader prompts switch to the
     * update wording.
     */
    @JvmField
    var existingTicketReceipt: Receipt? = null
    /**
     * Employee chosen in the QSR sold-by list through updateSoldBy; it is null after clearSoldBy
     * or when the index matched nothing.
     */
    private var soldByEmployee: Employee? = null

    /**
     * Last card accepted from the reader or passed to initialize. resetEmv clears it and restarts
     * the reader when the cart total is above zero, and createTabCallback checks it for EMV or
     * contactless before sending the host result back to the reader.
     */
    @JvmField
    var card: CreditCard? = null

    /**
     * Identifier picked in the UI; its nabPk is copied onto ticketTab only when it is non-null at
     * submit time.
     */
    @JvmField
    var selectedIdentifier: DbIdentifiers? = null

    /**
     * Set when the first reader error alert is shown; while it is true, later failed reads show no
     * alert.
     */
    @JvmField
    var isErrorDialogVisible: Boolean = false

    /**
     * Raw text of the manual card fields, kept outside the UI state. onSubmitButtonClicked strips
     * every non-digit before validating, so a typed 12/25 becomes 1225.
     */
    var manualCreditCardNumber: String = ""
    var manualCreditCardExpiration: String = ""
    var manualCreditCardCVV: String = ""
    var manualCreditCardZipCode: String = ""

    /**
     * Receives the outcome of the ProcessPaymentTask started by processPaymentHack. taskStart
     * shows the progress dialog. handleResponse expects a Vector whose first element is a
     * TransactionResponse, and it sends an approval to afterTicketOrTabCreated and anything else
     * to applyDeclined.
     */
    @JvmField
    val createTabCallback = object : TaskCallBackWithResponse {

        override fun taskStart() {
            showProgressDialog()
        }

        override fun handleResponse(response: Any?) {
            // In test drive no ticket is created: the progress dialog is replaced by the
            // unsupported-feature alert.
            if (generalApi.isTestDrive) {
                updateUiState { dismissDialog(this.copy()) }
                updateUiState { notifyUnsupportedInTestDrive(this.copy()) }
                return
            }

            // A null response from the task counts as a creation failure:
            // notifyErrorCreatingTicketOrTab runs resetEmv and shows the generic create error.
            if (response == null) {
                updateUiState { dismissDialog(this.copy()) }
                updateUiState { notifyErrorCreatingTicketOrTab(this.copy()) }
                return
            }

            // The cast to Vector throws if the task returns any other type, and indexing throws on
            // an empty Vector. A first element that is not a TransactionResponse becomes null and
            // is reported like a null response.
            val transactionResponse = (response as Vector<*>)[0] as? TransactionResponse
            if (transactionResponse == null) {
                NABLog.breadcrumb("Transaction response is null")
                updateUiState { dismissDialog(this.copy()) }
                updateUiState { notifyErrorCreatingTicketOrTab(this.copy()) }
                return
            }

            // For chip or tap cards the reader gets the host result (TLV and codes) so it can
            // finish the EMV transaction, whether or not the payment was approved.
            if (card?.isEmvOrContactless == true) {
                readerInterface.sendOnlineProcessResult(
                    transactionResponse.mTlv,
                    transactionResponse.mResponseCode,
                    transactionResponse.mAuthCode,
                    transactionResponse.mEMVResponseCode,
                    transactionResponse.mStatusCode,
                )
            }

            // Only an approved response goes on to printing and the created result; an approved
            // response without a receipt is logged as an illegal state.
            if (transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Approved) {
                val receipt = transactionResponse.mTransaction.receipt
                if (receipt != null) {
                    afterTicketOrTabCreated(
                        ticketTab = ticketTab,
                        receipt = receipt,
                        response = transactionResponse,
                    )
                } else {
                    logIllegalState("Expected receipt to be on transaction response!", true)
                }
            } else {
                updateUiState {
                    applyDeclined(transactionResponse, this)
                }
            }
        }

        override fun taskComplete() {
            // do nothing
        }

        override fun taskCancelled() {}

        // Builds the state after a non-approved payment. It clears the ticket name and card
        // display, restores the insert prompt, picks the alert and re-registers readerListener. It
        // then runs resetEmv, which also drops the stored card and restarts the reader when the
        // cart total is above zero.
        private fun applyDeclined(
            response: TransactionResponse,
            current: CreateTicketTabUiState,
        ): CreateTicketTabUiState {
            val state = current.copy()
            state.ticketName = ""
            state.creditCardPresent = false
            state.cardFieldMessage = R.string.insert_start_tab.stringRes()
            state.showEmvNote = true
            // An explicit Declined code gets the decline wording. In QSR mode the alert's only
            // button sets exit, so the screen closes instead of offering a retry.
            if (response.mResponseCode == TransactionResponse.ResponseCode.Declined) {
                if (settingsApi.qsrMode) {
                    state.dialogContent = DialogContent.AlertDialogContent(
                        R.string.qsr_unable_to_create_tab.stringRes(),
                        positiveAction = { dialog ->
                            updateUiState { this.copy(exit = true) }
                            dialog.dismiss()
                        },
                    )
                } else {
                    alert(state, R.string.card_declined.stringRes(), R.string.declined.stringRes())
                }
            } else {
                // For every other code the title asks to remove the card when the state is EMV.
                // The message uses mErrorMessage first, then mStatusMessage, then the generic
                // create error.
                val titleRes = if (state.isEmv) R.string.emv_remove_card else R.string.error
                if (response.mErrorMessage.isNotNullAndNotEmpty()) {
                    val responseCode = response.mResponseCode
                    // With an UnableToConnect or null response code, EMV processing stays allowed;
                    // the error message is shown in every case.
                    if (responseCode != null && responseCode != TransactionResponse.ResponseCode.UnableToConnect) {
                        state.emvProcessingAllowed = false
                    }
                    alert(state, textOnly(response.mErrorMessage), titleRes.stringRes())
                } else if (response.mStatusMessage.isNotNullAndNotEmpty()) {
                    alert(state, textOnly(response.mStatusMessage), titleRes.stringRes())
                } else {
                    alert(state, R.string.ticket_create_error.stringRes(), titleRes.stringRes())
                }
            }
            // The listener is attached again because onSubmitButtonClicked removed it before
            // starting the payment.
            readerInterface.setReaderListener(readerListener)
            return resetEmv(state)
        }
    }

    /**
     * Callbacks from the shared reader while this screen is resumed, or after a retry attaches the
     * listener again. Reads and status changes become UI state, and EMV steps are driven back into
     * readerInterface through startEMV, application selection and restarts.
     */
    @JvmField
    val readerListener = object : IReaderListener {
        override fun onCardRead(resultCode: CardReadResult, card: CreditCard?) {
            // Exit if merchant is not supported
            if (!generalApi.isSupportedAccount) {
                updateUiState { this.copy(showAccountSetupError = true) }
                return
            }
            NABLog.d(logTag, "onCardRead(resultCode=$resultCode, result=$card)")
            // Any result except SWIPE_SUCCESS ends here after at most one alert. EMV_TRY_AGAIN
            // also switches the state to EMV, and NOT_ICC picks its text from whether the state is
            // already EMV.
            if (resultCode != CardReadResult.SWIPE_SUCCESS) {
                if (isErrorDialogVisible.not()) {
                    isErrorDialogVisible = true
                    when (resultCode) {
                        CardReadResult.SWIPE_ERROR ->
                            updateUiState { alert(this.copy(), R.string.swipe_error_message.stringRes()) }

                        CardReadResult.COMMUNICATION_ERROR ->
                            updateUiState { alert(this.copy(), R.string.reconnect_card_reader.stringRes()) }

                        CardReadResult.EMV_TRY_AGAIN -> updateUiState {
                            val state = this.copy()
                            setEmv(state)
                            alert(state, R.string.emv_fail_retry.stringRes())
                        }

                        CardReadResult.NOT_ICC -> {
                            if (_uiState.value.isEmv) {
                                updateUiState { alert(this.copy(), R.string.emv_fail_fallback.stringRes()) }
                            } else {
                                updateUiState { alert(this.copy(), R.string.decode_unknown_error.stringRes()) }
                            }
                        }

                        else -> NABLog.e(logTag, "Unhandled CardReadResult: $resultCode")
                    }
                }
                return
            }

            // display card details
            this@CreateTicketTabViewModel.card = card

            // Contactless magstripe cards and cards that need PIN debit are refused with an alert
            // whose button restarts the reader. The card stays stored, but its details are not
            // shown.
            if (card?.isContactlessMSD == true) {
                updateUiState {
                    this.copy(
                        dialogContent = DialogContent.AlertDialogContent(
                            R.string.unable_to_process.stringRes(),
                            R.string.contactless_msd_not_supported_msg.stringRes(),
                            positiveAction = { dialog ->
                                readerInterface.startReader()
                                dialog.dismiss()
                            },
                        ),
                        overlayDialogContent = null,
                    )
                }
            } else if (isPinDebitRequired(card)) {
                updateUiState {
                    this.copy(
                        dialogContent = DialogContent.AlertDialogContent(
                            R.string.unable_to_process.stringRes(),
                            R.string.pin_debit_only_alert_msg.stringRes(),
                            positiveAction = { dialog ->
                                readerInterface.startReader()
                                updateUiState { this.copy(overlayDialogContent = null) }
                                dialog.dismiss()
                            },
                        ),
                        overlayDialogContent = null,
                    )
                }
            } else {
                // The card is accepted: the overlay is closed and the card field shows the network
                // and last four through updateInstructions.
                if (card != null) {
                    updateUiState {
                        val state = this.copy()
                        state.overlayDialogContent = null
                        updateInstructions(state, card, null)
                    }

                    // The ticket name is filled from the cardholder name. With two or more parts
                    // the second part is placed before the first, one part is used alone, and an
                    // empty result leaves the name empty.
                    if (card.isCardHolderNameExist) {
                        val cardName = Util.formatRawCreditCardName(card.rawName)

                        var userName = ""
                        if (!cardName.isNullOrEmpty()) {
                            userName = if (cardName.size > 1) {
                                cardName[1] + cardName[0]
                            } else {
                                cardName[0]
                            }
                        }

                        updateUiState {
                            this.copy(ticketName = userName)
                        }

                        // if BBPOS terminal, reset Second Screen after card holder name is displayed
                        if (readerInterface.isSecondScreenSupportedReader) {
                            readerInterface.secondScreenService?.reset()
                        }
                    }
                }
            }
        }

        // Amount the reader asks for when it starts EMV, taken from the current cart total.
        override fun getTransactionAmountForReader(): String = getTransactionAmountFromCart()

        // Maps each reader status to UI state or to the next reader command. Statuses not listed
        // only dismiss the progress dialog, and a null status is ignored.
        @Suppress("CyclomaticComplexMethod")
        override fun onReaderStatusChanged(status: ReaderStatus?) {
            status ?: return
            NABLog.d(logTag, "onReaderStatusChanged($status)")
            when (status) {
                // Connection and ready statuses only refresh the card field text, and
                // updateInstructions keeps showing a stored card instead.
                ReaderStatus.SWIPER_CONNECTED,
                ReaderStatus.SWIPER_DISCONNECTED,
                ReaderStatus.SWIPER_READY,
                -> updateUiState { updateInstructions(this.copy(), card, status) }

                // A chip card was inserted. With emvProcessingAllowed the state becomes EMV and
                // the EMV flow starts with the cart amount; otherwise the reader is started again,
                // as happens after applyDeclined has turned chip processing off.
                ReaderStatus.SWIPER_STATUS_EMV_CARD_PRESENT -> {
                    if (_uiState.value.emvProcessingAllowed) {
                        updateUiState { this.copy(isEmv = true) }
                        val transactionAmount = getTransactionAmountFromCart()
                        readerInterface.startEMV(transactionAmount)
                    } else {
                        updateUiState { this.copy(emvProcessingAllowed = false) }
                        readerInterface.startReader()
                    }
                }

                // The reader asks for the card to be inserted. An overlay is shown whose action
                // cancels the EMV application, restarts the reader and closes the overlay, and the
                // reader is started to wait for the insert.
                ReaderStatus.TRY_INSERT_CARD -> {
                    updateUiState {
                        val state = this.copy()
                        state.overlayDialogContent = OverlayDialogContent(
                            config = OverlayDialogType.EMV_INSERT_CARD,
                            action1 = {
                                readerInterface.cancelEmvApplication()
                                readerInterface.restartReader()
                                updateUiState { this.copy(overlayDialogContent = null) }
                            },
                        )
                        state
                    }
                    readerInterface.startReader()
                }

                ReaderStatus.SWIPER_NOT_RESPONSIVE ->
                    updateUiState { alert(this.copy(), R.string.reconnect_card_reader.stringRes()) }

                ReaderStatus.SWIPER_BATTERY_LOW ->
                    updateUiState { alert(this.copy(), R.string.battery_low_reader_sub_text.stringRes()) }

                ReaderStatus.READER_SESSION_ESTABLISH_ERROR ->
                    updateUiState { alert(this.copy(), R.string.reader_session_established_error.stringRes()) }

                // A card-check timeout puts the state back into EMV with processing allowed, and
                // shows no message.
                ReaderStatus.SWIPER_CHECKCARD_TIMEOUT ->
                    updateUiState { setEmv(this.copy()) }

                // On a chip read error the merchant screen gets the EMV error overlay. When the
                // reader has a second screen service, the customer screen also shows the matching
                // decline view.
                ReaderStatus.SWIPER_STATUS_EMV_CARD_ERROR -> {
                    updateUiState {
                        val state = this.copy()
                        setEmv(state)
                        showEmvErrorOverlayDialog(state)
                        state
                    }
                    readerInterface.secondScreenService?.let {
                        viewModelScope.launch { it.showEmvError(context) }
                    }
                }

                ReaderStatus.REMOVE_CARD ->
                    updateUiState {
                        this.copy(snackbarContent = SnackbarContent(R.string.remove_card_and_try_again.stringRes()))
                    }

                ReaderStatus.SWIPER_STATUS_EMV_REMOVE_CARD ->
                    if (_uiState.value.emvProcessingAllowed.not()) {
                        updateUiState { this.copy(emvProcessingAllowed = false) }
                    }

                // When the reader stops listening, only readers for which isBBPOSReader or
                // isNfcCapable() is true are restarted; other readers stay stopped.
                ReaderStatus.SWIPER_NOT_LISTENING -> {
                    if (readerInterface.isBBPOSReader || readerInterface.isNfcCapable()) {
                        readerInterface.startReader()
                    }
                }

                else -> dismissProgressDialog()
            }
        }

        override fun onPinKeyEntered(pinAsterisk: String) {
            // do nothing ViewModel
        }

        override fun onRequestPinEntry() {
            // do nothing ViewModel
        }

        override fun onReturnPinEntryResult(result: PinEntryResult?, map: Map<String, String>?) {
            // do nothing ViewModel
        }

        override fun onNoDeviceDetected() {
            // do nothing ViewModel
        }

        // Passes the reader's application list to onRequestSelectEmvApplication, which selects
        // automatically when exactly one credit application remains.
        override fun onRequestSelectApplication(stringList: List<String>?) {
            NABLog.d(logTag, "onRequestSelectApplication($stringList)")
            onRequestSelectEmvApplication(stringList)
        }

        override fun onReversalData() {
            // do nothing ViewModel
        }

        override fun onReaderInfoReturned(
            readerType: String?,
            serialNumber: String?,
            readerInfoMap: Map<String, String>?,
        ) {
            // do nothing ViewModel
        }

        // True whenever the reader supports PIN, has a built-in keypad, forced PIN debit is
        // enabled in settings and generalApi.isEPX is set; onCardRead then refuses the card.
        private fun isPinDebitRequired(card: CreditCard?): Boolean {
            val shouldForcePinDebit =
                readerInterface.reader?.isPinSupported == true &&
                    readerInterface.reader?.hasBuiltInKeypadPad() == true &&
                    settingsApi.forcePinDebitEnabled &&
                    generalApi.isEPX
            val cardNotDebit = card != null && shouldForcePinDebit && !card.isDebit
            return shouldForcePinDebit || cardNotDebit
        }

        // Nulls are dropped from the offered list and EmvApplication.creditApplications keeps the
        // credit entries; the number of entries left decides the next step.
        private fun onRequestSelectEmvApplication(stringList: List<String>?) {
            if (stringList.isNullOrEmpty().not()) {
                val selectedApplications = stringList!!.filterNotNull()

                val applications = EmvApplication.creditApplications(selectedApplications)
                NABLog.d(logTag, "creditApplications=$applications")
                when (applications.size) {
                    // No credit application: the EMV session is cancelled, the reader is stopped,
                    // and an error overlay is shown whose action restarts the reader.
                    0 -> {
                        updateUiState { this.copy(overlayDialogContent = null) }
                        readerInterface.cancelEmvApplication()
                        readerInterface.stopReader()
                        val content = OverlayDialogContent(
                            config = OverlayDialogType.EMV_EMPTY_APPLICATION,
                            title = R.string.error_card_credit_invalid.stringRes(),
                            action1 = {
                                readerInterface.restartReader()
                                updateUiState { this.copy(overlayDialogContent = null) }
                            },
                        )
                        updateUiState { this.copy(overlayDialogContent = content) }
                    }
                    // One credit application is selected without asking. Readers with
                    // isPaxPosLinkSeriesReader get its name, and others get its index in the
                    // null-free offered list: with [A, B] where only B is credit, index 1 is sent.
                    1 -> {
                        val selectedId = applications.first()
                        val indexOfFirst = when (readerInterface.isPaxPosLinkSeriesReader) {
                            true -> EmvApplicationSelection.WithString(selectedId)
                            false -> {
                                val appIndex = selectedApplications.indexOf(selectedId)
                                EmvApplicationSelection.WithInt(appIndex)
                            }
                        }
                        readerInterface.selectEmvApplication(indexOfFirst)
                    }
                    else -> updateUiState {
                        this.copy(emvApplications = applications)
                    }
                }
            }
        }
    }

    /**
     * Starts the card payment for a new ticket; it is a var so tests can replace it. The charge is
     * the cart total with the service fee included as ticketTab.serviceFeeIncluded says, the note
     * comes from the current UI state, and the result arrives in createTabCallback.
     */
    @VisibleForTesting
    var processPaymentHack: (TicketTab, CreditCard, TransactionMode) -> Unit =
        { tab: TicketTab, card: CreditCard, transactionMode: TransactionMode ->
            ProcessPaymentTask(context, createTabCallback, PayMode.CREDIT, transactionMode, saleService).apply {
                setChargeAmount(CartApi.getTotal(this@CreateTicketTabViewModel.ticketTab.serviceFeeIncluded))
                setCreditCard(card)
                setTicketTab(this@CreateTicketTabViewModel.ticketTab)
                setNote(this@CreateTicketTabViewModel.uiState.value.note)
                execute()
            }
        }

    /**
     * Entry point from the screen. It stores the receipt to update (null for a new ticket) and any
     * card already read, starts loading the QSR sold-by list when that is allowed, and builds the
     * first UI state.
     */
    fun initialize(
        existingTicketReceipt: Receipt?,
        card: CreditCard?,
    ) {
        NABLog.d(logTag, "initialize(receipt=$existingTicketReceipt, creditCard=$card)")
        this.existingTicketReceipt = existingTicketReceipt
        this.card = card
        getSoldByList()
        updateUiState {
            buildInitialState(card, existingTicketReceipt, this)
        }
    }

    /**
     * Two modes. An existing receipt fixes the total, service fee, name and note, and switches the
     * titles to update. Otherwise the total is the live cart total using the per-checkout service
     * fee setting.
     */
    private fun buildInitialState(
        card: CreditCard?,
        receipt: Receipt?,
        current: CreateTicketTabUiState,
    ): CreateTicketTabUiState {
        val state = current.copy()
        updateInstructions(state, card, null)
        if (receipt != null) {
            state.ticketTotal = receipt.receiptTotal
            state.serviceFeeApplied = receipt.isServiceFeeExist
            state.serviceFeeModifiable = false
            state.title = R.string.update_ticket.stringRes()
            state.submitButtonText = R.string.update_ticket.stringRes()
            state.ticketName = receipt.ticketName
            state.allowEditTicketName = false
            state.note = receipt.ticketNote
            state.allowEditNote = false
        } else {
            state.ticketTotal = CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout)
            state.serviceFeeApplied = settingsApi.serviceFeeEnabledPerCheckout
            state.title = R.string.create_ticket.stringRes()
        }
        // The credit button is shown only for readers with a second screen, where
        // onCreditButtonClicked waits for the customer.
        state.showCreditButton = readerInterface.isSecondScreenSupportedReader
        state.serviceFeeOptionsAvailable = settingsApi.cashDiscountEnabled
        // Printing is offered only for new tickets
        val printingAllowed = printerApi.isAnyPrinterOnlineAndSelected && receipt == null
        state.allowPrinting = printingAllowed
        state.printTicket = printingAllowed
        // The card instruction appears only when the cart total is above zero.
        state.showCardInstruction = CartApi.isTotalGreaterThenZero()
        return state
    }

    /**
     * The reader is driven only while manual entry is off. The listener is attached on every
     * resume so that it receives card reads.
     */
    override fun onResume(owner: LifecycleOwner) {
        readerInterface.setReaderListener(readerListener)
        if (_uiState.value.allowManualCreditCardEntry.not()) {
            readerInterface.startReader()
        }
    }

    /**
     * Mirror of onResume: the listener is always removed, and the reader is stopped only under the
     * same condition that started it.
     */
    override fun onPause(owner: LifecycleOwner) {
        readerInterface.removeReaderListener(readerListener)
        if (_uiState.value.allowManualCreditCardEntry.not()) {
            readerInterface.stopReader()
        }
    }

    /**
     * An identical value is ignored so that repeated callbacks from the view do not re-emit state;
     * the other onXChanged handlers below follow the same pattern.
     */
    fun onTicketNameChanged(value: String) {
        if (_uiState.value.ticketName == value) {
            return
        }
        NABLog.d(logTag, "onTicketNameChanged($value)")
        updateUiState { this.copy(ticketName = value) }
    }

    /**
     * Changing the service fee writes the per-checkout setting, recalculates the cart through
     * CartApi and shows the new total. That setting also feeds getTransactionAmountFromCart and
     * buildInitialState.
     */
    fun onApplyServiceFeeChanged(serviceFeeEnabled: Boolean) {
        if (_uiState.value.serviceFeeApplied == serviceFeeEnabled) {
            return
        }
        NABLog.d(logTag, "onApplyServiceFeeChanged($serviceFeeEnabled)")
        settingsApi.serviceFeeEnabledPerCheckout = serviceFeeEnabled
        CartApi.setServiceFeeEnabledAndRecalculate(serviceFeeEnabled, true)
        updateUiState {
            this.copy(
                ticketTotal = CartApi.getTotal(serviceFeeEnabled),
                serviceFeeApplied = serviceFeeEnabled,
            )
        }
    }

    fun onPrintTicketChanged(ticketPrinted: Boolean) {
        if (_uiState.value.printTicket == ticketPrinted) {
            return
        }

        NABLog.d(logTag, "onPrintTicketChanged($ticketPrinted)")
        updateUiState { this.copy(printTicket = ticketPrinted) }
    }

    /**
     * Starts waiting for the customer's card. Manual entry is turned off and an overlay is shown
     * whose action, clearAwaitingPayment, stops the reader and turns manual entry back on.
     */
    fun onCreditButtonClicked() {
        NABLog.d(logTag, "onCreditButtonClicked()")
        val dialogContent = OverlayDialogContent(
            config = OverlayDialogType.AWAITING_CUSTOMER_PAYMENT,
            action1 = ::clearAwaitingPayment,
        )
        readerInterface.startReader()
        updateUiState {
            this.copy(overlayDialogContent = dialogContent, allowManualCreditCardEntry = false)
        }
    }

    private fun clearAwaitingPayment() {
        NABLog.d(logTag, "Cancelled waiting for customer payment")
        readerInterface.stopReader()
        updateUiState {
            this.copy(overlayDialogContent = null, allowManualCreditCardEntry = true)
        }
    }

    /**
     * Toggles manual entry; onResume and onPause read this flag to decide whether to drive the
     * reader.
     */
    fun onManualEntryButtonClicked() {
        NABLog.d(logTag, "onManualEntryButtonClicked()")
        updateUiState {
            this.copy(allowManualCreditCardEntry = !this.allowManualCreditCardEntry)
        }
    }

    /**
     * Submit flow. The reader and its listener are detached first so that no card read arrives
     * during processing. The card then comes from the validated manual fields or from the last
     * read. With existingTicketReceipt the card on that ticket is replaced; otherwise a name and a
     * non-zero total are required before ticketTab is filled and created.
     */
    fun onSubmitButtonClicked() {
        NABLog.d(logTag, "onSubmitButtonClicked()")
        if (generalApi.isTestDrive) {
            updateUiState { dismissDialog(this.copy()) }
            updateUiState { notifyUnsupportedInTestDrive(this.copy()) }
            return
        }

        viewModelScope.launch {
            readerInterface.stopReader()
            readerInterface.removeReaderListener(readerListener)
            val creditCard: CreditCard?
            if (_uiState.value.allowManualCreditCardEntry) {
                // Validation runs in the order number, expiry, security code, and the first
                // failure shows a validation alert and submits nothing. The zip code is not
                // validated.
                val cardNumber = clearNonNumericCharacters(manualCreditCardNumber)
                val expiration = clearNonNumericCharacters(manualCreditCardExpiration)
                val securityCode = clearNonNumericCharacters(manualCreditCardCVV)
                val zipCode = clearNonNumericCharacters(manualCreditCardZipCode)
                if (!Validator.validateCreditCard(cardNumber)) {
                    updateUiState { showValidationError(this.copy(), R.string.nab_invalid_card_number) }
                    return@launch
                }
                if (!Validator.validateExpDate(expiration)) {
                    updateUiState { showValidationError(this.copy(), R.string.nab_invalid_exp_date) }
                    return@launch
                }
                if (!Validator.validateSecurityCode(securityCode)) {
                    updateUiState { showValidationError(this.copy(), R.string.nab_invalid_security) }
                    return@launch
                }
                creditCard = CreditCard(cardNumber, expiration, zipCode, null, securityCode)
            } else {
                readerInterface.stopReader()
                creditCard = card
            }

            // Updating needs a card. Without one, the listener is attached again, the reader is
            // restarted and an invalid-number alert is shown.
            val ticketReceipt = existingTicketReceipt
            if (ticketReceipt != null) {
                if (creditCard == null) {
                    readerInterface.setReaderListener(readerListener)
                    readerInterface.startReader()
                    updateUiState { showValidationError(this.copy(), R.string.nab_invalid_card_number) }
                    return@launch
                }
                NABLog.d(logTag, "Updating tab")
                updateTicketCard(ticketReceipt, creditCard)
            } else {
                // An empty name or a zero total stops the submit with the required-fields
                // snackbar, and the reader stays detached.
                if (_uiState.value.ticketName.length <= 0) {
                    updateUiState {
                        this.copy(snackbarContent = SnackbarContent(R.string.required_fields_note.stringRes()))
                    }
                    return@launch
                }
                if (_uiState.value.ticketTotal.isEqualToZero()) {
                    updateUiState {
                        this.copy(snackbarContent = SnackbarContent(R.string.required_fields_note.stringRes()))
                    }
                    return@launch
                }
                ticketTab.isTicketTab = true
                ticketTab.isCreateTicket = true
                ticketTab.serviceFeeIncluded = _uiState.value.serviceFeeApplied
                ticketTab.ticketName = _uiState.value.ticketName
                ticketTab.ticketNote = _uiState.value.note
                // In QSR mode the sold-by employee is stored in QsrTransactionState. The override
                // id is set only for a real employee and is null for CURRENT_EMPLOYEE or no
                // choice. Fresh UUIDs are assigned to the order and to each cart item's kitchen
                // display line.
                if (settingsApi.qsrMode) {
                    get<QsrTransactionState>().soldBy = soldByEmployee
                    ticketTab.soldByOverride = soldByEmployee?.takeIf { it != CURRENT_EMPLOYEE }?.id
                    ticketTab.ticketOrderId = UUID.randomUUID().toString()
                    ticketTab.isQsr = true
                    for (item in CartApi.getCartItems()) {
                        item.kitchenDisplayOrderLineItemId = UUID.randomUUID().toString()
                    }
                }
                selectedIdentifier?.let { ticketTab.identifierNabPk = it.nabPk }
                createTicketOrTab(ticketTab, creditCard)
            }
        }
    }

    /**
     * With a card, a payment is run: PREAUTH for the QSR business theme, SALE otherwise. Without a
     * card, the ticket is saved from the cart on the IO dispatcher with no payment.
     */
    private fun createTicketOrTab(tab: TicketTab, card: CreditCard?) {
        if (card != null) {
            val mode = if (settingsApi.appBusinessTheme == AppBusinessTheme.QSR) {
                TransactionMode.PREAUTH
            } else {
                TransactionMode.SALE
            }
            processPaymentHack(tab, card, mode)
            return
        }
        viewModelScope.launch(dispatchers.io) {
            createTicket(tab)
        }
    }

    /**
     * Replaces the card on an existing ticket. Keyed cards send the full PAN, formatted expiry,
     * street, zip and CVV, while read cards send swipe data from card.toSwipeData(). In QSR mode
     * the current cart amounts and items are also sent, and a missing service fee is sent as zero.
     */
    private suspend fun updateTicketCard(receipt: Receipt, card: CreditCard) {
        showProgressDialog()
        val paymentData = if (card.inputType == InputType.KEYED) {
            CardPaymentData(
                card.inputType,
                card.creditCardNetwork,
                card.lastFour,
                card.fullPan,
                tryExpirationDateFormat(card.expirationDate),
                card.billingStreet,
                card.zip,
                card.cvv,
            )
        } else {
            CardPaymentData(
                card.inputType,
                card.creditCardNetwork,
                card.lastFour,
                swipeData = card.toSwipeData(),
            )
        }

        val params: TicketRepository.UpdateCardParams = if (settingsApi.qsrMode) {
            TicketRepository.UpdateQsrTicketCardParams(
                receipt.id,
                paymentData,
                CartData(
                    CartApi.getTotal().toBigDecimal(),
                    CartApi.getSubtotal().toBigDecimal(),
                    CartApi.getTax().toBigDecimal(),
                    CartApi.getTip()?.toBigDecimal(),
                    CartApi.getTotal().toBigDecimal(),
                    CartApi.getCartLevelDiscountTotal().toBigDecimal(),
                    CartApi.getItemLevelDiscountTotal().toBigDecimal(),
                    CartApi.getServiceFee()?.toBigDecimal() ?: BigDecimal.ZERO,
                    CartApi.getCartItems(),
                    CartApi.getCartDiscounts(),
                    cdActivated = receipt.isCdActivated,
                ),
            )
        } else {
            TicketRepository.UpdateTicketCardParams(receipt.id, paymentData)
        }

        // The repository call runs on the IO dispatcher, and its Result is unwrapped below.
        val result = withContext(dispatchers.io) {
            ticketRepository.updateCard(params)
        }
        // If updateCard fails, the error is logged, an error alert replaces the progress dialog
        // and the function returns.
        val updateResult: UpdateCardResult = try {
            result.getOrThrow()
        } catch (e: Exception) {
            NABLog.e(logTag, "Error unwrapping UpdateCardResult", e)
            updateUiState {
                alert(this.copy(), R.string.ticket_update_error.stringRes(), R.string.error.stringRes())
            }
            return
        }

        // For chip or tap cards with a ticket-card result, the host codes go back to the reader
        // first, and the outcome waits behind a remove-card overlay until Continue is pressed. All
        // other cases are handled at once. Both paths replace the progress dialog with
        // DismissDialogContent.
        if (updateResult is UpdateTicketCardResult && card.isEmvOrContactless) {
            val transactionResponse = updateResult.transactionResponse
            readerInterface.sendOnlineProcessResult(
                null,
                transactionResponse.responseCodeEnum,
                transactionResponse.authCode,
                transactionResponse.emvData,
                transactionResponse.statusCode,
            )
            val content = OverlayDialogContent(
                config = OverlayDialogType.EMV_REMOVE_CARD,
                action1Text = R.string.continue_caps.stringRes(),
                action1 = {
                    updateUiState {
                        handleUpdateCardResult(
                            this.copy(dialogContent = DialogContent.DismissDialogContent),
                            updateResult,
                        )
                    }
                },
            )
            updateUiState { this.copy(overlayDialogContent = content) }
        } else {
            updateUiState {
                handleUpdateCardResult(this.copy(dialogContent = DialogContent.DismissDialogContent), updateResult)
            }
        }
    }

    /**
     * Approved ticket-card results, and any other UpdateCardResult type, end with the updated
     * snackbar and exit. A result that is not approved resets the card field to the ready prompt,
     * runs resetEmv and shows an alert: the decline text for Declined, else the status message if
     * it is not blank, else the generic update error.
     */
    private fun handleUpdateCardResult(
        state: CreateTicketTabUiState,
        result: UpdateCardResult,
    ): CreateTicketTabUiState {
        if (result is UpdateTicketCardResult) {
            val responseCode = result.transactionResponse.responseCodeEnum
            when (responseCode) {
                TransactionResponse.ResponseCode.Approved -> {
                    state.snackbarContent = SnackbarContent(R.string.ticket_updated.stringRes())
                    state.exit = true
                    return state
                }
                else -> {
                    updateInstructions(state, null, ReaderStatus.SWIPER_READY)
                    resetEmv(state)
                    val declined = responseCode == TransactionResponse.ResponseCode.Declined
                    val title = if (declined) R.string.declined.stringRes() else R.string.error.stringRes()
                    val statusMessage = result.transactionResponse.statusMessage
                    alert(
                        state,
                        when {
                            declined -> R.string.card_declined.stringRes()
                            statusMessage.isNotBlank() -> textOnly(statusMessage)
                            else -> R.string.ticket_update_error.stringRes()
                        },
                        title,
                    )
                    return state
                }
            }
        }
        state.snackbarContent = SnackbarContent(R.string.ticket_updated.stringRes())
        state.exit = true
        return state
    }

    /**
     * The manual-field setters only store the text; nothing is validated until submit.
     */
    fun onCardNumberChanged(value: String) {
        NABLog.d(logTag, "onCardNumberChanged()")
        manualCreditCardNumber = value
    }

    fun onCardExpirationDateChanged(value: String) {
        NABLog.d(logTag, "onCardExpirationDateChanged()")
        manualCreditCardExpiration = value
    }

    fun onCardSecurityCodeChanged(value: String) {
        NABLog.d(logTag, "onCardSecurityCodeChanged()")
        manualCreditCardCVV = value
    }

    fun onCardZipCodeChanged(value: String) {
        NABLog.d(logTag, "onCardZipCodeChanged($value)")
        manualCreditCardZipCode = value
    }

    /**
     * Null is accepted and clears the choice.
     */
    fun onTicketIdentifierSelected(selectedIdentifier: DbIdentifiers?) {
        NABLog.d(logTag, "onTicketIdentifierSelected($selectedIdentifier)")
        this.selectedIdentifier = selectedIdentifier
    }

    fun onNoteChanged(value: String) {
        if (_uiState.value.note == value) {
            return
        }

        NABLog.d(logTag, "onNoteChanged($value)")
        updateUiState {
            this.copy(note = value)
        }
    }

    /**
     * The *Processed and *Shown functions below are called once a one-shot state value has been
     * consumed, so that it is not shown again.
     */
    fun snackbarContentProcessed() {
        updateUiState { this.copy(snackbarContent = null) }
    }

    fun dialogContentProcessed() {
        updateUiState { this.copy(dialogContent = null) }
    }

    fun dismissOverlayDialog() {
        updateUiState {
            this.copy(overlayDialogContent = null)
        }
    }

    fun dismissProgressDialog() {
        updateUiState { dismissDialog(this.copy()) }
    }

    fun accountSetupErrorShown() {
        updateUiState {
            this.copy(showAccountSetupError = false)
        }
    }

    fun transactionLimitFragmentShown() {
        updateUiState {
            this.copy(showTransactionLimitFragment = false)
        }
    }

    fun emvApplicationSelectionShown() {
        updateUiState {
            this.copy(emvApplications = null)
        }
    }

    /**
     * Progress is shown by putting ProgressDialogContent into dialogContent, so any later alert or
     * DismissDialogContent replaces it.
     */
    fun showProgressDialog(@StringRes messageRes: Int = R.string.processing) {
        updateUiState {
            this.copy(dialogContent = DialogContent.ProgressDialogContent(messageRes.stringRes()))
        }
    }

    /**
     * Mutates the given state without publishing it, so it has to be called inside an
     * updateUiState block. The overlay's action closes it. In single-payment view mode that action
     * also shows a retry snackbar and the awaiting-payment overlay, whose own action stops the
     * second-screen reader.
     */
    fun showEmvErrorOverlayDialog(state: CreateTicketTabUiState) {
        state.overlayDialogContent = OverlayDialogContent(
            config = OverlayDialogType.EMV_ERROR,
            action1 = {
                dismissOverlayDialog()
                if (readerInterface.isSinglePaymentViewMode) {
                    updateUiState {
                        val updated = this.copy()
                        updated.snackbarContent = SnackbarContent(R.string.try_again_with_other_payment.stringRes())
                        updated.overlayDialogContent = OverlayDialogContent(
                            config = OverlayDialogType.AWAITING_CUSTOMER_PAYMENT,
                            action1 = {
                                readerInterface.stopSecondScreenReader()
                                dismissOverlayDialog()
                            },
                        )
                        updated
                    }
                }
            },
        )
    }

    /**
     * Amount string for the reader, in long or plain format depending on what readerUtil reports.
     * The total uses the per-checkout service fee setting, not ticketTab.
     */
    fun getTransactionAmountFromCart(): String {
        val cartTotal: Money = CartApi.getTotal(settingsApi.serviceFeeEnabledPerCheckout)
        val amount: String = if (readerUtil.isLongFormatAmountSupported) {
            cartTotal.toLongFormatString()!!
        } else {
            cartTotal.toPlainString()!!
        }
        return amount
    }

    /**
     * Loads the printers on the IO dispatcher, sorted by providedName, into availablePrinters.
     */
    fun loadAvailablePrinters() {
        viewModelScope.launch(dispatchers.io) {
            _uiState.update {
                it.copy(availablePrinters = printerApi.availablePrinters.sortedBy { printer -> printer.providedName })
            }
        }
    }

    override fun onItemSelected(item: Printer) = setPrinterSelected(item, true)

    override fun onItemDeselected(item: Printer) = setPrinterSelected(item, false)

    fun print() = postViewEffect(TicketPrinterListViewEffect.LaunchTicketDialogAndPrint)

    /**
     * The selection is changed on the Printer object itself; the list is then copied and
     * republished, so the state holds a new list instance.
     */
    private fun setPrinterSelected(printer: Printer, isSelected: Boolean) {
        printer.isSelected = isSelected
        val updatedList = replacePrinter(printer, _uiState.value.availablePrinters.toMutableList())
        _uiState.update { it.copy(availablePrinters = updatedList) }
    }

    /**
     * Each element equal to printer is replaced by printer, and the order and size stay the same.
     */
    private fun replacePrinter(printer: Printer, printers: MutableList<Printer>): List<Printer> {
        printers.replaceAll { if (it == printer) printer else it }
        return printers
    }

    /**
     * Selected printers in providedName order, read from the current state.
     */
    internal fun getSelectedPrinters() =
        uiState.value.availablePrinters.filter { it.isSelected }.sortedBy { it.providedName }

    /**
     * Chooses the next printing step. Without printing, the ticket is created directly. With
     * printing, a list holding only one built-in printer prints at once, and any other list opens
     * the printer chooser.
     */
    fun launchSelectPrinters() = when {
        uiState.value.printTicket -> when {
            uiState.value.availablePrinters.size == 1 && uiState.value.availablePrinters.first().isBuiltInPrinter ->
                postViewEffect(TicketPrinterListViewEffect.PrintUsingDefaultTicketPrinter)
            else -> postViewEffect(TicketPrinterListViewEffect.LaunchSelectTicketPrinter)
        }
        else -> postViewEffect(TicketPrinterListViewEffect.CreateTicketWithoutPrinting)
    }

    /**
     * No selection shows a warning. More than one selected printer goes through print(), which
     * opens the ticket dialog and prints, and exactly one uses the default ticket printer effect.
     */
    fun printClicked() = when {
        getSelectedPrinters().isEmpty() -> postViewEffect(
            DialogViewEffect(
                DialogContent.AlertDialogContent(
                    PresentationR.string.select_printers_warning.stringRes(),
                    PresentationR.string.create_ticket.stringRes(),
                ),
            ),
        )
        getSelectedPrinters().size > 1 -> print()
        else -> postViewEffect(TicketPrinterListViewEffect.PrintUsingDefaultTicketPrinter)
    }

    fun launchTicketDialog() = postViewEffect(TicketPrinterListViewEffect.BackToCreateTicket)

    /**
     * A list is loaded only for QSR merchants who may override sold-by and are not logged in as
     * merchant cashier. CURRENT_EMPLOYEE is put first and the logged-in user, matched by nabPk, is
     * removed, so updateSoldBy indexes into this filtered list.
     */
    private fun getSoldByList() {
        if (settingsApi.qsrMode && settingsApi.allowOverrideSoldBy && !loginApi.isMerchantCashier) {
            viewModelScope.launch(dispatchers.io) {
                val employees = userRepo.getEmployees().toMutableList()
                employees.add(0, CURRENT_EMPLOYEE)
                updateUiState { val state = this
                    state.copy(
                        employeesList = employees.filterNot { employee ->
                            val currentUser = loginApi.currentUser
                            currentUser != null && employee.id == currentUser.nabPk
                        },
                    )
                }
            }
        }
    }

    fun clearSoldBy() {
        soldByEmployee = null
        NABLog.d(logTag, "Cleared soldBy")
    }

    /**
     * An index outside the list sets null, the same as clearSoldBy.
     */
    fun updateSoldBy(index: Int) {
        soldByEmployee = _uiState.value.employeesList?.getOrNull(index)
        NABLog.d(logTag, "Updated soldBy: $soldByEmployee")
    }

    /**
     * Returns the full name of the employee with this id. It returns an empty string for a
     * negative id, a null or empty list, or no match: id 7 in a list without id 7 gives an empty
     * string.
     */
    @VisibleForTesting
    fun findEmployeeNameById(employeeId: Long, employees: List<Employee>?): String {
        NABLog.d(
            logTag,
            """
                PrintSoldByOverride -
                Sold by employee ID override: $employeeId
                All employee: $employees
            """.trimIndent(),
        )
        if (employeeId >= 0L && !employees.isNullOrEmpty()) {
            val name = employees.firstOrNull { it.id == employeeId }?.fullName ?: ""
            NABLog.d(logTag, "PrintSoldByOverride - override employee found: $name")
            return name
        }
        NABLog.d(logTag, "PrintSoldByOverride - not enough information to find the override employee")
        return ""
    }

    /**
     * Prints the station tickets first and only then applies showTicketCreated, both in one
     * coroutine on viewModelScope; the returned Job lets callers wait for both steps.
     */
    fun afterTicketOrTabCreated(
        ticketTab: TicketTab,
        receipt: Receipt,
        response: TransactionResponse?,
    ): Job {
        return viewModelScope.launch {
            printTicketAtStations(receipt, ticketTab)
            updateUiState { showTicketCreated(this.copy()) }
        }
    }

    // Sends the ticket items of each category to the QSR station printers assigned to it
    internal suspend fun printTicketAtStations(receipt: Receipt?, ticketTab: TicketTab) {
        // Runs on the IO dispatcher and does nothing outside QSR mode or without a receipt.
        withContext(dispatchers.io) {
            if (settingsApi.qsrMode && receipt != null) {
                val orderState = AppRunningModeScope.get(TransactionState::class.java)
                val receiptsByCategory = receipt.ticketReceiptsByCategory()
                for (printer in printerApi.availableQsrPrinters) {
                    // Built-in printers are matched by the device serial number and others by MAC
                    // address, against each category's printers list.
                    val printerAddress = if (printer.isBuiltInPrinter) {
                        deviceUtil.getDeviceSerialNumber()
                    } else {
                        printer.macAddress
                    }
                    val stationItems = ArrayList<ReceiptItem>()
                    for ((category, categoryReceipt) in receiptsByCategory) {
                        val printers = category.printers
                        if (printers != null && printers.contains(printerAddress)) {
                            stationItems.addAll(categoryReceipt.receiptItems)
                        }
                    }
                    // Printers with no matching items are skipped. Each other printer gets a new
                    // receipt with the original ticket descriptors and only its own items, printed
                    // with printerApi.numberCopies copies. Each station that prints sets
                    // snackbarContent, replacing the previous one.
                    if (stationItems.isNotEmpty()) {
                        val stationReceipt = Receipt()
                        stationReceipt.copyTicketDescriptors(receipt)
                        for (item in stationItems) {
                            stationReceipt.addReceiptItem(item)
                        }
                        val info = ReceiptOptionInfo(printerApi.numberCopies)
                        val content = if (
                            printer.sendItemsToPrintAtStation(
                                context,
                                stationReceipt,
                                info,
                                ticketTab,
                                orderState.orderType.getDisplayName(context),
                                orderState.orderName,
                            )
                        ) {
                            SnackbarContent(R.string.print_success.stringRes())
                        } else {
                            SnackbarContent(R.string.print_error.stringRes())
                        }
                        updateUiState { this.copy(snackbarContent = content) }
                    }
                }
            }
        }
    }

    internal fun showTicketCreated(state: CreateTicketTabUiState): CreateTicketTabUiState {
        // After an EMV ticket, exit waits for the card-removal alert, which also clears and
        // reinitializes the cart; otherwise the cart is cleared now, so the next ticket starts empty.
        if (_uiState.value.isEmv) {
            state.dialogContent = DialogContent.AlertDialogContent(
                R.string.ticket_created.stringRes(),
                R.string.emv_remove_card_dot.stringRes(),
                positiveButtonText = R.string.ok.stringRes(),
                positiveAction = { dialog ->
                    CartApi.destroyCart()
                    CartApi.init()
                    updateUiState { this.copy(exit = true) }
                    dialog.dismiss()
                },
            )
        } else {
            CartApi.destroyCart()
            CartApi.init()
            state.snackbarContent = SnackbarContent(R.string.ticket_created.stringRes())
            // Only without EMV is the progress dialog dismissed and exit set here; the EMV alert
            // above stays in dialogContent.
            dismissDialog(state)
            state.exit = true
        }
        return state
    }

    /**
     * Creates a ticket without payment; createTicketOrTab calls it on the IO dispatcher. The cart
     * is saved as the current receipt, and the cases are checked in order. A null receipt fails. A
     * total over the transaction limit yields a response carrying TRANSACTION_LIMIT_EXCEEDED.
     * Non-live mode uses the positional createReceipt call, and live mode builds a PaymentRequest
     * with no invoice and tips off.
     */
    @VisibleForTesting
    fun createTicket(ticketTab: TicketTab) {
        showProgressDialog()
        val receiptReceipt: Receipt? = saleService.saveCartToCurrentReceipt(
            null,
            ticketTab.serviceFeeIncluded,
        )
        val createTicketReceiptResponse: ReceiptResponse? = when {
            receiptReceipt == null -> null
            receiptReceipt.receiptTotal.isTransactionLimitExceeded() -> {
                ReceiptResponse().apply {
                    setException(NabException(NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED))
                }
            }
            !generalApi.isLiveMode -> {
                saleService.createReceipt(
                    null,
                    receiptReceipt,
                    "",
                    false,
                    "",
                    0,
                    0,
                    "",
                    false,
                    null,
                    false,
                    "",
                    ticketTab,
                    ticketTab.serviceFeeIncluded,
                )
            }
            else -> {
                val paymentRequest = PaymentRequest.Builder()
                    .receipt(receiptReceipt)
                    .invoiceName("")
                    .isInvoice(false)
                    .invoiceDueDate("")
                    .invoiceCustomerId(0)
                    .invoicePayanywhereCustomerId(0)
                    .invoiceNumber("")
                    .isRecurringInvoice(false)
                    .recurringInvoice(null)
                    .externalNotificationRequired(false)
                    .customerTransactionId("")
                    .ticketTab(ticketTab)
                    .orderName(transactionState.orderName)
                    .addServiceFee(ticketTab.serviceFeeIncluded)
                    .allowTip(false)
                    .build()
                saleService.createReceipt(null, paymentRequest)
            }
        }

        // A null response means the receipt could not be saved or created. The progress dialog is
        // replaced by the generic error and the failure is logged.
        if (createTicketReceiptResponse == null) {
            updateUiState { dismissDialog(this.copy()) }
            updateUiState { notifyErrorCreatingTicketOrTab(this.copy()) }
            NABLog.e(
                logTag,
                "Error creating ticket",
                IllegalArgumentException("Create ticket response is null"),
                true,
            )
        } else {
            val ticketReceipt = createTicketReceiptResponse.receipt
            val errorMessage = createTicketReceiptResponse.errorMessage
            val hasException = createTicketReceiptResponse.exception != null
            val isErrorMessageNotNullOrEmpty = errorMessage.isNotNullAndNotEmpty()
            // Success needs no exception, no error message and a receipt. Anything else attaches
            // the reader listener again and shows an error.
            val isReceiptError = (hasException or isErrorMessageNotNullOrEmpty)
            if (isReceiptError.not() && ticketReceipt != null) {
                afterTicketOrTabCreated(
                    ticketTab = ticketTab,
                    receipt = ticketReceipt,
                    response = null,
                )
            } else {
                readerInterface.setReaderListener(readerListener)
                val exception = createTicketReceiptResponse.exception
                // A transaction limit error opens the limit screen instead of an alert, and
                // transactionLimitFragmentShown resets the flag.
                if (exception?.reason == NabException.ExceptionReason.TRANSACTION_LIMIT_EXCEEDED) {
                    updateUiState { this.copy(showTransactionLimitFragment = true) }
                } else {
                    // A non-empty error message is shown as it is; any other error shows the
                    // generic message.
                    val stringRes: ContextString = when (isErrorMessageNotNullOrEmpty) {
                        true -> textOnly(errorMessage!!)
                        else -> R.string.ticket_create_error.stringRes()
                    }
                    updateUiState {
                        this.copy(
                            dialogContent = DialogContent.AlertDialogContent(stringRes, R.string.error.stringRes()),
                        )
                    }
                }
            }
        }
    }

    /**
     * alert and the helpers below mutate and return the state passed in, so they are applied to a
     * copy inside updateUiState.
     */
    fun alert(
        state: CreateTicketTabUiState,
        msg: ContextString,
        title: ContextString? = null,
    ): CreateTicketTabUiState {
        state.dialogContent = DialogContent.AlertDialogContent(msg, title)
        return state
    }

    private fun showValidationError(state: CreateTicketTabUiState, @StringRes messageRes: Int): CreateTicketTabUiState {
        state.dialogContent = DialogContent.AlertDialogContent(
            messageRes.stringRes(),
            R.string.validation.stringRes(),
        )
        return state
    }

    internal fun dismissDialog(state: CreateTicketTabUiState): CreateTicketTabUiState {
        state.dialogContent = DialogContent.DismissDialogContent
        return state
    }

    /**
     * Both notify helpers run resetEmv first, which may drop the stored card and restart the
     * reader.
     */
    fun notifyErrorCreatingTicketOrTab(state: CreateTicketTabUiState): CreateTicketTabUiState {
        resetEmv(state)
        state.dialogContent = DialogContent.AlertDialogContent(
            R.string.ticket_create_error.stringRes(),
            R.string.error.stringRes(),
        )
        return state
    }

    fun notifyUnsupportedInTestDrive(state: CreateTicketTabUiState): CreateTicketTabUiState {
        resetEmv(state)
        state.dialogContent = DialogContent.AlertDialogContent(
            R.string.test_drive_not_full_functions.stringRes(),
            R.string.error.stringRes(),
        )
        return state
    }

    /**
     * Always clears the EMV flag. The card is dropped and the reader restarted only when a card is
     * stored and the cart total is above zero.
     */
    fun resetEmv(state: CreateTicketTabUiState): CreateTicketTabUiState {
        state.isEmv = false
        if (card != null && CartApi.isTotalGreaterThenZero()) {
            card = null
            readerInterface.startReader()
        }
        return state
    }

    /**
     * Marks the state as EMV and allows chip processing again after applyDeclined or an EMV error
     * has turned it off.
     */
    fun setEmv(state: CreateTicketTabUiState): CreateTicketTabUiState {
        state.isEmv = true
        state.emvProcessingAllowed = true
        return state
    }

    /**
     * A card takes precedence over status. The field shows the network and last four, so network N
     * with last four 4242 gives "   N 4242", and creditCardPresent is set. Without a card, the
     * text depends on the status, on whether existingTicketReceipt is set and, when ready, on
     * whether the reader is EMV capable; other statuses change nothing.
     */
    fun updateInstructions(
        state: CreateTicketTabUiState,
        card: CreditCard?,
        status: ReaderStatus?,
    ): CreateTicketTabUiState {
        if (card != null) {
            val builder = StringBuilder()
            if (card.creditCardNetwork != null) {
                builder.append("   ${card.creditCardNetwork} ")
            }
            if (card.isLastFourExist) {
                builder.append(card.lastFour)
            }
            state.creditCardPresent = true
            state.cardFieldMessage = textOnly(builder.toString())
            return state
        }
        when (status) {
            ReaderStatus.SWIPER_CONNECTED -> {
                // While a card is present, the connecting text does not overwrite its details.
                if (!state.creditCardPresent) {
                    state.cardFieldMessage = R.string.initializing_reader.stringRes()
                }
                state.showEmvNote = false
            }
            ReaderStatus.SWIPER_DISCONNECTED -> {
                state.cardFieldMessage = if (existingTicketReceipt != null) {
                    R.string.connect_or_manual_update_tab.stringRes()
                } else {
                    R.string.connect_or_manual_to_tab.stringRes()
                }
                state.showEmvNote = false
            }
            ReaderStatus.SWIPER_READY -> {
                if (readerInterface.isEmvCapable()) {
                    state.cardFieldMessage = if (existingTicketReceipt != null) {
                        R.string.insert_update_tab.stringRes()
                    } else {
                        R.string.insert_start_tab.stringRes()
                    }
                    state.showEmvNote = true
                } else {
                    state.cardFieldMessage = if (existingTicketReceipt != null) {
                        R.string.swipe_or_manual_update_tab.stringRes()
                    } else {
                        R.string.swipe_or_manual_to_tab.stringRes()
                    }
                    state.showEmvNote = false
                }
            }
            else -> Unit
        }
        return state
    }

    /**
     * Starting state; initialize then builds the real one from it.
     */
    override fun initialState(): CreateTicketTabUiState = CreateTicketTabUiState()

    private fun logIllegalState(
        message: String,
        pauseExecution: Boolean = false,
        useTimberInstead: Boolean = false,
    ) {
        NABLog.e(IllegalStateException(message), useTimberInstead)
    }

    companion object {
        /**
         * Simple class name, used as the tag for every log line in this class.
         */
        private val logTag: String? = CreateTicketTabViewModel::class.simpleName
    }
}

/** Shows the chip-read error on the customer-facing second screen, as the EMV error overlay does on the merchant side. */
internal suspend fun ISecondScreenService.showEmvError(context: Context) =
    showDeclineView(context.getString(R.string.error), context.getString(R.string.emv_fail_retry), null, 1)
