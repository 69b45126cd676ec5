/*
 * Holds an optional Double sold and BigDecimal total, each defaulting to null.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsTipsDataModel(
    val sold: Double? = null,
    val total: BigDecimal? = null,
)
