/*
 * Holds a sold quantity, total and average amounts, and a category list, each defaulting to null.
 */
package com.jalrorex.data.nativereports

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ProductSalesCategorySalesDataModel(
    val sold: Double? = null,
    val total: BigDecimal? = null,
    val average: BigDecimal? = null,
    val categories: List<ProductSalesCategoryDataModel>? = null,
)
