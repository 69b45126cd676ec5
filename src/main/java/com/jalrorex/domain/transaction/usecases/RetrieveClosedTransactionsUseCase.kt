/*
 * Fetches closed transactions from the repository, passing on whether manual batch close is
 * enabled, and returns them unchanged as a list of lists.
 */
package com.jalrorex.domain.transaction.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.TransactionInfoData
import com.jalrorex.domain.transaction.TransactionRepository

class RetrieveClosedTransactionsUseCase(
    private val repo: TransactionRepository
) : SuspendUseCase<RetrieveClosedTransactionsUseCase.RetrieveCloseTransactionsParams,
        List<List<TransactionInfoData>>> {

    data class RetrieveCloseTransactionsParams(val isManualBatchCloseEnabled: Boolean)

    /**
     * There is no error handling here, so whatever the repository throws reaches the caller
     * directly.
     */
    override suspend fun run(params: RetrieveCloseTransactionsParams) =
        repo.retrieveClosedTransactions(params.isManualBatchCloseEnabled)
}
