/*
 * Fetches nested transaction lists for the given batch IDs from the repository and returns them
 * unchanged. A null result or any exception yields an empty list instead. Exceptions are logged
 * rather than propagated, so callers cannot tell a failure from having no data.
 */
package com.jalrorex.transaction.usecases

import com.jalrorex.api.TransactionInfo
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.repositories.IBatchesRepository

/*
* Fetches the transaction details of the given closed batches.
* */

class ClosedBatchesWithDetailsUseCase(
    private val batchRepo: IBatchesRepository,
) : SuspendUseCase<ClosedBatchesWithDetailsUseCase.ClosedBatchesWithDetailsUseCaseParams, List<List<TransactionInfo>>> {

    companion object {
        private val logTag = ClosedBatchesWithDetailsUseCase::class.java.simpleName
    }

    data class ClosedBatchesWithDetailsUseCaseParams(val batchIds: MutableList<Long>)

    override suspend fun run(params: ClosedBatchesWithDetailsUseCaseParams): List<List<TransactionInfo>> {
        /**
         * Starts empty so that both the null and failure paths fall through to the empty return.
         */
        var closedTxnList: List<List<TransactionInfo>> = emptyList()
        NABLog.d(logTag, "Calling Batch close details with params: $params")
        try {
            batchRepo.getClosedBatchesWithDetails(params.batchIds.toTypedArray())?.let {
                closedTxnList = it
            }
            NABLog.d(logTag, "Batch close details Response from BE: $params")
        } catch (e: Exception) {
            NABLog.e(logTag, e)
        }

        return closedTxnList
    }
}
