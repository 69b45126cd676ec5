package com.jalrorex.data.network.retrofit;

import com.jalrorex.data.nativereports.CardBrandReport;
import com.jalrorex.data.nativereports.ProductSalesReportsDataModel;
import com.jalrorex.data.nativereports.ReportsAnalyticsComparisonDataModel;
import com.jalrorex.data.nativereports.ReportsAnalyticsDataModel;
import com.jalrorex.data.nativereports.ReportsFlashReportsDataModel;
import com.jalrorex.data.nativereports.ReportsPaymentTypesDateModel;
import com.jalrorex.data.nativereports.ReportsTopSellersDetailsDataModel;
import com.jalrorex.data.nativereports.ReportsVolumeChartsDataModel;
import com.jalrorex.data.nativereports.ReportsVolumeChartsEntryDataModel;
import com.jalrorex.domain.DetailsReport;
import com.jalrorex.domain.reports.ReportsProductFlashPdfFile;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NativeReportService extends RetrofitService {
    @GET("/accounts/{merchant_id}/reports?type=volume")
    @Nullable
    Object getReportsAnalyticsByStartAndEndDate(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @NotNull Continuation<? super ReportsAnalyticsDataModel> continuation);

    /**
     * Comparison calls also send the previous period's bounds, which the server uses as the
     * baseline.
     */
    @GET("/accounts/{merchant_id}/reports?type=volume&comparison=true")
    @Nullable
    Object getReportsAnalyticsComparisonByStartAndEndDate(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @Query("startPrevious") @NotNull String startPrevious, @Query("endPrevious") @NotNull String endPrevious, @NotNull Continuation<? super ReportsAnalyticsComparisonDataModel> continuation);

    @GET("/accounts/{merchant_id}/reports?type=volumeChart")
    @Nullable
    Object getReportsAVolumeChartsByStartAndEndDate(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @Query("timePeriod") @NotNull String timePeriod, @NotNull Continuation<? super List<ReportsVolumeChartsEntryDataModel>> continuation);

    @GET("/accounts/{merchant_id}/reports?type=volumeChart&comparison=true")
    @Nullable
    Object getReportsAVolumeChartsComparisonByStartAndEndDate(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @Query("startPrevious") @NotNull String startPrevious, @Query("endPrevious") @NotNull String endPrevious, @Query("timePeriod") @NotNull String timePeriod, @NotNull Continuation<? super ReportsVolumeChartsDataModel> continuation);

    /**
     * The "?&" gives an empty first query pair before type; the same form appears on the flash and
     * PDF calls below.
     */
    @GET("/accounts/{merchant_id}/reports?&type=productSales")
    @Nullable
    Object getProductSalesReports(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @NotNull Continuation<? super ProductSalesReportsDataModel> continuation);

    @GET("/accounts/{merchant_id}/reports?&type=flash")
    @Nullable
    Object getFlashReports(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @NotNull Continuation<? super ReportsFlashReportsDataModel> continuation);

    @GET("/accounts/{merchant_id}/reports?type=paymentMethod")
    @Nullable
    Object getPaymentTypesReports(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @NotNull Continuation<? super ReportsPaymentTypesDateModel> continuation);

    @GET("/accounts/{merchant_id}/reports?type=topSellerItems")
    @Nullable
    Object getTopSellersReportsDetails(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @NotNull Continuation<? super ReportsTopSellersDetailsDataModel> continuation);

    @GET("/accounts/{merchant_id}/reports?type=topSellerItems&comparison=true")
    @Nullable
    Object getTopSellersReportsDetailsComparison(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @Query("startPrevious") @NotNull String startPrevious, @Query("endPrevious") @NotNull String endPrevious, @NotNull Continuation<? super ReportsTopSellersDetailsDataModel> continuation);

    /**
     * Adding format=pdfBase64 makes the server send the report as a Base64-encoded PDF instead of
     * JSON data.
     */
    @GET("/accounts/{merchant_id}/reports?&type=productSales&format=pdfBase64")
    @Nullable
    Object downloadProductSalesReports(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @NotNull Continuation<? super ReportsProductFlashPdfFile> continuation);

    @GET("/accounts/{merchant_id}/reports?&type=flash&format=pdfBase64")
    @Nullable
    Object downloadFlashSalesReports(@Path("merchant_id") @NotNull String merchantId, @Query("start") @NotNull String start, @Query("end") @NotNull String end, @NotNull Continuation<? super ReportsProductFlashPdfFile> continuation);

    /**
     * These two reports take no date range; only the merchant id is sent.
     */
    @GET("/accounts/{merchant_id}/reports?type=txnsDetail")
    @Nullable
    Object salesDetailReport(@Path("merchant_id") long merchantId, @NotNull Continuation<? super DetailsReport> continuation);

    @GET("/accounts/{merchant_id}/reports?type=cbs")
    @Nullable
    Object cardBrandSummaryReport(@Path("merchant_id") long merchantId, @NotNull Continuation<? super CardBrandReport> continuation);
}
