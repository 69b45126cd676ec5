/*
 * Holds a product's voided sales count and total, both optional.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ProductSalesVoidsDataModel(
    val sold: Double? = null,
    val total: BigDecimal? = null,
)
