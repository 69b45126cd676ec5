/*
 * Holds four BigDecimal tax parts that Moshi reads and writes through a generated adapter.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class TaxInfoDataModel(
    val state: BigDecimal,
    val city: BigDecimal,
    val county: BigDecimal,
    val custom: BigDecimal
)
