package com.jalrorex.utils

import com.jalrorex.api.TransactionInfo
import com.jalrorex.domain.payments.CreditCardNetwork

/**
 * Wraps a transaction with a changeable index; each record falls into exactly one of the three
 * kinds.
 */
class BatchRecord(var index: Int, val trans: TransactionInfo) {

    // Any network other than EBT or gift card counts as a credit card.
    fun isCreditCard(): Boolean {
        return trans.saleNetwork != CreditCardNetwork.EBT && trans.saleNetwork != CreditCardNetwork.GIFT_CARD
    }

    fun isEbtCard(): Boolean {
        return trans.saleNetwork == CreditCardNetwork.EBT
    }

    fun isGiftCard(): Boolean {
        return trans.saleNetwork == CreditCardNetwork.GIFT_CARD
    }
}
