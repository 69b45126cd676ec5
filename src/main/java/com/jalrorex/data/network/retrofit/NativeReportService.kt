/*
 * Declares the Retrofit GET calls for merchant reports, all on one reports path where a static
 * type query in the path picks the report. Range reports take start and end strings. Comparison
 * variants also set comparison=true and add startPrevious and endPrevious for the earlier period.
 * Two calls ask for the flash and product sales reports as base64 PDF files, and two take a
 * numeric merchant id and no date range.
 */
package com.jalrorex.data.network.retrofit

import com.jalrorex.data.nativereports.CardBrandReport
import com.jalrorex.data.nativereports.ProductSalesReportsDataModel
import com.jalrorex.data.nativereports.ReportsAnalyticsComparisonDataModel
import com.jalrorex.data.nativereports.ReportsAnalyticsDataModel
import com.jalrorex.data.nativereports.ReportsFlashReportsDataModel
import com.jalrorex.data.nativereports.ReportsPaymentTypesDateModel
import com.jalrorex.data.nativereports.ReportsTopSellersDetailsDataModel
import com.jalrorex.data.nativereports.ReportsVolumeChartsDataModel
import com.jalrorex.data.nativereports.ReportsVolumeChartsEntryDataModel
import com.jalrorex.domain.DetailsReport
import com.jalrorex.domain.reports.ReportsProductFlashPdfFile
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface NativeReportService : RetrofitService {
    @GET("/accounts/{merchant_id}/reports?type=volume")
    suspend fun getReportsAnalyticsByStartAndEndDate(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String): ReportsAnalyticsDataModel

    /**
     * Sends both periods in one request. The ranges are strings passed unchanged, so the caller
     * sets their format.
     */
    @GET("/accounts/{merchant_id}/reports?type=volume&comparison=true")
    suspend fun getReportsAnalyticsComparisonByStartAndEndDate(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String, @Query("startPrevious") startPrevious: String, @Query("endPrevious") endPrevious: String): ReportsAnalyticsComparisonDataModel

    /**
     * Returns a bare list of entries, while the comparison variant below returns a wrapper model.
     * timePeriod is passed through as given.
     */
    @GET("/accounts/{merchant_id}/reports?type=volumeChart")
    suspend fun getReportsAVolumeChartsByStartAndEndDate(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String, @Query("timePeriod") timePeriod: String): List<ReportsVolumeChartsEntryDataModel>

    @GET("/accounts/{merchant_id}/reports?type=volumeChart&comparison=true")
    suspend fun getReportsAVolumeChartsComparisonByStartAndEndDate(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String, @Query("startPrevious") startPrevious: String, @Query("endPrevious") endPrevious: String, @Query("timePeriod") timePeriod: String): ReportsVolumeChartsDataModel

    @GET("/accounts/{merchant_id}/reports?&type=productSales")
    suspend fun getProductSalesReports(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String): ProductSalesReportsDataModel

    @GET("/accounts/{merchant_id}/reports?&type=flash")
    suspend fun getFlashReports(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String): ReportsFlashReportsDataModel

    @GET("/accounts/{merchant_id}/reports?type=paymentMethod")
    suspend fun getPaymentTypesReports(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String): ReportsPaymentTypesDateModel

    /**
     * The plain and comparison top seller calls share one response model.
     */
    @GET("/accounts/{merchant_id}/reports?type=topSellerItems")
    suspend fun getTopSellersReportsDetails(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String): ReportsTopSellersDetailsDataModel

    @GET("/accounts/{merchant_id}/reports?type=topSellerItems&comparison=true")
    suspend fun getTopSellersReportsDetailsComparison(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String, @Query("startPrevious") startPrevious: String, @Query("endPrevious") endPrevious: String): ReportsTopSellersDetailsDataModel

    /**
     * Asks for the same report as getProductSalesReports with format=pdfBase64. It returns a
     * ReportsProductFlashPdfFile, which the flash download shares.
     */
    @GET("/accounts/{merchant_id}/reports?&type=productSales&format=pdfBase64")
    suspend fun downloadProductSalesReports(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String): ReportsProductFlashPdfFile

    @GET("/accounts/{merchant_id}/reports?&type=flash&format=pdfBase64")
    suspend fun downloadFlashSalesReports(@Path("merchant_id") merchantId: String, @Query("start") start: String, @Query("end") end: String): ReportsProductFlashPdfFile

    /**
     * Takes the merchant id as a Long and sends no date range.
     */
    @GET("/accounts/{merchant_id}/reports?type=txnsDetail")
    suspend fun salesDetailReport(@Path("merchant_id") merchantId: Long): DetailsReport

    /**
     * Like salesDetailReport, but with the cbs type, a Long id and no dates.
     */
    @GET("/accounts/{merchant_id}/reports?type=cbs")
    suspend fun cardBrandSummaryReport(@Path("merchant_id") merchantId: Long): CardBrandReport
}
