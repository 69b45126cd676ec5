/*
 * Wraps the refund request in ProcessRefundParams and runs the fragment's refund use case,
 * returning its possibly null TransactionResponse.
 */
package com.jalrorex.ui.transaction

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.RefundRequest
import com.jalrorex.presentation.usecase.transaction.ProcessRefundParams

internal class RefundProcessor(
    private val fragment: RefundFragment,
    private val request: RefundRequest,
) {

    suspend fun process(): TransactionResponse? {

        val processRefundUseCase = fragment.processRefundUseCase

        val params = ProcessRefundParams(request)

        // The call suspends until the use case completes.
        return processRefundUseCase.run(params)
    }
}
