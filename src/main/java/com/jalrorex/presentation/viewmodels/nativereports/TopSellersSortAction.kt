package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.domain.reports.ReportsTopSellersDetails

/**
 * Sorts the top-seller details using the given sort mode.
 */
internal fun NativeReportViewModel.sortTopSellers(
    details: ReportsTopSellersDetails,
    mode: SortMode,
) = sortTopSellersDetails(details, mode)
