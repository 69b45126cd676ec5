/*
 * Pairs a success flag with transactions grouped as nested lists.
 */
package com.jalrorex.transaction

import com.jalrorex.api.TransactionInfo

data class BatchCloseDetailsResponse(
    val isSuccess: Boolean,
    val transactionList: List<List<TransactionInfo>>,
)
