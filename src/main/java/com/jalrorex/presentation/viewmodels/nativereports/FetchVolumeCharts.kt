/*
 * Loads volume chart data for one range at the given granularity and publishes it in volumeState.
 * The three strings are passed unchanged to repo together with the merchant key. The charts
 * spinner and single view mode are set first. Both outcomes turn the spinner off, either storing
 * the charts or setting showChartError.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.core.log.NABLog

/**
 * Fetches volume chart data for a single date range with a given granularity.
 */
internal suspend fun NativeReportViewModel.fetchVolumeCharts(
    start: String,
    end: String,
    granularity: String,
) {
    NABLog.d(
        "NativeReportViewModel",
        "fetchVolumeCharts: Requesting Reports with start date: $start and end date: $end",
    )
    try {
        // Setting viewMode here switches the screen to single view before the data arrives, even
        // if the request later fails.
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    viewMode = ViewMode.SINGLE,
                    showChartsProgressDialog = true,
                ),
            )
        }

        val response = repo.getVolumeReportsCharts(
            merchantId = merchantNabPk(),
            startDateAndTime = start,
            endDateAndTime = end,
            granularity = granularity,
        )

        // A failure result becomes an exception here, which routes it to the catch block.
        val charts = response.getOrThrow()
        NABLog.d("NativeReportViewModel", "fetchVolumeCharts: Successfully fetched: $charts")

        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(
                    reportVolumeCharts = charts,
                    showChartsProgressDialog = false,
                ),
            )
        }
    } catch (e: Exception) {
        NABLog.e("NativeReportViewModel", "fetchVolumeCharts: Failed to fetch reports ${e.message ?: e.localizedMessage ?: e}", e)
        // reportVolumeCharts is not reset on failure, so charts from an earlier request remain.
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
