package com.jalrorex.data.nativereports

import com.jalrorex.data.network.retrofit.NativeReportService
import com.jalrorex.domain.nativereports.DownloadType
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsAnalytics
import com.jalrorex.domain.reports.ReportsAnalyticsComparison
import com.jalrorex.domain.reports.ReportsFlashReports
import com.jalrorex.domain.reports.ReportsPaymentTypes
import com.jalrorex.domain.reports.ReportsProductFlashPdfFile
import com.jalrorex.domain.reports.ReportsProductSalesReports
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.domain.reports.ReportsVolumeCharts
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state of its own, so each result depends only on the arguments, the injected
 * service and the io dispatcher.
 */
class NativeReportsRepositoryImpl(
    private val nativeReportsService: NativeReportService,
    private val dispatcher: CoroutineDispatchers
) : NativeReportsRepository {

    /**
     * The download type selects the endpoint. PRODUCT_SALES goes to the product sales download,
     * and every other DownloadType value falls through to the flash sales download.
     */
    override suspend fun downloadProductFlashSalesReports(type: DownloadType, merchantId: String, startDateAndTime: String, endDateAndTime: String): Try<ReportsProductFlashPdfFile> {
        return try {
            withContext(dispatcher.io) {
                val result =  if (type == DownloadType.PRODUCT_SALES) {
                    nativeReportsService.downloadProductSalesReports(merchantId, startDateAndTime, endDateAndTime)
                } else {
                    nativeReportsService.downloadFlashSalesReports(merchantId, startDateAndTime, endDateAndTime)
                }


                Try.Success(result)
            }
        } catch (throwable: Throwable) {
            // The try surrounds withContext itself, so an exception raised while switching
            // dispatchers also becomes Try.Fail rather than propagating.
            Try.Fail(throwable)
        }
    }

    override suspend fun getFlashReports(merchantId: String, startDateAndTime: String, endDateAndTime: String): Try<ReportsFlashReports> {
        return try {
            withContext(dispatcher.io) {
                val result = nativeReportsService.getFlashReports(merchantId, startDateAndTime, endDateAndTime)

                Try.Success(
                    result.toDomain()
                )
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    override suspend fun getPaymentTypesReports(merchantId: String, startDateAndTime: String, endDateAndTime: String): Try<ReportsPaymentTypes> {
        return try {
            withContext(dispatcher.io) {
                val result = nativeReportsService.getPaymentTypesReports(merchantId, startDateAndTime, endDateAndTime)

                Try.Success(
                    result.toDomain()
                )
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    override suspend fun getProductSalesReports(merchantId: String, startDateAndTime: String, endDateAndTime: String): Try<ReportsProductSalesReports> {
        return try {
            withContext(dispatcher.io) {
                val result = nativeReportsService.getProductSalesReports(merchantId, startDateAndTime, endDateAndTime)

                Try.Success(
                    result.toDomain()
                )
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    /**
     * The params object is unpacked into positional arguments in the order merchant id, start,
     * then end.
     */
    override suspend fun getReportsAnalytics(params: NativeReportsRepository.ReportsAnalyticsParams): Try<ReportsAnalytics> {
        return try {
            withContext(dispatcher.io) {
                val result = nativeReportsService.getReportsAnalyticsByStartAndEndDate(
                    params.merchantId,
                    params.startDateAndTime,
                    params.endDateAndTime
                )

                Try.Success(
                    result.toDomain()
                )
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    override suspend fun getReportsAnalyticsComparison(params: NativeReportsRepository.ReportsAnalyticsParamsComparisonParams): Try<ReportsAnalyticsComparison> {
        return try {
            withContext(dispatcher.io) {
                // Argument order matters: the current range comes first and the previous range
                // second. Swapping them would send the previous period as the current one.
                val result = nativeReportsService.getReportsAnalyticsComparisonByStartAndEndDate(
                    params.merchantId,
                    params.startDateAndTime,
                    params.endDateAndTime,
                    params.previousStartDate,
                    params.previousEndDate
                )

                Try.Success(
                    result.toDomain()
                )
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    override suspend fun getTopSellersReportsDetails(params: NativeReportsRepository.TopSellersReportsDetailsParams): Try<ReportsTopSellersDetails> {
        return try {
            withContext(dispatcher.io) {
                // This call uses the same merchant id and range unpacking as the analytics call
                // above, but it hits the top-sellers endpoint.
                val result = nativeReportsService.getTopSellersReportsDetails(
                    params.merchantId,
                    params.startDateAndTime,
                    params.endDateAndTime
                )

                // Passing false marks this as a single-period result. The comparison method below
                // returns the same ReportsTopSellersDetails type but passes true.
                Try.Success(
                    result.toDomain(false)
                )
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    override suspend fun getTopSellersReportsDetailsComparison(params: NativeReportsRepository.TopSellersReportsDetailsComparisonParams): Try<ReportsTopSellersDetails> {
        return try {
            withContext(dispatcher.io) {
                // This sends five arguments: the current start and end followed by the previous
                // start and end, taken from the comparison params object.
                val result = nativeReportsService.getTopSellersReportsDetailsComparison(
                    params.merchantId,
                    params.startDateAndTime,
                    params.endDateAndTime,
                    params.previousStartDate,
                    params.previousEndDate
                )

                Try.Success(
                    result.toDomain(true)
                )
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    /**
     * The interval string is forwarded unchanged to the service, and this method does no
     * validation of it.
     */
    override suspend fun getVolumeReportsCharts(merchantId: String, startDateAndTime: String, endDateAndTime: String, interval: String): Try<ReportsVolumeCharts> {
        return try {
            withContext(dispatcher.io) {
                val result = nativeReportsService.getReportsAVolumeChartsByStartAndEndDate(
                    merchantId,
                    startDateAndTime,
                    endDateAndTime,
                    interval
                )

                Try.Success(result.mapToDataModel().toDomain(false))
            }
        } catch (throwable: Throwable) {
            Try.Fail(throwable)
        }
    }

    /**
     * Unlike the other comparison methods, this one takes each value as a separate parameter
     * instead of a params object, and it adds the interval before the previous dates.
     */
    override suspend fun getVolumeReportsChartsComparison(merchantId: String, startDateAndTime: String, endDateAndTime: String, interval: String, previousStartDate: String, previousEndDate: String): Try<ReportsVolumeCharts> {
        return try {
            withContext(dispatcher.io) {
                val result = nativeReportsService.getReportsAVolumeChartsComparisonByStartAndEndDate(
                    merchantId,
                    startDateAndTime,
                    endDateAndTime,
                    interval,
                    previousStartDate,
                    previousEndDate
                )

                // Passing true marks the result as a two-period comparison of the current range
                // against previousStartDate through previousEndDate.
                Try.Success(result.toDomain(true))
            }
        } catch (throwable: Throwable) {
            // Failures here are reported the same way as in every other method: any Throwable is
            // returned as Try.Fail carrying the original throwable.
            Try.Fail(throwable)
        }
    }
}
