/*
 * Loads volume charts for a current and a previous range at one granularity, for comparison. It
 * mirrors the single-range chart fetch but sets viewMode to COMPARISON and passes all four range
 * strings to the repository. The result goes into the same reportVolumeCharts field that the
 * single-range fetch uses. If both calls run, whichever finishes last decides what that field
 * holds. Both calls also share the charts spinner and the error flag.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.core.log.NABLog

/**
 * Fetches volume chart data comparing current vs previous date range.
 */
internal suspend fun NativeReportViewModel.fetchVolumeChartsComparison(
    start: String,
    end: String,
    previousStart: String,
    previousEnd: String,
    granularity: String,
) {
    NABLog.d(
        "NativeReportViewModel",
        """fetchVolumeChartsComparison: Requesting Volume Charts with start
                date: $start
                end date: $end
                previous start date: $previousStart
                previous end date: $previousEnd
                """,
    )
    try {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    viewMode = ViewMode.COMPARISON,
                    showChartsProgressDialog = true,
                ),
            )
        }
        // All inputs are passed through unchanged, so the strings must already be in the form the
        // repository expects, because nothing here formats them.
        val response = nativeReportsRepository.getVolumeReportsChartsComparison(
            merchantId = merchantNabPk(),
            startDateAndTime = start,
            endDateAndTime = end,
            previousStartDate = previousStart,
            previousEndDate = previousEnd,
            granularity = granularity,
        )

        val charts = response.getOrThrow()
        NABLog.d("NativeReportViewModel", "fetchVolumeChartsComparison: Successfully fetched: $charts")

        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    reportVolumeCharts = charts,
                    showChartsProgressDialog = false,
                ),
            )
        }
    } catch (e: Exception) {
        NABLog.e("NativeReportViewModel", "fetchVolumeChartsComparison: Failed to fetch reports ${e.message ?: e.localizedMessage ?: e}", e)
        // viewMode stays COMPARISON after a failure, and the previously stored charts are kept.
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    showChartsProgressDialog = false,
                    showChartError = true,
                ),
            )
        }
    }
}
