/*
 * Groups top-seller categories and items with overall totals. Both lists can be changed in place.
 */
package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

data class ReportsTopSellersDetails(
    val categories: MutableList<ReportsTopSellerCategory>,
    val items: MutableList<ReportsTopSellerItem>,
    val total: Money,
    val totalSold: Double,
)
