/*
 * Holds the eight percentage figures of a reports comparison as optional BigDecimal values read
 * from JSON, and turns them into the domain summary.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.reports.ReportsAnalyticsComparisonPercentageSummary
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(
        generateAdapter = true
)
data class ReportsAnalyticsComparisonPercentageSummaryDataModel(
    val grossSales: BigDecimal? = null,
    val discounts: BigDecimal? = null,
    val refunds: BigDecimal? = null,
    val voids: BigDecimal? = null,
    val unpaidAmounts: BigDecimal? = null,
    val netSales: BigDecimal? = null,
    val tips: BigDecimal? = null,
    val taxes: BigDecimal? = null
){
    /**
     * Values are passed by position, so this order must match the domain constructor. Each missing
     * value becomes 0f, and toFloat drops any precision beyond what a float holds.
     */
    fun toDomain(): ReportsAnalyticsComparisonPercentageSummary = ReportsAnalyticsComparisonPercentageSummary(
        grossSales?.toFloat() ?: 0.0f,
        discounts?.toFloat() ?: 0.0f,
        refunds?.toFloat() ?: 0.0f,
        voids?.toFloat() ?: 0.0f,
        unpaidAmounts?.toFloat() ?: 0.0f,
        netSales?.toFloat() ?: 0.0f,
        tips?.toFloat() ?: 0.0f,
        taxes?.toFloat() ?: 0.0f
    )
}
