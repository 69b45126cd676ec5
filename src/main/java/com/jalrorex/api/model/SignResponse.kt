/*
 * Wraps the transaction response returned for a signature request.
 */
package com.jalrorex.api.model

import com.jalrorex.api.TransactionResponse

data class SignResponse(
    val transactionResponse: TransactionResponse,
)
