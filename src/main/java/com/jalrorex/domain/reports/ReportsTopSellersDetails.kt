package com.jalrorex.domain.reports

import com.jalrorex.domain.common.Money

/**
 * Category and item rows plus overall total and quantity sold.
 */
data class ReportsTopSellersDetails(
    val categories: List<ReportsTopSellerCategory>,
    val items: List<ReportsTopSellerItem>,
    val total: Money,
    val totalSold: Double,
)
