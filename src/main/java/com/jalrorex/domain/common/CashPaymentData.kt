/*
 * Pairs the amount due with the cash amount tendered.
 */
package com.jalrorex.domain.common

import java.math.BigDecimal

data class CashPaymentData(
    val dueAmount: BigDecimal,
    val tenderedAmount: BigDecimal,
)
