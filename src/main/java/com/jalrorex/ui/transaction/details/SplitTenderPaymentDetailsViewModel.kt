/*
 * Runs the split-tender detail screen's two background operations: voiding a payment and updating
 * a receipt transaction. Each public method first sets a LoadingSplitTender state with its own
 * message, then runs its use case on the io dispatcher and sets the outcome. The companion
 * extension functions ignore their receiver and build a new state each time, so every transition
 * replaces the previous state instead of deriving from it.
 */
package com.jalrorex.ui.transaction.details

import android.content.Context
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.ui.transaction.details.usecases.ProcessVoidUseCase
import com.jalrorex.ui.transaction.details.usecases.UpdateTransactionUseCase
import kotlinx.coroutines.launch

class SplitTenderPaymentDetailsViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val processVoidUseCase: ProcessVoidUseCase,
    private val updateTransactionUseCase: UpdateTransactionUseCase
) : BaseViewModel<SplitTenderPaymentDetailUiState>(context, dispatchers) {

    /**
     * Starts idle, with no void response.
     */
    override fun initialState() = SplitTenderPaymentData()

    fun processVoidTransaction(voidRequest: VoidRequest) {
        updateUiState { processingState() }
        // The state update after the use case is made from the io dispatcher, not from the main
        // thread.
        viewModelScope.launch(dispatchers.io) {
            val response = processVoidUseCase.run(ProcessVoidUseCase.ProcessVoidParams(voidRequest))
            // A null response counts as failure and gives ErrorSplitTender. A non-null response
            // becomes SplitTenderPaymentData carrying it.
            response?.let {
                updateUiState { successState(it) }
            } ?: updateUiState { errorState() }
        }
    }

    fun updateTransaction(transaction: ReceiptTransaction) {
        updateUiState { loadingState() }
        viewModelScope.launch(dispatchers.io) {
            // The update's result is not checked, so UpdateSplitTender follows whenever run
            // returns normally.
            updateTransactionUseCase.run(UpdateTransactionUseCase.UpdateReceiptParams(transaction))
            updateUiState { updatedState() }
        }
    }

    companion object {
        /**
         * The processing message is for voids and the loading message is for updates.
         */
        private fun SplitTenderPaymentDetailUiState.processingState() = LoadingSplitTender(R.string.processing)
        private fun SplitTenderPaymentDetailUiState.loadingState() = LoadingSplitTender(R.string.loading)
        private fun SplitTenderPaymentDetailUiState.successState(response: TransactionResponse) = SplitTenderPaymentData(response)
        private fun SplitTenderPaymentDetailUiState.errorState() = ErrorSplitTender

        private fun SplitTenderPaymentDetailUiState.updatedState() = UpdateSplitTender
    }
}
