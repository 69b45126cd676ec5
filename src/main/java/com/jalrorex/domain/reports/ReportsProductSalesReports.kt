/*
 * Holds the rows of a product sales report as one value.
 */
package com.jalrorex.domain.reports

data class ReportsProductSalesReports(
    val productSalesReportsItems: List<ProductSalesReportsBaseItem>,
)
