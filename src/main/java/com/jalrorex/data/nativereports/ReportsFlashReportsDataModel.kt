package com.jalrorex.data.nativereports

import com.jalrorex.data.R
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsItem
import com.jalrorex.domain.reports.FlashReportsItemHeader
import com.jalrorex.domain.reports.ReportsFlashReports
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Every field defaults to null, so JSON that lacks any key still parses.
 */
@JsonClass(generateAdapter = true)
data class ReportsFlashReportsDataModel(
    val categorySales: FlashReportsCategoryDataModel? = null,
    val discounts: FlashReportsDiscountsDataModel? = null,
    val paymentMethods: FlashReportsPaymentTypesDataModel? = null,
    val refunds: FlashReportsRefundsDataModel? = null,
    val voids: FlashReportsVoidsDataModel? = null,
    val reversalsAmount: FlashReportsReversalAmountDataModel? = null,
    val tips: FlashReportsTipsDataModel? = null,
    val unpaidAmount: BigDecimal? = null,
    val netSalesAmount: BigDecimal? = null,
    val tax: BigDecimal? = null,
    val totalCollectedAmount: BigDecimal? = null,
) {
    /**
     * Builds the flash report as one flat list: a header, then category, discount, refund, void
     * and unpaid rows, summary rows, payment methods, and a closing total row. A missing total
     * collected amount shows as zero in both of its rows.
     */
    fun toDomain() = ReportsFlashReports(
        buildList {
            // The header row holds string resource ids, not text: the category title, a subtitle
            // label, and the quantity and sold column labels.
            add(
                FlashReportsItemHeader(
                    R.string.native_reports_flash_reports_title_category,
                    R.string.native_reports_flash_reports_subtitle_label,
                    R.string.native_reports_flash_reports_quantity_label,
                    R.string.native_reports_flash_reports_sold_label,
                )
            )
            // A null section adds no rows, while the header and the closing total row are still
            // added.
            addAll(categorySales?.toDomain() ?: listOf())
            addAll(discounts?.toDomain() ?: listOf())
            addAll(
                buildRefundsVoidsUnpaidItems(
                    refundsDataModel = refunds,
                    voidsDataModel = voids,
                    unpaidAmount = unpaidAmount
                )
            )
            addAll(
                buildSummaryItems(
                    netSalesAmount = netSalesAmount,
                    tipsDataModel = tips,
                    taxAmount = tax,
                    collectedAmount = totalCollectedAmount ?: BigDecimal.ZERO
                )
            )
            addAll(paymentMethods.toDomain())
            // The closing row has an empty name and is labelled through nameResId. total and
            // totalWithModifier both carry the collected amount, so 125.50 collected gives
            // Money(125.50) in each.
            add(
                FlashReportsItem(
                    name = "",
                    nameResId = R.string.native_reports_product_sales_reports_total_collected_section_label,
                    total = Money(totalCollectedAmount ?: BigDecimal.ZERO),
                    totalWithModifier = Money(totalCollectedAmount ?: BigDecimal.ZERO),
                )
            )
        }
    )
}
