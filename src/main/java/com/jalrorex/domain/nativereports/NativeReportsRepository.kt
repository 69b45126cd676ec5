/*
 * Declares the contract for loading report data for one merchant over a start-to-end time window.
 * Every call suspends and wraps its outcome in Try. Comparison calls add an earlier window, given
 * as previous start and end values, so two periods can be set side by side. Some calls take their
 * inputs as a nested params data class, others as separate string arguments.
 */
package com.jalrorex.domain.nativereports

import com.jalrorex.domain.reports.ReportsAnalytics
import com.jalrorex.domain.reports.ReportsAnalyticsComparison
import com.jalrorex.domain.reports.ReportsFlashReports
import com.jalrorex.domain.reports.ReportsPaymentTypes
import com.jalrorex.domain.reports.ReportsProductFlashPdfFile
import com.jalrorex.domain.reports.ReportsProductSalesReports
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.jalrorex.domain.util.Try

/**
 * Repository interface for Native Reporting operations
 */
interface NativeReportsRepository {

    /**
     * Takes the merchant and window bundled in ReportsAnalyticsParams rather than as separate
     * arguments.
     */
    suspend fun getReportsAnalytics(params: ReportsAnalyticsParams): Try<ReportsAnalytics>

    suspend fun getReportsAnalyticsComparison(params: ReportsAnalyticsParamsComparisonParams): Try<ReportsAnalyticsComparison>

    /**
     * The DownloadType argument selects what kind of download is made, and the result is a file
     * object rather than parsed report data.
     */
    suspend fun downloadProductFlashSalesReports(
        type: DownloadType,
        merchantId: String,
        startDateAndTime: String,
        endDateAndTime: String
    ): Try<ReportsProductFlashPdfFile>

    suspend fun getPaymentTypesReports(
        merchantId: String,
        startDateAndTime: String,
        endDateAndTime: String
    ): Try<ReportsPaymentTypes>

    suspend fun getProductSalesReports(
        merchantId: String,
        startDateAndTime: String,
        endDateAndTime: String
    ): Try<ReportsProductSalesReports>

    suspend fun getFlashReports(
        merchantId: String,
        startDateAndTime: String,
        endDateAndTime: String
    ): Try<ReportsFlashReports>

    /**
     * Granularity is a free-form string, so this signature does not limit its values.
     */
    suspend fun getVolumeReportsCharts(
        merchantId: String,
        startDateAndTime: String,
        endDateAndTime: String,
        granularity: String
    ): Try<ReportsVolumeCharts>

    /**
     * Returns the same ReportsVolumeCharts type as the single-period call, with the previous
     * window added as arguments.
     */
    suspend fun getVolumeReportsChartsComparison(
        merchantId: String,
        startDateAndTime: String,
        endDateAndTime: String,
        previousStartDate: String,
        previousEndDate: String,
        granularity: String
    ): Try<ReportsVolumeCharts>

    suspend fun getTopSellersReportsDetails(params: TopSellersReportsDetailsParams): Try<ReportsTopSellersDetails>

    /**
     * Shares the ReportsTopSellersDetails result type with the single-period call.
     */
    suspend fun getTopSellersReportsDetailsComparison(params: TopSellersReportsDetailsComparisonParams): Try<ReportsTopSellersDetails>

    /**
     * As data classes, two params built from equal strings compare equal.
     */
    data class ReportsAnalyticsParams(
        val merchantId: String,
        val startDateAndTime: String,
        val endDateAndTime: String,
    )

    data class TopSellersReportsDetailsParams(
        val merchantId: String,
        val startDateAndTime: String,
        val endDateAndTime: String,
    )

    /**
     * Both windows are plain strings, and nothing here checks how they relate to each other.
     */
    data class TopSellersReportsDetailsComparisonParams(
        val merchantId: String,
        val startDateAndTime: String,
        val endDateAndTime: String,
        val previousStartDate: String,
        val previousEndDate: String,
    )

    data class ReportsAnalyticsParamsComparisonParams(
        val merchantId: String,
        val startDateAndTime: String,
        val endDateAndTime: String,
        val previousStartDate: String,
        val previousEndDate: String,
    )
}
