/*
 * Holds a sold quantity and total amount, both defaulting to null.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ProductSalesRefundsDataModel(
    val sold: Double? = null,
    val total: BigDecimal? = null,
)
