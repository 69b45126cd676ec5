package com.jalrorex.ui.transaction.details

import com.jalrorex.api.model.VoidRequest
import com.jalrorex.paengine.tasks.payment.ProcessVoidTask

/** Submits [request] through the sale service and reports its response. */
internal suspend fun processVoidAction(fragment: TransactionDetailsFragment, request: VoidRequest) {
    // Goes through ProcessVoidTask instead of calling the sale service directly, unlike the refund
    // path.
    val voidResponse = ProcessVoidTask.processVoidRequest(
        fragment.mSaleService, request
    )
    fragment.handleOneSplitPaymentTransactionCancellationResponse(voidResponse)
}
