/*
 * One category's top-seller figures: current and previous quantities sold, money totals, a
 * comparison percentage and a colour.
 */
package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

data class ReportsTopSellerCategory(
    val name: String,
    val sold: Double,
    val total: Money,
    val totalWithModifier: Money,
    val previousSold: Double,
    val comparisonPercentage: Money,
    val isComparing: Boolean,
    val color: Int,
)
