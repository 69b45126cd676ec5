/*
 * Pairs current volume chart entries with previous-period entries for comparison mode.
 */
package com.jalrorex.domain.reports

data class ReportsVolumeCharts(
    val volumeChartData: List<ReportsVolumeChartsEntry>,
    val isComparisonMode: Boolean,
    val previousVolumeChartData: List<ReportsVolumeChartsEntry>
)
