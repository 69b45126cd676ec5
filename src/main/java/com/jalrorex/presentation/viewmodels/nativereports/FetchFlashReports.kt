/*
 * Loads flash reports for a chosen range and shows progress, the range text and the results in
 * moreState. The raw start and end are first adjusted by request type and shown as a formatted
 * range. They are then mapped to the analytics service's format before the repository call. Any
 * failure ends in the single catch, which hides the dialog and raises the error flag.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.core.log.NABLog
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import java.time.LocalDateTime

/**
 * Fetches flash reports for a date range, mapping the start/end times by request type.
 */
internal suspend fun NativeReportViewModel.fetchFlashReports(
    start: LocalDateTime,
    end: LocalDateTime,
    requestType: NativeReportViewModel.NativeReportsRequestType,
) {
    NABLog.d(
        "NativeReportViewModel",
        """getFlashReports: Requesting Flash Reports with start
                date: $start
                end date: $end
                """,
    )

    // The dialog is shown before any date mapping, so errors from the date helpers also reach the
    // catch block, which hides it again.
    showProcessingDialog(true)
    try {
        val startDateAndTime = getStartDateAndTime(requestType, start)
        val endDateAndTime = getEndDateAndTime(requestType, end)

        // Set "from/to date" text from the mapped dates
        updateUiState {
            // The range text is written before the network call, so it shows the requested dates
            // even when the fetch later fails.
            this.copy(
                moreState = this.moreState.copy(
                    formattedFromToDate = formatDateRange(startDateAndTime, endDateAndTime, requestType),
                ),
            )
        }

        // Map dates with time to the format expected by the reports analytics service
        val start = NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(startDateAndTime)
        // These locals shadow the parameters, so the repository call below receives the mapped
        // values, not the raw LocalDateTime arguments.
        val end = NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(endDateAndTime)

        val result = nativeReportsRepository.getFlashReports(merchantNabPk(), start, end)
        // getOrThrow turns a failed result into an exception, which the catch block handles like
        // any other error.
        val reports = result.getOrThrow()

        NABLog.d("NativeReportViewModel", "getFlashReports: Successfully fetched: $reports")

        updateUiState {
            this.copy(
                moreState = this.moreState.copy(
                    flashReportsItems = reports.flashReportsItems,
                ),
            )
        }
        showProcessingDialog(false)
    } catch (e: Exception) {
        NABLog.e("NativeReportViewModel", "getFlashReports: Failed to flash reports ${e.message ?: e.localizedMessage ?: e}", e)
        // On failure flashReportsItems keeps its previous value, and only the error flag is
        // raised.
        showProcessingDialog(false)
        updateUiState {
            this.copy(moreState = this.moreState.copy(showMoreStateError = true))
        }
    }
}
