/*
 * One product sales report row: a name as text or a string resource, an optional average price,
 * and a required quantity and totals.
 */
package com.jalrorex.domain.reports

import androidx.annotation.StringRes
import com.jalrorex.domain.common.Money

data class ProductSalesReportsItem(
    val name: String? = null,
    @StringRes val nameRes: Int? = null,
    val avgPrice: Money? = null,
    val sold: Double,
    val total: Money,
    val totalWithModifier: Money,
) : ProductSalesReportsBaseItem()
