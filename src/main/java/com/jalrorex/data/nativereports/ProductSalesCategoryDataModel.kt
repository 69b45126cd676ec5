/*
 * Carries one product category's sales figures and its transactions for Moshi mapping; all fields
 * default to null, and totalWithModifier maps to the JSON key total_with_modifier.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ProductSalesCategoryDataModel(
    val name: String? = null,
    val sold: Double? = null,
    val total: BigDecimal? = null,
    @Json(name = "total_with_modifier") val totalWithModifier: BigDecimal? = null,
    val transactions: List<ProductSalesTransactionDataModel>? = null,
)
