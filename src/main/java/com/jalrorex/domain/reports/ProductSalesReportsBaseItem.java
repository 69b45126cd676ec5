/*
 * Empty, extendable base class for product sales report items, with no members.
 */
package com.jalrorex.domain.reports;

public class ProductSalesReportsBaseItem {
}
