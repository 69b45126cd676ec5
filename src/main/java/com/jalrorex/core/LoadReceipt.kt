/*
 * Fetches a transaction's receipt details by id, initialising the lazily held service on first
 * access.
 */
package com.jalrorex.core

import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.Receipt

suspend fun BaseActivity.loadReceipt(transactionId: Long, transactionService: Lazy<ITransactionService>): Receipt? {
    return transactionService.value.getTransactionDetails(transactionId)
}
