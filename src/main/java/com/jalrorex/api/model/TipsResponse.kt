/*
 * Wraps the transaction response returned for a tips request.
 */
package com.jalrorex.api.model

import com.jalrorex.api.TransactionResponse

data class TipsResponse(
    val transactionResponse: TransactionResponse,
)
