package com.jalrorex.data.nativereports

import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.jalrorex.domain.reports.ReportsVolumeChartsEntry
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportsVolumeChartsDataModel(
    val volumeChartData: List<ReportsVolumeChartsEntryDataModel>? = null,
    val isComparisonMode: Boolean? = false,
    val previousVolumeChartData: List<ReportsVolumeChartsEntryDataModel>? = null
) {
    /**
     * isComparisonMode comes from the isAcaiDefaultMode argument, not from the parsed
     * isComparisonMode field, which is ignored here. A missing list becomes empty.
     */
    fun toDomain(isAcaiDefaultMode: Boolean): ReportsVolumeCharts =
        ReportsVolumeCharts(
            volumeChartData = this.volumeChartData.toDomain(),
            isComparisonMode = isAcaiDefaultMode,
            previousVolumeChartData = this.previousVolumeChartData.toDomain(),
        )
}

/** Wraps the list alone; the comparison flag and the previous period keep their defaults. */
fun List<ReportsVolumeChartsEntryDataModel>?.mapToDataModel(): ReportsVolumeChartsDataModel =
    ReportsVolumeChartsDataModel(volumeChartData = this)

/**
 * Maps each entry to its domain form, keeping the order; a null or empty list gives an empty list
 * and never null.
 */
fun List<ReportsVolumeChartsEntryDataModel>?.toDomain(): List<ReportsVolumeChartsEntry> =
    this?.map { it.toDomain() }.orEmpty()
