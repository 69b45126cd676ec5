/*
 * Immutable state for the volume reports screen: view mode, single or comparison analytics, chart
 * data, and separate loading and error flags for charts and details.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.domain.reports.ReportsAnalytics
import com.jalrorex.domain.reports.ReportsAnalyticsComparison
import com.jalrorex.domain.reports.ReportsVolumeCharts

/**
 * Every field has a default, so VolumeState() means SINGLE mode with no data, no errors, and
 * progress flags null rather than false.
 */
data class VolumeState(
    val viewMode: ViewMode = ViewMode.SINGLE,

    val reports: ReportsAnalytics? = null,

    val comparisonReports: ReportsAnalyticsComparison? = null,

    val reportVolumeCharts: ReportsVolumeCharts? = null,
    val showChartsProgressDialog: Boolean? = null,
    val showDetailsProgressDialog: Boolean? = null,

    val showChartError: Boolean = false,
    val showDetailsError: Boolean = false,
) {
}
