/*
 * Holds the open transactions in memory and runs batch-close requests, reporting progress and
 * results through the base view model's UI state. Adding or clearing transactions only changes
 * updateTime, which tells observers to read openTransactionData again. Each close call runs its
 * use case on the IO dispatcher. It sets showProcessing to true before the call and to false
 * after, then stores the response in the state. The UI then calls the matching handle method,
 * which sets that response back to null so it is acted on once.
 */
package com.jalrorex.transaction

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.transaction.usecases.BatchCloseUseCase
import com.jalrorex.transaction.usecases.ClosedBatchesWithDetailsUseCase
import kotlinx.coroutines.launch

class OpenTransactionViewModel(
    private val batchCloseUseCase: BatchCloseUseCase,
    private val closedBatchesWithDetailsUseCase: ClosedBatchesWithDetailsUseCase,
    context: Context,
    dispatchers: CoroutineDispatchers
) : BaseViewModel<OpenTransactionDataViewModelState>(context, dispatchers) {

    /**
     * The list is kept outside the UI state, so the updateTime timestamp is the only signal that
     * it changed.
     */
    private val transactions = mutableListOf<OpenTransactionsListAdapter.OpenTransactionData>()

    fun addTransaction(transaction: OpenTransactionsListAdapter.OpenTransactionData) {
        transactions.add(transaction)
        updateUiState {
            copy(
                updateTime = System.currentTimeMillis()
            )
        }
    }

    fun clearTransactions() {
        transactions.clear()
        updateUiState {
            copy(
                updateTime = System.currentTimeMillis()
            )
        }
    }

    fun closeBatches(batchIds: Array<Long>) {
        // The work runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch(dispatchers.io) {
            updateUiState {
                copy(
                    showProcessing = true
                )
            }
            val params = BatchCloseUseCase.BatchCloseUseCaseParams(batchIds.toMutableList())
            val result = batchCloseUseCase.run(params)
            updateUiState {
                copy(
                    showProcessing = false,
                    batchCloseResponse = BatchCloseResponse(
                        result
                    )
                )
            }
        }
    }

    fun closeBatchesWithDetails(batchIds: Array<Long>) {
        viewModelScope.launch(dispatchers.io) {
            updateUiState {
                copy(
                    showProcessing = true
                )
            }
            val params =
                ClosedBatchesWithDetailsUseCase.ClosedBatchesWithDetailsUseCaseParams(
                    batchIds.toMutableList()
                )
            val result = closedBatchesWithDetailsUseCase.run(params)
            // The success flag comes from the result itself: an empty result gives
            // BatchCloseDetailsResponse(false, result).
            updateUiState {
                copy(
                    showProcessing = false,
                    batchCloseDetailsResponse = BatchCloseDetailsResponse(
                        result.isNotEmpty(),
                        result
                    )
                )
            }
        }
    }

    fun getCurrentState(): OpenTransactionDataViewModelState {
        // Returns the state value held by the base class at the moment of the call.
        return _uiState.value
    }

    /**
     * The getter returns the backing list itself behind a read-only type, so later adds and clears
     * show through a reference already obtained.
     */
    val openTransactionData: List<OpenTransactionsListAdapter.OpenTransactionData>
        get() = transactions

    /**
     * Sets the close response to null once the UI has handled it, so the result is not acted on
     * again.
     */
    fun handleCloseBatches() {
        updateUiState {
            copy(
                batchCloseResponse = null
            )
        }
    }

    fun handleCloseBatchesWithDetails() {
        updateUiState {
            copy(
                batchCloseDetailsResponse = null
            )
        }
    }

    /**
     * Setting showProcessing to null rather than false marks the processing change as consumed, so it is
     * not shown again.
     */
    fun handleShowProcessing() {
        updateUiState {
            copy(
                showProcessing = null
            )
        }
    }

    fun hasTips(): Boolean {
        return modifiedCount() > 0
    }

    /**
     * Counts transactions whose tip is not null; three transactions with one tipped give 1, so
     * hasTips returns true.
     */
    fun modifiedCount(): Int {
        return transactions.count { it.tip != null }
    }

    fun transactionCount(): Int {
        return transactions.size
    }

    override fun initialState(): OpenTransactionDataViewModelState {
        return OpenTransactionDataViewModelState()
    }
}
