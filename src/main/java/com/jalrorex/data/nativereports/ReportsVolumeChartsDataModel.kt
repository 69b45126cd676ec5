package com.jalrorex.data.nativereports

import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportsVolumeChartsDataModel(
    val volumeChartData: List<ReportsVolumeChartsEntryDataModel>? = null,
    val isComparisonMode: Boolean? = false,
    val previousVolumeChartData: List<ReportsVolumeChartsEntryDataModel>? = null
) {
    /**
     * isComparisonModeOn comes from the isAcaiDefaultMode argument, not from the parsed
     * isComparisonMode field, which is ignored here.
     */
    fun toDomain(isAcaiDefaultMode: Boolean): ReportsVolumeCharts =
        ReportsVolumeCharts(
            volumeChartData = this.volumeChartData.toDomain(),
            isComparisonModeOn = isAcaiDefaultMode,
            previousVolumeChartData = this.previousVolumeChartData.toDomain(),
        )
}
