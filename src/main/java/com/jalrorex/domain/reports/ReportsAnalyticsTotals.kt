/*
 * Holds a single category's Money total and Int quantity, tagged with its type.
 */
package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

data class ReportsAnalyticsTotals(
    val total: Money,
    val quantity: Int,
    val type: ReportsVolumeTotalTypes,
)
