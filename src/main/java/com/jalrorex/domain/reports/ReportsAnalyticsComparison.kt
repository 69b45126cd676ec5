/*
 * Pairs current and previous analytics with a summary of percentages between the two periods.
 */
package com.jalrorex.domain.reports

data class ReportsAnalyticsComparison(
    val currentData: ReportsAnalytics,
    val previousData: ReportsAnalytics,
    val percentageSummary: ReportsAnalyticsComparisonPercentageSummary,
)
