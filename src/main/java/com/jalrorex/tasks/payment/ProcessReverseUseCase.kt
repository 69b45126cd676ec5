/*
 * Reverses a receipt transaction by forwarding the transaction, note and duplicate-check flag to
 * the sale service.
 */
package com.jalrorex.tasks.payment

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.domain.base.SuspendUseCase

/**
 * Use case for processing a reversal
 */
class ProcessReverseUseCase(
    private val saleService: ISaleService
) : SuspendUseCase<ProcessReverseParams,TransactionResponse?>{
    override suspend fun run(params: ProcessReverseParams): TransactionResponse? {
        // The service's response is returned as is, so a null reply reaches the caller unchanged.
        return saleService.processReverse(
            params.transaction,
            params.note,
            params.ignoreDuplicateTrans
        )
    }
}
