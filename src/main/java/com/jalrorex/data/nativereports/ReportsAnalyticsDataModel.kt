/*
 * Holds the nine optional analytics figures read from JSON, eight per-category totals plus a grand
 * total, and converts them to the domain model. Each category is passed to the nullable totals
 * mapper with its matching type, so a missing category or total becomes zero rather than null.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ReportsAnalytics
import com.jalrorex.domain.reports.ReportsVolumeTotalTypes
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ReportsAnalyticsDataModel(
    val discounts: ReportsAnalyticsTotalsDataModel? = null,
    val grossSales: ReportsAnalyticsTotalsDataModel? = null,
    val netSales: ReportsAnalyticsTotalsDataModel? = null,
    val refunds: ReportsAnalyticsTotalsDataModel? = null,
    val taxes: ReportsAnalyticsTotalsDataModel? = null,
    val tips: ReportsAnalyticsTotalsDataModel? = null,
    val unpaid: ReportsAnalyticsTotalsDataModel? = null,
    val voids: ReportsAnalyticsTotalsDataModel? = null,
    val total: BigDecimal? = null
) {

    fun toDomain(): ReportsAnalytics {
        // Arguments are positional up to total, so their order must match the ReportsAnalytics
        // constructor. For example, a null refunds yields totals of Money(0), quantity 0 and type
        // REFUNDS.
        return ReportsAnalytics(
            discounts.toDomain(ReportsVolumeTotalTypes.DISCOUNT),
            grossSales.toDomain(ReportsVolumeTotalTypes.GROSS_SALES),
            netSales.toDomain(ReportsVolumeTotalTypes.NET_SALES),
            refunds.toDomain(ReportsVolumeTotalTypes.REFUNDS),
            taxes.toDomain(ReportsVolumeTotalTypes.TAXES),
            tips.toDomain(ReportsVolumeTotalTypes.TIPS),
            unpaid.toDomain(ReportsVolumeTotalTypes.UNPAID),
            voids.toDomain(ReportsVolumeTotalTypes.VOID),
            total = Money(total ?: BigDecimal.ZERO)
        )
    }
}
