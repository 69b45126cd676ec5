/*
 * Runs a screen where a customer picks a preset tip, signs, and continues, and then sends the tip
 * and the signature together for the sale. Callers pass events to handleEvent, which queues them
 * on an unbounded channel, and the init block handles them one at a time in arrival order. Each
 * handler reads stateFlow's current InternalState, builds a modified copy, and writes it back
 * through updateState. That state reaches the UI as viewState LiveData, and navigation goes out as
 * a separate navigationEvent stream. ViewInitialized must come first, because it parses and stores
 * the sale data that the tip, amount and Continue steps read.
 */
package com.jalrorex.presentation.viewmodels.tipssign

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.model.SaleTransactionData
import com.jalrorex.api.model.SignRequest
import com.jalrorex.api.model.TipsRequest
import com.jalrorex.api.model.TipsSignRequest
import com.jalrorex.api.util.TipsUtil
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.NavEvent
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.usecases.sale.tipssign.ProcessTipsSignUseCase
import com.jalrorex.presentation.util.IntentGenerator
import com.jalrorex.presentation.util.SaleTransactionDataParser
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class TipsSignVM(
    private val tipsSignUseCase: ProcessTipsSignUseCase,
    private val tipsUtil: TipsUtil,
    private val transactionDataParser: SaleTransactionDataParser,
    private val intentGenerator: IntentGenerator,
    private val context: Context,
    dispatchers: CoroutineDispatchers
) : ViewModel() {

    /**
     * Holds the only mutable screen state, which is the view state plus the parsed sale data (null
     * until ViewInitialized). Every handler reads value and replaces it with a copy.
     */
    private val stateFlow = MutableStateFlow(InternalState(createInitialViewState()))

    /**
     * Logs each state that differs from the previous one and passes only its viewState to the UI,
     * collected on the main dispatcher.
     */
    private val viewStateData = stateFlow
        .buffer(5)
        .distinctUntilChanged()
        .onEach { NABLog.d(TAG, "state $it") }
        .map { it.viewState }
        .asLiveData(context = dispatchers.main)

    /**
     * Starts with InitNavEvent so that observers receive a value before any real navigation
     * happens.
     */
    private val navigationEventFlow = MutableStateFlow(SingleEvent<NavEvent>(NavEvent.InitNavEvent))
    private val navigationEventData = navigationEventFlow
        .buffer(5)
        .distinctUntilChanged()
        .onEach { NABLog.d(TAG, "navigationEvent $it") }
        .asLiveData(context = dispatchers.main)

    /**
     * Has unlimited capacity, so the trySend in handleEvent never fails for lack of room and no
     * click is dropped.
     */
    private val eventChannel = Channel<TipsSignEvent>(Channel.UNLIMITED)

    val navigationEvent: LiveData<SingleEvent<NavEvent>>
        get() = navigationEventData

    val viewState: LiveData<ViewState>
        get() = viewStateData

    init {
        // Handlers run one after another within this single collection. If a handler throws, catch
        // logs the error and the flow then completes, so no later events are handled.
        eventChannel
            .receiveAsFlow()
            .onEach { event ->
                NABLog.d(TAG, "event received $event")
                when (event) {
                    is TipsSignEvent.ViewInitialized -> handleViewInitialized(event)
                    is TipsSignEvent.TipsSelectedPreset1 -> selectTipPreset(1)
                    is TipsSignEvent.TipsSelectedPreset2 -> selectTipPreset(2)
                    is TipsSignEvent.TipsSelectedPreset3 -> selectTipPreset(3)
                    is TipsSignEvent.CustomTipsSelected -> handleCustomTipsSelected(event)
                    is TipsSignEvent.RemoveTipsClicked -> handleRemoveTipsClicked(event)
                    is TipsSignEvent.Signed -> handleSigned(event)
                    is TipsSignEvent.ClearSignClicked -> handleClearSignClicked(event)
                    is TipsSignEvent.ContinueClicked -> handleContinueClicked(event)
                }
            }
            .catch { NABLog.e(TAG, it) }
            .launchIn(viewModelScope)
    }

    /**
     * Is not a suspend function, so the UI can call it directly. The work happens later, in the
     * collector started in init.
     */
    fun handleEvent(event: TipsSignEvent) {
        eventChannel.trySend(event)
    }

    /**
     * Until ViewInitialized runs, tips and signature are hidden, no tip or signature is recorded,
     * Continue is disabled, and the amount shows a fixed zero-dollar text.
     */
    private fun createInitialViewState(): ViewState {
        return ViewState(
            tipsViewState = TipsViewState.Hidden,
            tipsSelectionState = TipsSelectionState.NoTips,
            signViewState = SignViewState.Hidden,
            signState = SignState.NoSign,
            amountViewState = AmountViewState.TotalAmountView("$0.00"),
            processingViewState = ProcessingViewState.Hide,
            dialogViewState = DialogViewState.Hide,
            continueViewState = ContinueViewState.Disabled
        )
    }

    private fun createSignViewState(data: SaleTransactionData): SignViewState {
        return SignViewState.Show()
    }

    /**
     * Asks tipsUtil for the tip label and the charge-plus-tip label of presets 1, 2 and 3. These
     * are the same indexes that the preset events pass to selectTipPreset.
     */
    private fun createTipsViewState(data: SaleTransactionData): TipsViewState {
        return TipsViewState.ShowTips(
            tipsPreset1 = tipsUtil.getTipAmountText(1),
            totalWithTipsPreset1 = tipsUtil.getTotalWithTipText(data.chargeAmount, 1),
            tipsPreset2 = tipsUtil.getTipAmountText(2),
            totalWithTipsPreset2 = tipsUtil.getTotalWithTipText(data.chargeAmount, 2),
            tipsPreset3 = tipsUtil.getTipAmountText(3),
            totalWithTipsPreset3 = tipsUtil.getTotalWithTipText(data.chargeAmount, 3)
        )
    }

    private fun createAmountViewState(data: SaleTransactionData): AmountViewState {
        return AmountViewState.TotalAmountView(data.chargeAmount.toPlainString())
    }

    /**
     * Fills in the tips, signature and amount views and stores the parsed data for later handlers.
     * The tip selection and signature state are left as they were.
     */
    private fun handleViewInitialized(event: TipsSignEvent.ViewInitialized) {
        val saleTransactionData = transactionDataParser.parse(event.bundle)

        updateState(stateFlow.value.copy(
            viewState = stateFlow.value.viewState.copy(
                tipsViewState = createTipsViewState(saleTransactionData),
                signViewState = createSignViewState(saleTransactionData),
                amountViewState = createAmountViewState(saleTransactionData)
            ),
            saleTransactionData = saleTransactionData
        ))
    }

    /**
     * Runs in its own coroutine so the suspending use case call does not hold up the event loop. A
     * Continue click that arrives while a run is still processing is ignored.
     */
    private fun handleContinueClicked(event: TipsSignEvent.ContinueClicked) {
        // This check runs before the coroutine starts. The processing flag is set only after all
        // three validations below have passed.
        if (stateFlow.value.viewState.processingViewState is ProcessingViewState.Show) return
        viewModelScope.launch {
            // Validate state
            if (stateFlow.value.viewState.tipsSelectionState !is TipsSelectionState.TipsSelected) {
                showErrorDialog(R.string.general_error)
                return@launch
            }

            val saleTransactionData = stateFlow.value.saleTransactionData ?: run {
                showErrorDialog(R.string.general_error)
                return@launch
            }

            val creditCardTransaction = saleTransactionData.asCreditPreauthTransaction ?: run {
                showErrorDialog(R.string.general_error)
                return@launch
            }

            // Show processing
            updateState(stateFlow.value.copy(
                viewState = stateFlow.value.viewState.copy(
                    processingViewState = ProcessingViewState.Show(R.string.processing)
                )
            ))

            // Process transaction
            val tipsSelected = stateFlow.value.viewState.tipsSelectionState as TipsSelectionState.TipsSelected
            // Both requests use the same transaction and receipt. The tip amount comes from the
            // current selection, and the signature bitmap comes from the click event.
            val tipsRequest = TipsRequest(
                transaction = creditCardTransaction,
                tipsAmount = tipsSelected.amount,
                receipt = saleTransactionData.receipt
            )
            val signRequest = SignRequest(
                transaction = creditCardTransaction,
                signBitmap = event.signBitmap,
                receipt = saleTransactionData.receipt
            )

            // Suspends until the use case returns. After that, processing is hidden whether the
            // result was success or failure.
            val success = tipsSignUseCase.run(TipsSignRequest(tipsRequest, signRequest))

            // Hide processing
            updateState(stateFlow.value.copy(
                viewState = stateFlow.value.viewState.copy(
                    processingViewState = ProcessingViewState.Hide
                )
            ))

            // On success, the stored sale data is copied with the chosen tip amount, falling back
            // to a default SaleTransactionData if none is stored. That copy is turned into an
            // intent for navigation.
            if (success) {
                // Update transaction data
                val updatedData = stateFlow.value.saleTransactionData?.copy(
                    tipsAmount = tipsSelected.amount
                ) ?: SaleTransactionData()

                navigateWithIntent(updatedData)
            } else {
                showErrorDialog(R.string.general_error)
            }
        }
    }

    private fun handleCustomTipsSelected(event: TipsSignEvent.CustomTipsSelected) {
    }

    /**
     * Returns the amount to the charge-only view, or to the zero placeholder when no data is
     * stored, and disables Continue. The signature state is kept.
     */
    private fun handleRemoveTipsClicked(event: TipsSignEvent.RemoveTipsClicked) {
        updateState(stateFlow.value.copy(
            viewState = stateFlow.value.viewState.copy(
                tipsSelectionState = TipsSelectionState.NoTips,
                amountViewState = stateFlow.value.saleTransactionData?.let { createAmountViewState(it) }
                    ?: createInitialViewState().amountViewState,
                continueViewState = ContinueViewState.Disabled
            )
        ))
    }

    /**
     * Resets the signature to NoSign and disables Continue, because Continue is enabled only when
     * there is a signature.
     */
    private fun handleClearSignClicked(event: TipsSignEvent.ClearSignClicked) {
        updateState(stateFlow.value.copy(
            viewState = stateFlow.value.viewState.copy(
                signViewState = SignViewState.Show(false, true),
                signState = SignState.NoSign,
                continueViewState = ContinueViewState.Disabled
            )
        ))
    }

    /**
     * Enables Continue only if a tip is already selected. selectTipPreset makes the matching check
     * on the signature, so Continue becomes enabled whichever of the two steps happens last.
     */
    private fun handleSigned(event: TipsSignEvent.Signed) {
        updateState(stateFlow.value.copy(
            viewState = stateFlow.value.viewState.copy(
                signViewState = SignViewState.Show(true, false),
                signState = SignState.Signed,
                continueViewState = if (stateFlow.value.viewState.tipsSelectionState is TipsSelectionState.TipsSelected) {
                    ContinueViewState.Enabled
                } else {
                    ContinueViewState.Disabled
                }
            )
        ))
    }

    /**
     * Uses a default Money when no sale data is stored. The preset index is kept in the selection
     * next to the computed tip amount.
     */
    private fun selectTipPreset(option: Int) {
        val chargeAmount = stateFlow.value.saleTransactionData?.chargeAmount ?: Money()
        val tipAmount = tipsUtil.getTipForGivenAmount(chargeAmount, option)

        // The amount view switches to showing the charge and the tip as separate dollar texts.
        // Continue is enabled only if the customer has already signed.
        updateState(stateFlow.value.copy(
            viewState = stateFlow.value.viewState.copy(
                tipsSelectionState = TipsSelectionState.TipsSelected(
                    tipsPresetIndex = option,
                    amount = tipAmount
                ),
                amountViewState = AmountViewState.TotalAndTipsAmountView(
                    chargeAmountText = chargeAmount.toDollarString(),
                    tipsAmountText = tipAmount.toDollarString()
                ),
                continueViewState = if (stateFlow.value.viewState.signState is SignState.Signed) {
                    ContinueViewState.Enabled
                } else {
                    ContinueViewState.Disabled
                }
            )
        ))
    }

    /**
     * Only dialogViewState changes here; the rest of the state stays as it is.
     */
    private fun showErrorDialog(@StringRes messageRes: Int) {
        updateState(stateFlow.value.copy(
            viewState = stateFlow.value.viewState.copy(
                dialogViewState = DialogViewState.Show(messageRes)
            )
        ))
    }

    /**
     * Each navigation is wrapped in a new SingleEvent and written as the flow's current value.
     */
    private fun postNavEvent(event: NavEvent) {
        navigationEventFlow.value = SingleEvent(event)
    }

    /**
     * Builds the intent for the next screen from the application context and the updated sale
     * data.
     */
    private fun navigateWithIntent(data: SaleTransactionData) {
        postNavEvent(NavEvent.ActivityNavEvent(intentGenerator.generateIntent(context, data)))
    }

    /**
     * All state writes go through here. Because stateFlow is a MutableStateFlow, a new state equal
     * to the current one is not emitted.
     */
    private fun updateState(newState: InternalState) {
        stateFlow.value = newState
    }

    companion object {
        /**
         * Log tag used by every log call in this class.
         */
        private val TAG = TipsSignVM::class.java.simpleName
    }
}
