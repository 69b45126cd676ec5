/*
 * Holds one set of cart totals, each kept both with and without the service fee. Every amount
 * defaults to Money(0) except the tip, which stays null until set.
 */
package com.jalrorex.api.model

import com.jalrorex.domain.common.Money

data class CalculatedAmounts(
    val nonTaxableAmount: Money = Money(0),
    val nonTaxableAmountWoServiceFee: Money = Money(0),
    val serviceFeeAmount: Money = Money(0),
    val subTotal: Money = Money(0),
    val subTotalWoServiceFee: Money = Money(0),
    val tax: Money = Money(0),
    val tip: Money? = null,
    val taxWoServiceFee: Money = Money(0),
    val total: Money = Money(0),
    val totalWoServiceFee: Money=Money(0)
) {

    /**
     * The tip is added on each read, not stored.
     */
    val totalWithTip: Money
        get() = Money.add(total, tip)

    val totalWoServiceFeeWithTip: Money
        get() = Money.add(totalWoServiceFee, tip)
}
