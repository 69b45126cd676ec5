/*
 * Holds a sold quantity with total and average amounts, each defaulting to null.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ProductSalesDiscountsDataModel(
    val sold: Double? = null,
    val total: BigDecimal? = null,
    val average: BigDecimal? = null,
)
