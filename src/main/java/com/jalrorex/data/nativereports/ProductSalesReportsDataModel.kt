/*
 * Flattens a decoded product-sales report into the ordered row list the domain layer shows. Each
 * category adds a header, one row per transaction and a subtotal. A fixed total section follows,
 * closed by a net-sales subtotal, and a columns row is then put in at index 1. Any absent number
 * becomes -1, or Money of -1, so every row is still built whatever the payload holds.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.data.R
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ProductSalesReportColumnsItem
import com.jalrorex.domain.reports.ProductSalesReportsBaseItem
import com.jalrorex.domain.reports.ProductSalesReportsItem
import com.jalrorex.domain.reports.ProductSalesReportsSectionHeaderItem
import com.jalrorex.domain.reports.ProductSalesReportsSectionSubTotalsItem
import com.jalrorex.domain.reports.ReportsProductSalesReports
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class ProductSalesReportsDataModel(
    val categorySales: ProductSalesCategorySalesDataModel? = null,
    val discounts: ProductSalesDiscountsDataModel? = null,
    val refunds: ProductSalesRefundsDataModel? = null,
    val voids: ProductSalesVoidsDataModel? = null,
    val unpaidAmount: BigDecimal? = null,
    val netSalesAmount: BigDecimal? = null
) {
    /**
     * Rows are appended in display order, so the place of each add call is the row's place on
     * screen.
     */
    fun toDomain(): ReportsProductSalesReports {
        val items = mutableListOf<ProductSalesReportsBaseItem>()
        // A null categorySales or categories list adds no category rows, and the list then starts
        // with the total section header.
        categorySales?.categories?.forEach { categoriesDataModel ->
            items.add(ProductSalesReportsSectionHeaderItem(categoriesDataModel.name))
            // Transactions keep payload order. A category with null transactions still gets its
            // header and subtotal.
            categoriesDataModel.transactions?.forEach { subCategoryDate ->
                items.add(subCategoryDate.toDomain())
            }
            // The category subtotal is taken from totalWithModifier, not from a plain total.
            items.add(
                ProductSalesReportsSectionSubTotalsItem(
                    subtotalLabelRes = R.string.native_reports_product_sales_reports_subtotal_label,
                    sold = categoriesDataModel.sold ?: -1.0,
                    total = Money(categoriesDataModel.totalWithModifier ?: BigDecimal(-1)),
                )
            )
        }

        // Total section
        items.add(
            ProductSalesReportsSectionHeaderItem(
                headerRes = R.string.native_reports_product_sales_reports_total_section_label
            )
        )
        // Category sales and discounts fill totalWithModifier with the same total value, so both
        // money columns match on these rows.
        items.add(
            ProductSalesReportsItem(
                nameRes = R.string.native_reports_product_sales_reports_category_sales_subtotal,
                avgPrice = Money(categorySales?.average ?: BigDecimal(-1)),
                sold = categorySales?.sold ?: -1.0,
                total = Money(categorySales?.total ?: BigDecimal(-1)),
                totalWithModifier = Money(categorySales?.total ?: BigDecimal(-1)),
            )
        )
        items.add(
            ProductSalesReportsItem(
                nameRes = R.string.native_reports_product_sales_reports_discounts_subtotal,
                avgPrice = Money(discounts?.average ?: BigDecimal(-1)),
                sold = discounts?.sold ?: -1.0,
                total = Money(discounts?.total ?: BigDecimal(-1)),
                totalWithModifier = Money(discounts?.total ?: BigDecimal(-1)),
            )
        )
        // Refunds and voids pass no avgPrice, which leaves it to the domain item's default.
        items.add(
            ProductSalesReportsItem(
                nameRes = R.string.native_reports_product_sales_reports_refunds,
                sold = refunds?.sold ?: -1.0,
                total = Money(refunds?.total ?: BigDecimal(-1)),
                totalWithModifier = Money(refunds?.total ?: BigDecimal(-1)),
            )
        )
        items.add(
            ProductSalesReportsItem(
                nameRes = R.string.native_reports_product_sales_reports_void,
                sold = voids?.sold ?: -1.0,
                total = Money(voids?.total ?: BigDecimal(-1)),
                totalWithModifier = Money(voids?.total ?: BigDecimal(-1)),
            )
        )
        // The payload has no unpaid count, so sold is fixed at 0.0.
        items.add(
            ProductSalesReportsItem(
                nameRes = R.string.native_reports_product_sales_reports_unpaid,
                sold = 0.0,
                total = Money(unpaidAmount ?: BigDecimal(-1)),
                totalWithModifier = Money(unpaidAmount ?: BigDecimal(-1)),
            )
        )
        items.add(
            ProductSalesReportsSectionSubTotalsItem(
                subtotalLabelRes = R.string.native_reports_product_sales_reports_net_sales,
                total = Money(netSalesAmount ?: BigDecimal(-1)),
            )
        )
        // Column headers
        if (items.isNotEmpty()) {
            // The total header is always added above, so items is never empty here. For one
            // category A with two transactions, [HeaderA, T1, T2, SubA, TotalHeader, ...] becomes
            // [HeaderA, Columns, T1, ...]. With no categories, the columns row lands right after
            // TotalHeader.
            items.add(1, ProductSalesReportColumnsItem()) // Insert after the first section header
        }
        return ReportsProductSalesReports(items)
    }

}
