/*
 * Top-sellers report state: an error flag and optional details, plus view and sort modes that
 * default to SINGLE and VOLUME.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.domain.reports.ReportsTopSellersDetails

data class TopSellersState(
    val showError: Boolean = false,
    val reportsTopSellersDetails: ReportsTopSellersDetails? = null,
    val viewMode: ViewMode = ViewMode.SINGLE,
    val sortMode: SortMode = SortMode.VOLUME
)
