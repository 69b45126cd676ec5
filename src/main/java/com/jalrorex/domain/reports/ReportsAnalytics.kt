/*
 * Holds one set of report analytics, with one totals record for each category (discounts, gross
 * sales, net sales, refunds, taxes, tips, unpaid and voids) plus a separate overall Money total.
 */
package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

data class ReportsAnalytics(
    val discounts: ReportsAnalyticsTotals,
    val grossSales: ReportsAnalyticsTotals,
    val netSales: ReportsAnalyticsTotals,
    val refunds: ReportsAnalyticsTotals,
    val taxes: ReportsAnalyticsTotals,
    val tips: ReportsAnalyticsTotals,
    val unpaid: ReportsAnalyticsTotals,
    val voids: ReportsAnalyticsTotals,
    val total: Money,
)
