/*
 * Holds one payment method's gross and net sales, transaction count, void and refund totals, and
 * an Int color.
 */
package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

data class ReportsPaymentMethod(
    val grossSale: Money,
    val netSales: Money,
    val quantity: Int,
    val voidTotal: Money,
    val refundTotal: Money,
    val color: Int
)
