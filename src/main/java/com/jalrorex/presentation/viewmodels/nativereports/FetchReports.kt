/*
 * Loads reports analytics for a single range, given as preformatted strings, and stores them in
 * volumeState. It switches to single view with the details spinner on and builds the parameter
 * object with the merchant key. On success it stores the analytics and clears the spinner. Any
 * failure clears the spinner and sets showDetailsError instead.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.nativereports.NativeReportsRepository

/**
 * Fetches reports analytics for a date range.
 */
internal suspend fun NativeReportViewModel.fetchReports(start: String, end: String) {
    NABLog.d("NativeReportViewModel", "fetchReports: Requesting Reports with start date: $start and end date: $end")
    try {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    viewMode = ViewMode.SINGLE,
                    showDetailsProgressDialog = true,
                ),
            )
        }

        val params = NativeReportsRepository.ReportsAnalyticsParams(merchantNabPk(), start, end)
        val response = nativeReportsRepository.getReportsAnalytics(params)

        // A failed result is rethrown here, so it reaches the same catch as exceptions from the
        // call itself.
        val analytics = response.getOrThrow()
        NABLog.d("NativeReportViewModel", "fetchReports: Successfully fetched: $analytics")

        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    reports = analytics,
                    showDetailsProgressDialog = false,
                ),
            )
        }
    } catch (e: Exception) {
        NABLog.e("NativeReportViewModel", "fetchReports: Failed to fetch reports ${e.message ?: e.localizedMessage ?: e}", e, true)
        // reports is left untouched on failure, so any earlier analytics stay in state alongside
        // the error flag.
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    showDetailsProgressDialog = false,
                    showDetailsError = true,
                ),
            )
        }
    }
}
