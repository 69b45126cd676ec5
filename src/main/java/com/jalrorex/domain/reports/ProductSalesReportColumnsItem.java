/*
 * Final subtype of the product sales report item that adds no members.
 */
package com.jalrorex.domain.reports;

public final class ProductSalesReportColumnsItem extends ProductSalesReportsBaseItem {
}
