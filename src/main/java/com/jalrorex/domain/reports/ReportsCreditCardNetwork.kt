/*
 * Holds one card network's transaction count and money total, plus a color kept as a plain Int.
 */
package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

data class ReportsCreditCardNetwork(
    val quantity: Int,
    val total: Money,
    val color: Int
)
