/*
 * Maps a possibly null totals model to domain totals tagged with the given type, using zero for a
 * missing amount and defaultQuantity for a missing count.
 */
@file:JvmName("ReportsAnalyticsDataModelKt")

package com.jalrorex.data.nativereports

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ReportsAnalyticsTotals
import com.jalrorex.domain.reports.ReportsVolumeTotalTypes
import java.math.BigDecimal

private const val defaultQuantity = 0

internal fun ReportsAnalyticsTotalsDataModel?.toDomain(type: ReportsVolumeTotalTypes): ReportsAnalyticsTotals {
    return ReportsAnalyticsTotals(
        total = Money(this?.total ?: BigDecimal.ZERO),
        quantity = this?.quantity?.toInt() ?: defaultQuantity,
        type = type
    )
}
