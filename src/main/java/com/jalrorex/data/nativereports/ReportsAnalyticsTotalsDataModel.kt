/*
 * JSON shape for one analytics category: a nullable amount and count.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ReportsAnalyticsTotalsDataModel(
    val total: BigDecimal?,
    val quantity: Int?
)
