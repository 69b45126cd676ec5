/*
 * One flash report row: a name as text or a string resource, an optional sold quantity and money
 * totals, and a sub-item flag.
 */
package com.jalrorex.domain.reports

import androidx.annotation.StringRes
import com.jalrorex.domain.common.Money

data class FlashReportsItem(
    val name: String,
    @StringRes val nameResId: Int? = null,
    val sold: Double? = null,
    val total: Money? = null,
    val totalWithModifier: Money? = null,
    val isSubItem: Boolean = false,
) : FlashReportsBaseItem()
