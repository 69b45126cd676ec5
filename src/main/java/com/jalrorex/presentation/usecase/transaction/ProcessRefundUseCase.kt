package com.jalrorex.presentation.usecase.transaction

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.domain.base.SuspendUseCase

/**
 * Use case for processing a refund.
 *
 */
class ProcessRefundUseCase(
    private val saleService: ISaleService
) : SuspendUseCase<ProcessRefundParams, TransactionResponse?> {

    /**
     * Executes the refund process.
     *
     * @param params The parameters for the refund operation.
     * @return The transaction response.
     */
    override suspend fun run(params: ProcessRefundParams): TransactionResponse? {
        // isAch is compared with true, so a null value falls through to the normal refund path
        // just like false.
        return if (params.refundRequest.isAch == true) {
            // ACH refund
            // Process the refund using the ACH sale service
            checkNotNull(saleService.processRefundAch(params.refundRequest)) { "No ACH refund response" }
        } else {
            // Process the refund using the normal sale service
            checkNotNull(saleService.processRefund(params.refundRequest)) { "No refund response" }
        }
    }
}
