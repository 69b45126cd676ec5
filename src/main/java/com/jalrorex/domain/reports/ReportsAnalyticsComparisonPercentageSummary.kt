/*
 * Holds one Float percentage for each analytics category; the fields follow ReportsAnalytics,
 * except that unpaid is named unpaidAmounts here.
 */
package com.jalrorex.domain.reports

data class ReportsAnalyticsComparisonPercentageSummary(
    val grossSales: Float,
    val discounts: Float,
    val refunds: Float,
    val voids: Float,
    val unpaidAmounts: Float,
    val netSales: Float,
    val tips: Float,
    val taxes: Float,
)
