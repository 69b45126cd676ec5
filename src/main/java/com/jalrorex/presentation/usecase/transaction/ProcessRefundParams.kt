package com.jalrorex.presentation.usecase.transaction

import com.jalrorex.api.model.RefundRequest

/**
 * Parameters for processing a refund.
 *
 * @property refundRequest The dto request for the refund.
 */
data class ProcessRefundParams(
    val refundRequest: RefundRequest
)
