/*
 * Null-tolerant helpers that read a receipt's total, its pre-auth state and its first sale
 * transaction.
 */
package com.jalrorex.api.util

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.domain.common.Money

class ReceiptUtil {
    fun getTotalAmount(receipt: Receipt?): Money {
        val receiptTotal = if (receipt != null) {
            // A non-null receipt whose receiptTotal is null throws NullPointerException here; only
            // a null receipt yields a new Money().
            receipt.receiptTotal!!
        } else {
            Money()
        }
        return receiptTotal
    }

    fun isPreAuthReceipt(receipt: Receipt?): Boolean {
        return (receipt != null && receipt.preAuthTransaction != null
                && receipt.preAuthTransaction!!.isNotEmpty())
    }

    fun getTransaction(receipt: Receipt): ReceiptTransaction? {
        val transactions = receipt.allSaleTransactions
        // Returns null instead of throwing when there are no sale transactions.
        return if (transactions.isNotEmpty()) {
            transactions[0]
        } else null
    }
}
