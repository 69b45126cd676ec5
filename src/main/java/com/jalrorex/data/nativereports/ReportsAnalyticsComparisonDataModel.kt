/*
 * Maps the analytics comparison JSON, whose keys volumeData, previousVolumeData and
 * comparisonPercentage differ from the property names, into the domain comparison.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.reports.ReportsAnalyticsComparison
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportsAnalyticsComparisonDataModel(
    @Json(name = "volumeData") val currentData: ReportsAnalyticsDataModel? = null,
    @Json(name = "previousVolumeData") val previousData: ReportsAnalyticsDataModel? = null,
    @Json(name = "comparisonPercentage") val percentageSummary: ReportsAnalyticsComparisonPercentageSummaryDataModel? = null,
) {
    /**
     * Any absent part is replaced by converting a default-constructed data model of the same kind.
     */
    fun toDomain() = ReportsAnalyticsComparison(currentData?.toDomain() ?: ReportsAnalyticsDataModel().toDomain(), previousData?.toDomain() ?: ReportsAnalyticsDataModel().toDomain(), percentageSummary?.toDomain() ?: ReportsAnalyticsComparisonPercentageSummaryDataModel().toDomain())
}
