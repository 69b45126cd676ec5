/*
 * Picks the total of a sale from either its credit pre-authorization or its receipt.
 */
package com.jalrorex.api.util

import com.jalrorex.api.model.SaleTransactionData
import com.jalrorex.domain.common.Money

class SaleTransactionUtil {

    /**
     * Returns the total amount of this [SaleTransactionData].
     */
    fun getTotalAmount(saleTransactionData: SaleTransactionData): Money {
        val receipt = saleTransactionData.receipt
        val isPreAuth = receipt?.preAuthTransaction?.isNullOrEmpty() == false
        // The pre-auth total is used only when a transaction exists; otherwise the receipt total,
        // or an empty Money when there is no receipt. A null total throws.
        return if ((isPreAuth || saleTransactionData.isSplitTender || saleTransactionData.isPartialAuth)
            && saleTransactionData.transaction != null
        ) {
            saleTransactionData.asCreditPreauthTransaction.totalAmount!!
        } else {
            if (receipt != null) receipt.receiptTotal!! else Money()
        }
    }
}
