package com.jalrorex.ui.transaction.details

import com.jalrorex.api.model.RefundRequest

/** Submits [request] through the sale service and reports its response. */
internal suspend fun processRefundAction(fragment: TransactionDetailsFragment, request: RefundRequest) {
    // The refund outcome is reported through the split payment cancel handler, the same one the
    // void path uses.
    val refundResponse = fragment.mSaleService.processRefund(request)
    fragment.handleOneSplitPaymentTransactionCancellationResponse(refundResponse)
}
