/*
 * Converts top-sellers data lists into mutable domain lists, passing the mode flag on to each
 * element, and wraps an optional amount as Money.
 */
package com.jalrorex.data.nativereports

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.reports.ReportsTopSellerCategory
import com.jalrorex.domain.reports.ReportsTopSellerItem
import java.math.BigDecimal

fun List<ReportsTopSellerCategoryDataModel>.toCategoryListDomain(
    isAcaiDefaultMode: Boolean
): MutableList<ReportsTopSellerCategory> = this.map { it.toDomain(isAcaiDefaultMode) }.toMutableList()

fun List<ReportsTopSellerItemDataModel>.toItemListDomain(
    isAcaiDefaultMode: Boolean
): MutableList<ReportsTopSellerItem> = this.map { it.toDomain(isAcaiDefaultMode) }.toMutableList()

/**
 * A missing amount becomes Money of -1.
 */
fun BigDecimal?.convertToMoneyOrDefault(): Money = Money(this ?: BigDecimal(-1))
