/*
 * Maps report-screen enums to request types and period words, and sorts top-seller lists for the
 * native reports view model. A frequency chosen in the fragment becomes a request type, which in
 * turn maps to a lowercase word returned as a string. Both sort functions order by volume or
 * quantity first, then by name in the opposite direction.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.domain.reports.ReportsTopSellerCategory
import com.jalrorex.domain.reports.ReportsTopSellerItem
import com.jalrorex.presentation.views.nativereports.NativeReportsTypeFragment

/**
 * The when is exhaustive, so a new request type won't compile until it gets a word here.
 */
internal fun NativeReportViewModel.NativeReportsRequestType.mapToChartsService(): String {
    return when (this) {
        NativeReportViewModel.NativeReportsRequestType.DAILY -> "day"
        NativeReportViewModel.NativeReportsRequestType.WEEKLY -> "week"
        NativeReportViewModel.NativeReportsRequestType.MONTHLY -> "month"
        NativeReportViewModel.NativeReportsRequestType.YEARLY -> "year"
        NativeReportViewModel.NativeReportsRequestType.CUSTOM -> "custom"
    }
}

internal fun List<ReportsTopSellerCategory>.sortTopSellerCategoriesBySortModeThenName(
    sortBy: SortMode, desc: Boolean = true
): List<ReportsTopSellerCategory> {
    // An empty list comes back as the same instance.
    if (this.isEmpty()) return this
    // reversed() is applied before thenBy, so only the primary key flips: totals 5, 5, 3 with
    // names B, A, C sort descending as A, B, C and ascending as C, B, A.
    val comparator =
        compareBy<ReportsTopSellerCategory> {
            when (sortBy) {
                SortMode.VOLUME -> it.totalWithModifier.toBigDecimal()
                SortMode.QUANTITY -> it.sold
            }
        }.let { comparator ->
            if (desc) comparator.reversed().thenBy { it.name }
            else comparator.thenByDescending { it.name }
        }
    return sortedWith(comparator)
}

internal fun List<ReportsTopSellerItem>.sortTopSellerItemsBySortModeThenName(
    sortBy: SortMode, desc: Boolean = true
): List<ReportsTopSellerItem> {
    // Same ordering rules as the category sort above.
    if (this.isEmpty()) return this
    val comparator =
        compareBy<ReportsTopSellerItem> {
            when (sortBy) {
                SortMode.VOLUME -> it.totalWithModifier.toBigDecimal()
                SortMode.QUANTITY -> it.sold
            }
        }.let { comparator ->
            if (desc) comparator.reversed().thenBy { it.name }
            else comparator.thenByDescending { it.name }
        }
    return sortedWith(comparator)
}

fun NativeReportsTypeFragment.NativeReportsTypeFrequencies.toNativeReportRequestType(): NativeReportViewModel.NativeReportsRequestType {
    return when (this) {
        // Today and yesterday both become DAILY, so the returned type does not say which day was
        // picked.
        NativeReportsTypeFragment.NativeReportsTypeFrequencies.TODAY,
        NativeReportsTypeFragment.NativeReportsTypeFrequencies.YESTERDAY -> NativeReportViewModel.NativeReportsRequestType.DAILY
        NativeReportsTypeFragment.NativeReportsTypeFrequencies.WEEK -> NativeReportViewModel.NativeReportsRequestType.WEEKLY
        NativeReportsTypeFragment.NativeReportsTypeFrequencies.MONTH -> NativeReportViewModel.NativeReportsRequestType.MONTHLY
        NativeReportsTypeFragment.NativeReportsTypeFrequencies.YEAR -> NativeReportViewModel.NativeReportsRequestType.YEARLY
        NativeReportsTypeFragment.NativeReportsTypeFrequencies.CUSTOM -> NativeReportViewModel.NativeReportsRequestType.CUSTOM
    }
}
