package com.jalrorex.presentation.util

import com.jalrorex.domain.common.Money

/** Amounts the sale screens check a transaction against. */
object TransactionConstants {

    /** A single transaction must stay below this amount (see [Money.isTransactionLimitExceeded]). */
    @JvmField
    val TRANSACTION_AMOUNT_LIMIT: Money = Money.TRANSACTION_AMOUNT_LIMIT
}
