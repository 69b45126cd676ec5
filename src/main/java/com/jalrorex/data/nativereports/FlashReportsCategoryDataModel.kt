/*
 * Holds a category sales breakdown and flattens it into domain report rows: each category is
 * converted in order, then one subtotal row is built from this model's own sold and total.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.data.R
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsBaseItem
import com.jalrorex.domain.reports.FlashReportsItem
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsCategoryDataModel(
    val sold: Double? = null,
    val total: BigDecimal? = null,
    val categories: List<FlashReportsItemDataModel>? = null,
) {
    fun toDomain(): List<FlashReportsBaseItem> {
        val domain = mutableListOf<FlashReportsBaseItem>()
        categories?.let { category ->
            domain.addAll(category.map { it.toDomain() })
        }

        // This row is appended even when categories is null, which gives a one-row list. A missing
        // sold becomes -1.0, and a missing total becomes -1 for both total fields.
        domain.add(
            element = FlashReportsItem(
                "",
                nameResId = R.string.native_reports_product_sales_reports_subtotal_label,
                sold = sold ?: -1.0,
                total = Money(total ?: BigDecimal(-1)),
                totalWithModifier = Money(total ?: BigDecimal(-1)),
            )
        )

        return domain
    }
}
