/*
 * Runs one product sales fetch for the view model and wraps it in the processing dialog. The model
 * first adjusts the requested bounds for the request type. The formatted range is written to the
 * more-section state before the network call, so it shows even when the fetch fails. A success
 * stores the returned items. Any exception, including one from the date adjustment or a failed
 * repository result, hides the dialog and sets the more-section error flag.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import com.jalrorex.core.log.NABLog
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.domain.reports.ReportsProductSalesReports
import java.time.LocalDateTime

/**
 * Loads the product sales reports for the requested range and reflects the result in the view model's UI state.
 */
internal class ProductSalesReportsLoader(
    private val from: LocalDateTime,
    private val to: LocalDateTime,
    private val model: NativeReportViewModel,
    private val type: NativeReportViewModel.NativeReportsRequestType,
) {
    suspend fun load() {
        // Logs the bounds as they were passed in, before the model adjusts them.
        NABLog.d("NativeReportViewModel",
            """getProductSalesReports: Requesting Flash Reports with start
                date: $from
                end date: $to
                """)
        model.showProcessingDialog(true)
        try {
            val actualFrom = model.getStartDateAndTime(type, from)
            val actualTo = model.getEndDateAndTime(type, to)
            model.updateUiState {
                withRequestedDateRange(model, actualFrom, actualTo, type, this)
            }
            // getOrThrow turns a failed result into an exception, so both kinds of failure end in
            // the catch block below.
            val result = model.nativeReportsRepository.getProductSalesReports(
                model.merchantNabPk(),
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(actualFrom),
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(actualTo)
            ).getOrThrow()
            NABLog.d("NativeReportViewModel", "getProductSalesReports: Successfully fetched: $result")
            model.updateUiState { withProductSalesReports(result, this) }
            model.showProcessingDialog(false)
        } catch (e: Exception) {
            NABLog.e("NativeReportViewModel",
                "getProductSalesReports: Failed to flash reports " + (e.message ?: e.localizedMessage ?: e), e)
            model.showProcessingDialog(false)
            // Only the error flag is set, and any items loaded earlier stay in the more-section
            // state.
            model.updateUiState { withFlashReportsFailed(this) }
        }
    }
    /**
     * Each helper returns a copy of the given state with only the more-section sub-state changed,
     * so the other sections are left as they were.
     */
    private fun withRequestedDateRange(
        model: NativeReportViewModel,
        actualFrom: LocalDateTime,
        actualTo: LocalDateTime,
        type: NativeReportViewModel.NativeReportsRequestType,
        state: NativeReportViewModelState
    ): NativeReportViewModelState {
        return state.copy(
            moreState = state.moreState.copy(
                formattedFromToDate = model.formatDateRange(actualFrom, actualTo, type)
            )
        )
    }
    private fun withProductSalesReports(
        result: ReportsProductSalesReports,
        state: NativeReportViewModelState
    ): NativeReportViewModelState {
        return state.copy(
            moreState = state.moreState
                .copy(productSalesReportsItems = result.productSalesReportsItems)
        )
    }
    private fun withFlashReportsFailed(
        state: NativeReportViewModelState
    ): NativeReportViewModelState {
        return state.copy(
            moreState = state.moreState
                .copy(
                    showMoreStateError = true
                )
        )
    }
}
