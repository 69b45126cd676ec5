/*
 * Turns the discounts part of a flash report into a flat list of domain rows. The list holds a
 * discounts header, then one row per discount type, then a subtotal row, in that order.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.data.R
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsBaseItem
import com.jalrorex.domain.reports.FlashReportsItem
import com.jalrorex.domain.reports.FlashReportsItemHeader
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class FlashReportsDiscountsDataModel(
    val sold: Double? = null,
    val total: BigDecimal? = null,
    val discountsTypes: List<FlashReportsItemDataModel>? = null
) {
    fun toDomain(): List<FlashReportsBaseItem> {
        val items: MutableList<FlashReportsBaseItem> = mutableListOf()
        items.add(FlashReportsItemHeader(titleLabel = R.string.native_reports_flash_reports_title_discounts))
        // A null discountsTypes adds no rows, so the list then holds only the header and the
        // subtotal.
        items.addAll(discountsTypes?.map { it.toDomain() } ?: emptyList())
        // The subtotal's name is empty, so its label comes from nameResId. A missing sold or total
        // becomes -1.
        items.add(
            FlashReportsItem(
                name = "",
                nameResId = R.string.native_reports_product_sales_reports_subtotal_label,
                sold = sold ?: -1.0,
                total = Money(total ?: BigDecimal(-1)),
                totalWithModifier = Money(total ?: BigDecimal(-1))
            )
        )
        return items
    }
}
