/*
 * Holds an optional reversal count and monetary total, both null by default.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsReversalAmountDataModel (
    val sold: Int? = null,
    val total: BigDecimal? = null
)
