/*
 * One top-selling item with its id, the same sales and comparison figures as a category, and a
 * thumbnail string. toString replaces the data class default.
 */
package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

data class ReportsTopSellerItem(
    val name: String,
    val saleItemId: Long,
    val sold: Double,
    val total: Money,
    val totalWithModifier: Money,
    val previousSold: Double,
    val comparisonPercentage: Money,
    val isComparing: Boolean,
    val itemThumbnail: String,
) {
    // The thumbnail itself is left out; only whether one is present is shown.
    override fun toString(): String =
        "ReportsTopSellerItem(name='$name', saleItemId=$saleItemId, sold=$sold, total=$total, " +
            "totalWithModifier=$totalWithModifier, previousSold=$previousSold, " +
            "comparisonPercentage=$comparisonPercentage, isComparing=$isComparing, " +
            "itemThumbnail=${itemThumbnail.isNotBlank()})"
}
