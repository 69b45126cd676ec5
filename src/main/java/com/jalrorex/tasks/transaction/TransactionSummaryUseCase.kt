/*
 * Loads transaction headers for five date ranges at once on the IO dispatcher and returns them as
 * one list. Each range runs in its own async child of one withContext scope, and results are read
 * only after all five finish.
 */
package com.jalrorex.tasks.transaction

import com.jalrorex.api.TransactionListWithHeader
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext

class TransactionSummaryUseCase(
    val transactionService: ITransactionService,
    val coroutineDispatchers: CoroutineDispatchers
): SuspendUseCase<TransactionSummaryUseCase.NoParams, List<TransactionListWithHeader>> {

    data object NoParams

    /**
     * getCompleted is an experimental coroutines API, so the opt-in is needed here.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override suspend fun run(params: NoParams): List<TransactionListWithHeader> {
        return withContext(coroutineDispatchers.io) {
            // Each async starts right away, so the five service calls overlap instead of running
            // one after another.
            val today = async { transactionService.getTransactionsHeadersByDateRange(TransactionListWithHeader.TransactionListRange.TODAY()) }
            val yesterday = async { transactionService.getTransactionsHeadersByDateRange(TransactionListWithHeader.TransactionListRange.YESTERDAY()) }
            val week = async { transactionService.getTransactionsHeadersByDateRange(TransactionListWithHeader.TransactionListRange.WEEKLY()) }
            val month = async { transactionService.getTransactionsHeadersByDateRange(TransactionListWithHeader.TransactionListRange.MONTHLY()) }
            val year = async { transactionService.getTransactionsHeadersByDateRange(TransactionListWithHeader.TransactionListRange.YEARLY()) }

            // getCompleted throws while a Deferred is still active, so all five must be joined
            // first; a failure in any call cancels the scope and withContext rethrows it.
            joinAll(today, yesterday, week, month, year)

            // The result order is fixed: today, yesterday, week, month, year, one entry per range;
            // a range the service returned no headers for is left out.
            listOfNotNull(
                today.getCompleted(),
                yesterday.getCompleted(),
                week.getCompleted(),
                month.getCompleted(),
                year.getCompleted())
        }
    }
}
