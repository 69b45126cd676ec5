package com.jalrorex.api

import com.jalrorex.api.model.CreditCardRefundTransaction
import com.jalrorex.api.model.CreditCardRefundVoidTransaction
import com.jalrorex.api.model.CreditCardSaleTransaction
import com.jalrorex.api.model.CreditCardSaleVoidTransaction
import com.jalrorex.api.model.DbVoidTransaction
import com.jalrorex.api.model.PreauthTransaction
import com.jalrorex.api.model.PreauthVoidTransaction

/**
 * Builds the void row of a stored transaction, tied to the transaction it voids. Card sales, card
 * refunds and pre-authorizations can be voided this way; any other transaction, or none, gives
 * null.
 */
object VoidFactory {
    /**
     * The branches are tried in order and the first match wins, so a type that is a subtype of two
     * listed ones gets the earlier void. Null falls to else and gives null.
     */
    @JvmStatic
    fun createVoidTransaction(transaction: Any?): DbVoidTransaction? = when (transaction) {
        is CreditCardSaleTransaction -> CreditCardSaleVoidTransaction(transaction)
        is CreditCardRefundTransaction -> CreditCardRefundVoidTransaction(transaction)
        is PreauthTransaction -> PreauthVoidTransaction(transaction)
        else -> null
    }
}
