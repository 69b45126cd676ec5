/*
 * Subtotal row for a report section, labelled by a string resource, with a required Money total
 * and an optional Double sold figure.
 */
package com.jalrorex.domain.reports

import androidx.annotation.StringRes
import com.jalrorex.domain.common.Money

data class ProductSalesReportsSectionSubTotalsItem(
    @StringRes val subtotalLabelRes: Int,
    val sold: Double? = null,
    val total: Money,
) : ProductSalesReportsBaseItem()
