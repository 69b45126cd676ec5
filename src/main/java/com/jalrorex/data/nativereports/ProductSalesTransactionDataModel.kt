/*
 * Holds one product's sales row as read from JSON, with every field optional, and turns it into
 * the domain report item.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ProductSalesReportsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ProductSalesTransactionDataModel(
    val name: String? = null,
    val sold: Double? = null,
    val total: BigDecimal? = null,
    @Json(name = "total_with_modifier") val totalWithModifier: BigDecimal? = null,
    val average: BigDecimal? = null,
) {
    /**
     * Missing values become sentinels: name "N/A", sold -1.0 and both totals Money of -1, while
     * avgPrice alone stays null when average is absent.
     */
    fun toDomain() =
        ProductSalesReportsItem(
            name = name ?: "N/A",
            avgPrice = average?.let(::Money),
            sold = sold ?: -1.0,
            total = Money(total ?: BigDecimal(-1)),
            totalWithModifier = Money(totalWithModifier ?: BigDecimal(-1)),
        )
}
