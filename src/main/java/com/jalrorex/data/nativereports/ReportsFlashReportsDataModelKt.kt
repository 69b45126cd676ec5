/*
 * Turns nullable flash-report data models into flat lists of domain rows, one list per report
 * section. Each builder starts its list with a header row labelled by a string resource, followed
 * by rows with an empty name whose label comes from nameResId. A missing amount becomes
 * Money(BigDecimal(-1)) and a missing count becomes -1.0, so absent data still yields a row. The
 * refunds subtotal is the exception and passes null into Money.
 */
package com.jalrorex.data.nativereports

import androidx.annotation.StringRes
import com.jalrorex.data.R
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.FlashReportsBaseItem
import com.jalrorex.domain.reports.FlashReportsItem
import com.jalrorex.domain.reports.FlashReportsItemHeader
import java.math.BigDecimal

// A missing amount is represented by BigDecimal(-1)
private fun createAmountItem(
    decimal: BigDecimal?,
    @StringRes nameResId: Int,
) = FlashReportsItem(
    name = "",
    nameResId = nameResId,
    total = Money(decimal ?: BigDecimal(-1)),
    totalWithModifier = Money(decimal ?: BigDecimal(-1)),
)

/**
 * Rows come out in order: header, refunds and voids (each skipped when its model is null), unpaid,
 * then subtotal, so the list holds three to five rows.
 */
internal fun buildRefundsVoidsUnpaidItems(
    refundsDataModel: FlashReportsRefundsDataModel?,
    voidsDataModel: FlashReportsVoidsDataModel?,
    unpaidAmount: BigDecimal?,
): List<FlashReportsBaseItem> {
    // Always added, even with no unpaid amount, in which case it shows -1.
    val unpaidAmountItem =
        FlashReportsItem(
            name = "",
            nameResId = R.string.native_reports_product_sales_reports_unpaid,
            total = Money(unpaidAmount ?: BigDecimal(-1)),
            totalWithModifier = Money(unpaidAmount ?: BigDecimal(-1)),
        )
    return buildList {
        add(
            FlashReportsItemHeader(
                titleLabel = R.string.native_reports_flash_reports_title_refunds_voids_unpaid,
            ),
        )
        // A null model adds no row here, unlike the unpaid row, which is always added.
        refundsDataModel?.toDomain()?.let { add(it) }
        voidsDataModel?.toDomain()?.let { add(it) }
        add(unpaidAmountItem)

        // Subtotal exists only when refunds has a total; a missing voids total or unpaid amount
        // then counts as zero. Example: refunds 10, no voids, unpaid 5 gives 10 + 0 + 5 = 15.
        val totalSubtotal: BigDecimal? = refundsDataModel?.total?.let {
            it.add(voidsDataModel?.total ?: BigDecimal.ZERO).add(unpaidAmount ?: BigDecimal.ZERO)
        }
        // Same rule for counts: refunds sold 3.0 with voids absent gives 3.0 + 0.0 = 3.0; no
        // refunds sold gives -1.0.
        val quantity: Double =
            refundsDataModel?.sold?.let { it + (voidsDataModel?.sold ?: 0.0) } ?: -1.0

        // Only this row passes a possibly null value straight into Money, so a missing refunds
        // total yields Money(null) rather than -1.
        add(
            FlashReportsItem(
                name = "",
                nameResId = R.string.native_reports_product_sales_reports_subtotal_label,
                sold = quantity,
                total = Money(totalSubtotal),
                totalWithModifier = Money(totalSubtotal),
            ),
        )
    }
}

// total and totalWithModifier are both taken from the same total
private fun cashPaymentItem(cashPaymentType: FlashReportsCashPaymentType?): FlashReportsItem =
    FlashReportsItem(
        name = "",
        nameResId = cashPaymentType?.nameResId,
        sold = cashPaymentType?.sold ?: -1.0,
        total = Money(cashPaymentType?.total ?: BigDecimal(-1)),
        totalWithModifier =
            Money(cashPaymentType?.total ?: BigDecimal(-1)),
    )

// total and totalWithModifier are both taken from the same total
private fun giftCardPaymentItem(giftCardPaymentType: FlashReportsGiftCardPaymentType?): FlashReportsItem =
    FlashReportsItem(
        name = "",
        nameResId = giftCardPaymentType?.nameResId,
        sold = giftCardPaymentType?.sold ?: -1.0,
        total = Money(giftCardPaymentType?.total ?: BigDecimal(-1)),
        totalWithModifier =
            Money(giftCardPaymentType?.total ?: BigDecimal(-1)),
    )

// total and totalWithModifier are both taken from the same total
private fun tipsItem(tipsDataModel: FlashReportsTipsDataModel?): FlashReportsItem =
    FlashReportsItem(
        name = "",
        nameResId = R.string.native_reports_product_sales_reports_tips,
        sold = tipsDataModel?.sold ?: -1.0,
        total = Money(tipsDataModel?.total ?: BigDecimal(-1)),
        totalWithModifier = Money(tipsDataModel?.total ?: BigDecimal(-1)),
    )

/**
 * Emits a label-only row for the credit-card group, then one mapped row per card type in list
 * order; with a null argument only the label row remains, and its nameResId is null.
 */
private fun creditCardsItems(
    creditCardPaymentType: FlashReportsCreditCardsTotalPaymentType?,
) = buildList {
    add(
        FlashReportsItem(
            name = "",
            nameResId = creditCardPaymentType?.nameResId,
        ),
    )

    creditCardPaymentType?.creditCardsTypes?.forEach {
        add(it.toDomain())
    }
}

/**
 * Always gives five rows in fixed order: header, net sales, tips, tax, total collected; any
 * missing value shows as -1 instead of being dropped.
 */
internal fun buildSummaryItems(
    netSalesAmount: BigDecimal?,
    tipsDataModel: FlashReportsTipsDataModel?,
    taxAmount: BigDecimal?,
    collectedAmount: BigDecimal?,
): List<FlashReportsBaseItem> =
    buildList {
        add(
            FlashReportsItemHeader(
                titleLabel = R.string.native_reports_product_sales_reports_total_section_label,
            ),
        )
        add(
            createAmountItem(
                netSalesAmount,
                R.string.native_reports_product_sales_reports_net_sales,
            ),
        )
        add(tipsItem(tipsDataModel))
        add(
            createAmountItem(
                taxAmount,
                R.string.native_reports_product_sales_reports_tax_section_label,
            ),
        )
        add(
            createAmountItem(
                collectedAmount,
                R.string.native_reports_product_sales_reports_total_collected_section_label,
            ),
        )
    }

// Extension function for FlashReportsPaymentTypesDataModel
fun FlashReportsPaymentTypesDataModel?.toDomain(): List<FlashReportsBaseItem> =
    buildList {
        // Declared on a nullable receiver so it can run on a missing model, in which case it still
        // returns the header, the cash and gift-card rows at -1 and a credit-card label row with
        // no resource.
        add(
            FlashReportsItemHeader(
                titleLabel = R.string.native_reports_flash_reports_title_payments_methods,
            ),
        )
        add(cashPaymentItem(this@toDomain?.cashTotal))
        add(giftCardPaymentItem(this@toDomain?.giftCardsTotal))
        addAll(creditCardsItems(this@toDomain?.creditCardsTotal))
    }
