/*
 * Adapts the transaction service to the batches repository contract, turning a null service result
 * into the text "Unknown error" for batch close, or into an empty list for batch details.
 */
package com.jalrorex.repositories

import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.interfaces.ITransactionService

data class BatchesRepository(private val transactionService: ITransactionService) : IBatchesRepository {

    override fun getBatchClose(batchIds: Array<Long>): String {
        return transactionService.getBatchClose(batchIds) ?: "Unknown error"
    }

    override fun getClosedBatchesWithDetails(batchIds: Array<Long>): List<List<TransactionInfo>> {
        return transactionService.getClosedBatchesWithDetails(batchIds) ?: emptyList()
    }
}
