/*
 * Maps a TransactionType to a new DbTransaction for a sale. Only CASH, CC_SALE and PREAUTH are
 * accepted, and any other type throws IllegalArgumentException.
 */
package com.jalrorex.api

import com.jalrorex.api.model.CashSaleTransaction
import com.jalrorex.api.model.CreditCardSaleTransaction
import com.jalrorex.api.model.DbTransaction
import com.jalrorex.api.model.PreauthTransaction
import com.jalrorex.domain.payments.TransactionType

import kotlin.jvm.JvmStatic

object SaleFactory {

    /**
     * Create a new instance of a [DbTransaction] of the requested type.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun createSaleTransaction(transType: TransactionType): DbTransaction {
        // Each call builds a new instance, so no state is shared between callers; for example,
        // PREAUTH yields a fresh PreauthTransaction.
        return when (transType) {
            TransactionType.CASH -> CashSaleTransaction()
            TransactionType.CC_SALE -> CreditCardSaleTransaction()
            TransactionType.PREAUTH -> PreauthTransaction()
            else -> throw IllegalArgumentException("Invalid transaction type.  Must be a sale type")
        }
    }
}
