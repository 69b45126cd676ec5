/*
 * Header row for a report section, labelled by a literal name, a string resource, or neither,
 * since both are optional.
 */
package com.jalrorex.domain.reports

import androidx.annotation.StringRes

data class ProductSalesReportsSectionHeaderItem(
    val headerName: String? = null,
    @StringRes val headerRes: Int? = null,
) : ProductSalesReportsBaseItem()
