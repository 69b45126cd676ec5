/*
 * Turns a report request type plus dates into aligned start and end LocalDateTime ranges, maps
 * them to strings for the reports analytics service, and launches viewModelScope coroutines that
 * call the repository and write results into the shared NativeReportViewModelState through
 * updateUiState. Volume, top sellers, payment types and downloads each follow that path, and the
 * comparison variants add a previous period taken from previousDateFor when the caller passes
 * none. Results, errors and progress flags are one-shot fields that the screen must reset through
 * the matching on...Handled method after consuming them. Top sellers lists are sorted in place
 * before they are published, and downloads save a base64 PDF through IFileApi and publish a
 * FileDownloadStatus.
 */
package com.jalrorex.presentation.viewmodels.nativereports

import android.content.Context
import android.content.pm.PackageManager
import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.google.common.annotations.VisibleForTesting
import com.jalrorex.api.interfaces.IFileApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.nativereports.NativeReportsDateTimeCalculator
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.nativereports.DownloadType
import com.jalrorex.domain.nativereports.NativeReportsRepository
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.viewmodels.BaseViewModel
import java.time.LocalDateTime
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import com.jalrorex.presentation.viewmodels.nativereports.fetchReports as requestReports
import com.jalrorex.presentation.viewmodels.nativereports.fetchVolumeCharts as requestVolumeCharts
import com.jalrorex.presentation.viewmodels.nativereports.fetchVolumeChartsComparison as requestVolumeChartsComparison

/**
 * Context and dispatchers go to BaseViewModel, which owns the state that updateUiState changes.
 * Two NativeReportsRepository parameters are taken, and every request made directly in this class
 * goes through repo.
 */
class NativeReportViewModel(
    internal val nativeReportsRepository: NativeReportsRepository,
    private val merchantIdProvider: MerchantIdProvider,
    private val fileApi: IFileApi,
    internal val repo: NativeReportsRepository,
    dispatchers: CoroutineDispatchers,
    context: Context
) : BaseViewModel<NativeReportViewModelState>(
    context,
    dispatchers,
) {


    /**
     * Holds the aligned start of the last volume request; it is written only by getVolumeReports
     * and is readable outside the class.
     */
    var startDateAndTime: LocalDateTime? = null
        private set
    /**
     * These hold the last aligned volume range and its comparison range, and they are written only
     * by getVolumeReports.
     */
    private var endDateAndTime: LocalDateTime? = null
    private var previousStartDateAndTime: LocalDateTime? = null
    private var previousEndDateAndTime: LocalDateTime? = null

    /**
     * Always reads the mode from the current UI state, so a fetch that completes after
     * applySorting has run sorts by the newest mode.
     */
    val topSellersSortMode: SortMode
        get() = _uiState.value.topSellersState.sortMode

    companion object {
        private const val TAG = "NativeReportViewModel"
    }

    /**
     * The dates are passed on without alignment to ProductSalesReportsLoader, which receives this
     * view model so it can work with its state.
     */
    fun getProductSalesReports(
        currentDateAndTime: LocalDateTime,
        endDateAndTime: LocalDateTime,
        requestType: NativeReportsRequestType,

        ) {
        viewModelScope.launch {
            ProductSalesReportsLoader(
                currentDateAndTime, endDateAndTime, this@NativeReportViewModel, requestType
            ).load()
        }

    }

    /**
     * Default dates are evaluated on each call. The current range is snapped to the period of
     * requestType, and comparison mode also builds a previous range. Details and charts are then
     * requested in two separate coroutines.
     */
    fun getVolumeReports(
        requestType: NativeReportsRequestType,
        startDate: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime(),
        previousDate: LocalDateTime? = null,
        isComparison: Boolean = false,
        endDate: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()
    ) {
        this.startDateAndTime = getStartDateAndTime(requestType, startDate)
        endDateAndTime = getEndDateAndTime(requestType, endDate)

        if (startDateAndTime == null || endDateAndTime == null) {
            return
        }

        if (isComparison) {

            // The fallback anchor comes from the raw startDate, not the aligned one, and the next
            // two calls align it with the same request type, so for WEEKLY both ranges cover a
            // full week bounded by getFirstDayOfWeek and getLastDayOfWeek.
            val tempPreviousDate = previousDate ?: previousDateFor(requestType, startDate)

            // Wrapping in getStartTimeOfDay and getEndTimeOfDay has a visible effect only for
            // CUSTOM. For example, CUSTOM with no previousDate gets startDate back from
            // previousDateFor, so the previous range becomes that day's start to that day's end,
            // while the current CUSTOM range keeps its exact times.
            val previousDateAndTime = NativeReportsDateTimeCalculator.getStartTimeOfDay(
                getStartDateAndTime(requestType, tempPreviousDate)
            )
            previousEndDateAndTime = NativeReportsDateTimeCalculator.getEndTimeOfDay(
                getEndDateAndTime(requestType, tempPreviousDate)
            )

            previousStartDateAndTime = previousDateAndTime

            val mappedStartDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(startDateAndTime!!)
            val mappedEndDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(endDateAndTime!!)

            val mappedPreviousDateAndTime =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(previousDateAndTime)
            val mappedPreviousEndDateAndTime =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(previousEndDateAndTime!!)
            // The details and charts coroutines are launched independently, so neither waits for
            // the other and they may finish in either order. Each one writes its own fields of
            // volumeState.
            fetchReportsComparison(
                mappedStartDate,
                mappedEndDate,
                mappedPreviousDateAndTime,
                mappedPreviousEndDateAndTime
            )

            fetchVolumeChartsComparison(

                mappedStartDate,
                mappedEndDate,
                mappedPreviousDateAndTime,
                mappedPreviousEndDateAndTime,
                requestType.mapToChartsService()
            )
        } else {

            // Without comparison, only the current range is mapped and the previous-range fields
            // keep whatever an earlier comparison call stored.
            val mappedStartDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(startDateAndTime!!)
            val mappedEndDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(endDateAndTime!!)
            fetchReports(mappedStartDate, mappedEndDate)
            fetchVolumeCharts(
                mappedStartDate,
                mappedEndDate,
                requestType.mapToChartsService()
            )
        }
    }

    /**
     * The aliased import is needed here, because a plain fetchReports call inside the class would
     * resolve to this private member instead of the package-level function.
     */
    private fun fetchReports(startDate: String, endDate: String) {
        viewModelScope.launch {
            requestReports(startDate, endDate)
        }
    }

    private fun fetchVolumeCharts(
        startDate: String, endDate: String, chartsService: String
    ) {

        viewModelScope.launch {
            requestVolumeCharts(startDate, endDate, chartsService)
        }
    }

    /**
     * Uses the volume-specific showDetailsProgressDialog rather than the global processing dialog.
     * The COMPARISON view mode is set before the request, so the screen already knows which layout
     * to use while loading.
     */
    private fun fetchReportsComparison(
        startDate: String, endDate: String, previousStartDate: String, previousEndDate: String
    ) {
        NABLog.d(
            TAG,
            """fetchReportsComparison: Requesting Reports with start
                date: $startDate
                end date: $endDate
                previous start date: $previousStartDate
                previous end date: $previousEndDate
                """
        )
        viewModelScope.launch {

            try {
                updateUiState {
                    this.copy(
                        volumeState = this.volumeState.copy(
                            viewMode = ViewMode.COMPARISON,
                            showDetailsProgressDialog = true
                        )
                    )
                }
                // Reading the merchant id inside the try means that a failure from the merchant id
                // provider also ends in the error state rather than escaping the coroutine.
                val merchantIdString: String = merchantNabPk()
                val paramsComparison: NativeReportsRepository.ReportsAnalyticsParamsComparisonParams =
                    NativeReportsRepository.ReportsAnalyticsParamsComparisonParams(
                        merchantId = merchantIdString,
                        startDateAndTime = startDate,
                        endDateAndTime = endDate,
                        previousStartDate = previousStartDate,
                        previousEndDate = previousEndDate
                    )
                // getOrThrow turns a failed result into an exception, so every repository failure
                // takes the catch path below.
                val result = repo.getReportsAnalyticsComparison(paramsComparison).getOrThrow()

                NABLog.d(TAG, "fetchReportsComparison: Successfully fetched: $result")

                updateUiState {
                    this.copy(
                        volumeState = this.volumeState.copy(
                            comparisonReports = result, showDetailsProgressDialog = false
                        )
                    )
                }
            } catch (e: Exception) {

                NABLog.e(
                    TAG,
                    "fetchReportsComparison: Failed to fetch reports ${e.message ?: e.localizedMessage ?: e}",
                    e
                )

                // A failure clears the progress flag and raises showDetailsError, which stays set
                // until onVolumeDetailsErrorHandled resets it.
                updateUiState {
                    this.copy(
                        volumeState = this.volumeState.copy(
                            showDetailsProgressDialog = false, showDetailsError = true
                        )
                    )
                }
            }
        }
    }

    /**
     * Like fetchVolumeCharts, this calls the aliased package-level function so that it does not
     * resolve to this member.
     */
    private fun fetchVolumeChartsComparison(
        startDate: String,
        endDate: String,
        previousStartDate: String,
        previousEndDate: String,
        chartsService: String
    ) {
        viewModelScope.launch {

            requestVolumeChartsComparison(
                startDate,
                endDate,
                previousStartDate,
                previousEndDate,
                chartsService
            )


        }
    }

    /**
     * Aligns dates the same way as getVolumeReports, but the range is not stored in the class
     * fields. In comparison mode the previous range keeps the exact times for CUSTOM, because no
     * extra start-of-day or end-of-day step is applied here.
     */
    fun getTopSellersReportsDetails(
        requestType: NativeReportsRequestType,
        currentDateAndTime: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime(),
        previousDate: LocalDateTime? = null,
        isComparison: Boolean = false,
        endDate: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()
    ) {

        val startDateMapped =
            getStartDateAndTime(requestType, currentDateAndTime)

        val endDateMapped = getEndDateAndTime(requestType, endDate)

        if (isComparison) {

            // With a null previousDate, the anchor is derived from the unaligned
            // currentDateAndTime, and getStartDateAndTime and getEndDateAndTime then snap it to
            // the period.
            val tempPreviousDate = previousDate ?: previousDateFor(requestType, currentDateAndTime)

            val previousDateAndTime = getStartDateAndTime(requestType, tempPreviousDate)
            val previousEndDateAndTime = getEndDateAndTime(requestType, tempPreviousDate)

            val mappedStartDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(startDateMapped)
            val mappedEndDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(endDateMapped)

            val mappedPreviousDateAndTime =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(previousDateAndTime)
            val mappedPreviousEndDateAndTime =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(previousEndDateAndTime)


            fetchTopSellersReportsDetailsComparison(
                mappedStartDate,
                mappedEndDate,
                mappedPreviousDateAndTime,
                mappedPreviousEndDateAndTime
            )
        } else {

            val mappedStartDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(startDateMapped)
            val mappedEndDate =
                NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(endDateMapped)

            fetchTopSellersReportsDetails(mappedStartDate, mappedEndDate)

        }

    }

    /**
     * The SINGLE view mode is published before the request and outside the try, so a failed fetch
     * still leaves the screen in single mode with showError set.
     */
    private fun fetchTopSellersReportsDetails(startDate: String, endDate: String) {
        NABLog.d(TAG, "getTopSellersReportsDetails \n startDate: $startDate \n endDate: $endDate")

        viewModelScope.launch {

            updateUiState {
                this.copy(
                    topSellersState = this.topSellersState.copy(

                        viewMode = ViewMode.SINGLE
                    )
                )
            }
            showProcessingDialog(true)
            try {
                val merchantIdString: String = merchantNabPk()

                val topSellersReportsDetailsParams =
                    NativeReportsRepository.TopSellersReportsDetailsParams(
                        merchantId = merchantIdString, startDateAndTime = startDate, endDateAndTime = endDate
                    )

                val result = repo.getTopSellersReportsDetails(
                    topSellersReportsDetailsParams
                ).getOrThrow()

                // The result is sorted in place with the mode that is current when it arrives, so
                // the list the UI receives is already ordered.
                sortTopSellersDetails(result, topSellersSortMode)

                NABLog.d(TAG, "getTopSellersReportsDetails result: $result")

                updateUiState {
                    this.copy(
                        topSellersState = this.topSellersState.copy(reportsTopSellersDetails = result)
                    )
                }
                // The dialog is hidden only after the result has been stored, so the screen never
                // shows an empty list without a loading indicator.
                showProcessingDialog(false)
            } catch (e: Exception) {

                NABLog.e(
                    TAG,
                    "getTopSellersReportsDetails: Failed to fetch getTopSellersReportsDetails ${e.message ?: e.localizedMessage ?: e}",
                    e
                )

                updateUiState {
                    this.copy(
                        topSellersState = this.topSellersState.copy(
                            showError = true
                        )
                    )
                }
                showProcessingDialog(false)
            }
        }
    }

    /**
     * Mirrors fetchTopSellersReportsDetails with a second range and the COMPARISON view mode. Here
     * the view mode update sits inside the try.
     */
    private fun fetchTopSellersReportsDetailsComparison(
        startDate: String, endDate: String, previousStartDate: String, previousEndDate: String
    ) {
        NABLog.d(
            TAG,
            """fetchTopSellersReportsDetailsComparison: Requesting Reports with start
                date: $startDate
                end date: $endDate
                previous start date: $previousStartDate
                previous end date: $previousEndDate
                """
        )
        viewModelScope.launch {

            try {
                updateUiState {
                    this.copy(
                        topSellersState = this.topSellersState.copy(

                            viewMode = ViewMode.COMPARISON
                        )
                    )
                }
                showProcessingDialog(true)
                val merchantIdString: String = merchantNabPk()

                val topSellersReportsDetailsComparisonParams =
                    NativeReportsRepository.TopSellersReportsDetailsComparisonParams(
                        merchantId = merchantIdString,
                        startDateAndTime = startDate,
                        endDateAndTime = endDate,
                        previousStartDate = previousStartDate,
                        previousEndDate = previousEndDate
                    )
                val result = repo.getTopSellersReportsDetailsComparison(
                    topSellersReportsDetailsComparisonParams


                ).getOrThrow()

                NABLog.d(TAG, "fetchTopSellersReportsDetailsComparison: Successfully fetched: $result")

                // Sorting happens before publishing, the same as in the single path, so both view
                // modes present lists ordered by the current mode.
                sortTopSellersDetails(result, topSellersSortMode)
                updateUiState {
                    this.copy(
                        topSellersState = this.topSellersState.copy(
                            reportsTopSellersDetails = result
                        )
                    )
                }
                showProcessingDialog(false)
            } catch (e: Exception) {

                NABLog.e(
                    TAG,
                    "fetchTopSellersReportsDetailsComparison: Failed to fetch reports ${e.message ?: e.localizedMessage ?: e}",
                    e
                )

                showProcessingDialog(false)

                updateUiState {
                    this.copy(
                        topSellersState = this.topSellersState.copy(
                            showError = true
                        )
                    )
                }
            }
        }
    }

    /**
     * Only VOLUME is honoured as given, and every other mode sorts by QUANTITY. Each sorted list
     * is computed first, and then the original list is cleared and refilled, so the
     * ReportsTopSellersDetails object keeps its own list instances, which therefore must be
     * mutable.
     */
    internal fun sortTopSellersDetails(
        result: ReportsTopSellersDetails,
        sortMode: SortMode
    ) {
        if (sortMode == SortMode.VOLUME) {
            result.items.sortTopSellerItemsBySortModeThenName(sortMode).apply {
                result.items.clear()
                result.items.addAll(this)
            }
            result.categories.sortTopSellerCategoriesBySortModeThenName(sortMode).apply {
                result.categories.clear()
                result.categories.addAll(this)
            }

        } else {
            result.items.sortTopSellerItemsBySortModeThenName(SortMode.QUANTITY).apply {
                result.items.clear()
                result.items.addAll(this)
            }
            result.categories.sortTopSellerCategoriesBySortModeThenName(SortMode.QUANTITY).apply {
                result.categories.clear()
                result.categories.addAll(this)
            }

        }

    }

    /**
     * For DAILY, only the start label is returned. Any other type returns "start - end", with both
     * labels formatted by mapForFlashProductReportsUIAmPm.
     */
    internal fun formatDateRange(
        startDate: LocalDateTime,
        endDate: LocalDateTime,
        requestType: NativeReportsRequestType

    ): String {
        if (requestType == NativeReportsRequestType.DAILY) {
            return NativeReportsDateTimeCalculator.mapForFlashProductReportsUIAmPm(startDate)
        }


        return "${NativeReportsDateTimeCalculator.mapForFlashProductReportsUIAmPm(startDate)} - ${
            NativeReportsDateTimeCalculator.mapForFlashProductReportsUIAmPm(
                endDate
            )
        }"


    }

    /**
     * The dates are not aligned here. The range used is whatever fetchFlashReports does with them.
     */
    fun getFlashReports(
        currentDateAndTime: LocalDateTime,
        endDateAndTime: LocalDateTime,
        requestType: NativeReportsRequestType,

        ) {
        viewModelScope.launch {
            fetchFlashReports(currentDateAndTime, endDateAndTime, requestType)
        }
    }

    /**
     * Exceptions declared here and thrown by the file calls propagate to the catch block in
     * downloadReport, which turns them into a Failure status.
     */
    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    private fun createFileDownloadStatus(
        base64Encoded: String,
        startDate: LocalDateTime,
        endDate: LocalDateTime,
        downloadType: DownloadType
    ): FileDownloadStatus {

        NABLog.d(TAG, "generalFile: $base64Encoded")
        val fileName = buildFileName(reportTypeName(downloadType), startDate, endDate)
        NABLog.d(TAG, "generalFile: file name: $fileName")

        // The decoded report is written to downloads under the name built from the type and the
        // aligned range. A null or non-File return leads to Failure below.
        val file = fileApi.saveFileToDownloadsFromBase64(
            base64 = base64Encoded, fileName = fileName
        )
        NABLog.d(
            TAG,
            "generalFile: file created successfully: ${file != null && file.exists()}\n path: ${file?.path}"
        )

        // The is-check also rejects null, and it smart-casts file so that both intents can be
        // built for it with the PDF MIME type.
        return if (file is File) {
            val openIntent = fileApi.getOpenFileIntentByFileAndDataType(
                file, "application/pdf", context
            )
            val shareIntent = fileApi.getSaveFileIntentByFileAndDataType(
                file, "application/pdf", context
            )

            FileDownloadStatus.Success(
                shareIntent = shareIntent, viewIntent = openIntent, fileName = file.name
            )
        } else {
            FileDownloadStatus.Failure(R.string.download_failed)
        }
    }

    /**
     * For example, a FLASH download yields "Flash_Report_" followed by the two mapForShareReports
     * strings joined by "_" and the suffix ".pdf".
     */
    private fun buildFileName(typePrefix: String, start: LocalDateTime, end: LocalDateTime): String {
        val startStr =
            NativeReportsDateTimeCalculator.mapForShareReports(start)
        val endStr = NativeReportsDateTimeCalculator.mapForShareReports(end)
        return "${typePrefix}_${startStr}_${endStr}.pdf"
    }

    /**
     * Only FLASH gets its own prefix, and every other DownloadType is named as a product sales
     * report.
     */
    private fun reportTypeName(type: DownloadType): String {
        return when (type) {
            DownloadType.FLASH -> "Flash_Report"
            else -> "Product_Sales_Report"
        }
    }


    /**
     * The range is aligned before launch, while the string mapping happens inside the try, so a
     * mapping failure is reported as a payment types error.
     */
    fun getPaymentTypesReports(
        requestType: NativeReportsRequestType,
        startDate: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime(),
        endDate: LocalDateTime = NativeReportsDateTimeCalculator.getTodayDateAndTime()
    ) {

        val mappedStartDate =
            getStartDateAndTime(requestType, startDate)

        val mappedEndDate = getEndDateAndTime(requestType, endDate)
        NABLog.d(
            TAG, "getPaymentTypesReports \n startDate: $mappedStartDate \n endDate: $mappedEndDate"
        )

        viewModelScope.launch {
            showProcessingDialog(true)
            try {
                val mappedStartDateString =
                    NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(mappedStartDate)
                val mappedEndDateString =
                    NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(mappedEndDate)

                val result = repo.getPaymentTypesReports(
                    merchantId = merchantNabPk(),
                    startDateAndTime = mappedStartDateString,
                    endDateAndTime = mappedEndDateString
                ).getOrThrow()

                NABLog.d(TAG, "getPaymentTypesReports result: $result")

                updateUiState {
                    this.copy(
                        paymentTypesState = this.paymentTypesState.copy(
                            reportsPaymentTypes = result
                        )
                    )
                }
                showProcessingDialog(false)

            } catch (e: Exception) {

                NABLog.e(
                    TAG,
                    "getPaymentTypesReports: Failed to fetch getPaymentTypesReports ${e.message ?: e.localizedMessage ?: e}",
                    e
                )

                // A failure sets showError and leaves any earlier reportsPaymentTypes in place.
                updateUiState {
                    this.copy(
                        paymentTypesState = this.paymentTypesState.copy(
                            showError = true
                        )
                    )
                }
                showProcessingDialog(false)

            }
        }
    }

    /**
     * Downloads use the same period alignment as the other reports, and the same aligned range
     * both queries the repository and names the saved file.
     */
    fun downloadReport(
        startDateAndTime: LocalDateTime,
        endDateAndTime: LocalDateTime,
        downloadType: DownloadType,
        requestType: NativeReportsRequestType


    ) {

        NABLog.d(
            TAG,
            """
                    downloadReport
                     startDate: $startDateAndTime
                     endDate: $endDateAndTime
                     Download Type: $downloadType
                    """
        )


        viewModelScope.launch {
            val mappedStartDateAndTime =
                getStartDateAndTime(requestType, startDateAndTime)
            val mappedEndDateAndTime = getEndDateAndTime(requestType, endDateAndTime)
            showProcessingDialog(true)

            try {

                val mappedStartDate =
                    NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(
                        mappedStartDateAndTime
                    )
                val mappedEndDate =
                    NativeReportsDateTimeCalculator.mapForReportsAnalyticsService(
                        mappedEndDateAndTime
                    )

                // The result's data field is treated as base64 file content and handed to
                // createFileDownloadStatus.
                val result = repo.downloadProductFlashSalesReports(
                    downloadType,
                    merchantNabPk(),
                    mappedStartDate,
                    mappedEndDate,
                ).getOrThrow()

                NABLog.d(TAG, "downloadReport result: $result")

                val status = createFileDownloadStatus(
                    result.data,
                    mappedStartDateAndTime,
                    mappedEndDateAndTime,
                    downloadType

                )

                // Success and save failure both arrive here as a FileDownloadStatus. Only
                // exceptions reach the catch block, which publishes a Failure with
                // download_failed.
                updateUiState {
                    this.copy(
                        moreState = this.moreState.copy(
                            fileDownloadStatus = status
                        )
                    )
                }
                showProcessingDialog(false)

            } catch (e: Exception) {

                NABLog.e(
                    TAG,
                    "downloadReport: Failed to download ${e.message ?: e.localizedMessage ?: e}",
                    e
                )

                updateUiState {
                    this.copy(
                        moreState = this.moreState.copy(
                            fileDownloadStatus = FileDownloadStatus.Failure(R.string.download_failed)
                        )
                    )
                }
                showProcessingDialog(false)
            }
        }
    }

    /**
     * Gives the anchor date for the comparison period. CUSTOM returns startDate unchanged, so the
     * callers compute the previous range from the same anchor.
     */
    private fun previousDateFor(
        requestType: NativeReportsRequestType,
        startDate: LocalDateTime
    ): LocalDateTime = when (requestType) {
        // DAILY compares against the day before `startDate`.
        NativeReportsRequestType.DAILY -> NativeReportsDateTimeCalculator.yesterday(startDate)
        NativeReportsRequestType.WEEKLY -> NativeReportsDateTimeCalculator.lastWeek(startDate)
        NativeReportsRequestType.MONTHLY -> NativeReportsDateTimeCalculator.lastMonth(startDate)
        NativeReportsRequestType.YEARLY -> NativeReportsDateTimeCalculator.lastYear(startDate)
        NativeReportsRequestType.CUSTOM -> startDate
    }


    /**
     * Skips work when there is nothing to sort or the mode is unchanged. Otherwise the sorting
     * runs on the compute dispatcher and the new mode is stored only afterwards, so the check at
     * the top always compares against the last published mode.
     */
    fun applySorting(sortMode: SortMode, details: ReportsTopSellersDetails?) {

        NABLog.d(TAG, "applySorting: Sorting requested for:  $sortMode")

        if (details == null) {
            NABLog.d(TAG, "applySorting: Cannot apply sorting to empty data ")
            return
        }

        if (topSellersSortMode == sortMode) {
            NABLog.d(
                TAG,
                "applySorting: Sorting not applied. Data already sorted by Sort Mode: $sortMode"
            )
            return
        }

        // The processing dialog brackets the background sort. The details object and the new
        // sortMode are then published in one state update.
        viewModelScope.launch {
            showProcessingDialog(true)
            withContext(dispatchers.compute) {
                sortTopSellers(details, sortMode)
            }
            updateUiState {
                this.copy(
                    topSellersState = this.topSellersState.copy(
                        reportsTopSellersDetails = details,
                        sortMode = sortMode
                    )
                )
            }
            showProcessingDialog(false)

        }

    }

    /* used by tests  */
    @VisibleForTesting
    fun showProcessingDialog(show: Boolean) {
        // Sets the screen-wide processing flag. The fetch methods call this in true/false pairs
        // around their work, and both the success path and the failure path hide it.
        updateUiState {
            this.copy(showProcessingDialog = show)
        }
    }

    /**
     * This and the following handlers reset one-shot fields after the screen has consumed them, so
     * the same result, error or dialog request is not delivered again. Result fields go back to
     * null.
     */
    fun onReportsVolumeDetailsHandled() {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(reports = null)
            )
        }
    }

    fun onReportsVolumeDetailsComparisonHandled() {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(comparisonReports = null)
            )
        }
    }

    fun onReportsVolumeChartsHandled() {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(reportVolumeCharts = null)
            )
        }
    }

    fun onReportsTopSellersDetailsHandled() {
        updateUiState {
            this.copy(
                topSellersState = this.topSellersState.copy(reportsTopSellersDetails = null)
            )
        }
    }

    /**
     * Progress flags go back to null rather than false, so they return to their unset value
     * instead of an explicit hide.
     */
    fun onVolumeDetailsProgressHandled() {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(showDetailsProgressDialog = null)
            )
        }
    }

    fun onVolumeChartsProgressHandled() {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(showChartsProgressDialog = null)
            )
        }
    }

    /**
     * Error flags are reset to false, unlike the nullable progress and result fields.
     */
    fun onVolumeChartsErrorHandled() {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(showChartError = false)
            )
        }
    }

    fun onPaymentTypesErrorHandled() {
        updateUiState {
            this.copy(
                paymentTypesState = this.paymentTypesState.copy(showError = false)
            )
        }
    }

    fun onTopSellersErrorHandled() {
        updateUiState {
            this.copy(
                topSellersState = this.topSellersState.copy(showError = false)
            )
        }
    }

    /**
     * Raises a one-shot request to show the volume filters, which onShowVolumeFilterIconHandled
     * clears.
     */
    fun onShowVolumeFilterIconClicked() {
        updateUiState {
            this.copy(
                showVolumeFilters = true
            )
        }
    }

    fun onShowVolumeFilterIconHandled() {
        updateUiState {
            this.copy(
                showVolumeFilters = false
            )
        }
    }

    fun onVolumeDetailsErrorHandled() {
        updateUiState {
            this.copy(
                volumeState = this.volumeState.copy(showDetailsError = false)
            )
        }
    }

    fun onProductSalesReportsItemsHandled() {
        updateUiState {
            this.copy(
                moreState = this.moreState.copy(productSalesReportsItems = null)
            )
        }
    }

    fun onFlashReportsItemsHandled() {
        updateUiState {
            this.copy(
                moreState = this.moreState.copy(flashReportsItems = null)
            )
        }
    }

    /**
     * Clearing the status prevents the download result from being shown again after the screen has
     * handled it.
     */
    fun onFileDownloadStatusHandled() {
        updateUiState {
            this.copy(
                moreState = this.moreState.copy(fileDownloadStatus = null)
            )
        }
    }

    fun onMoreStateErrorHandled() {
        updateUiState {
            this.copy(
                moreState = this.moreState.copy(showMoreStateError = null)
            )
        }
    }

    /**
     * BaseViewModel uses this to build the state before any update, with every field at its
     * default value.
     */
    override fun initialState(): NativeReportViewModelState {
        return NativeReportViewModelState()
    }

    fun onErrorMessageShown() {
        updateUiState { this.copy(showErrorDialog = false) }
    }

    /**
     * Returns the processing flag to null, its unset value, rather than false.
     */
    fun onProcessingDialogHandled() {
        updateUiState { this.copy(showProcessingDialog = null) }
    }

    /**
     * The Parcelable enum lets a request type travel in a Bundle or an intent.
     */
    @Parcelize
    enum class NativeReportsRequestType : Parcelable { DAILY, WEEKLY, MONTHLY, YEARLY, CUSTOM }

    /**
     * DAILY and CUSTOM keep the given date, and WEEKLY, MONTHLY and YEARLY snap to the first day
     * of their period. Every type except CUSTOM is then moved to the start of the day. For
     * example, MONTHLY with a mid-month afternoon becomes the first of that month at the start of
     * the day, while CUSTOM keeps the exact time.
     */
    fun getStartDateAndTime(
        requestType: NativeReportsRequestType, localDateTime: LocalDateTime
    ): LocalDateTime {
        val lDT = when (requestType) {
            NativeReportsRequestType.DAILY -> localDateTime
            NativeReportsRequestType.WEEKLY -> NativeReportsDateTimeCalculator.getFirstDayOfWeek(
                localDateTime
            )

            NativeReportsRequestType.MONTHLY -> NativeReportsDateTimeCalculator.getFirstDayOfMonth(
                localDateTime
            )

            NativeReportsRequestType.YEARLY -> NativeReportsDateTimeCalculator.getFirstDayOfYear(
                localDateTime
            )

            NativeReportsRequestType.CUSTOM -> localDateTime
        }
        return if (NativeReportsRequestType.CUSTOM == requestType) {
            lDT
        } else {
            NativeReportsDateTimeCalculator.getStartTimeOfDay(lDT)
        }
    }

    /**
     * Mirrors getStartDateAndTime: periods snap to their last day, and every type except CUSTOM is
     * moved to the end of the day. A DAILY afternoon becomes that day's end, which pairs with the
     * start-of-day result for one full day.
     */
    fun getEndDateAndTime(
        requestType: NativeReportsRequestType, localDateTime: LocalDateTime
    ): LocalDateTime {
        val lDT = when (requestType) {
            NativeReportsRequestType.DAILY -> localDateTime
            NativeReportsRequestType.WEEKLY -> NativeReportsDateTimeCalculator.getLastDayOfWeek(
                localDateTime
            )

            NativeReportsRequestType.MONTHLY -> NativeReportsDateTimeCalculator.getLastDayOfMonth(
                localDateTime
            )

            NativeReportsRequestType.YEARLY -> NativeReportsDateTimeCalculator.getLastDayOfYear(
                localDateTime
            )

            NativeReportsRequestType.CUSTOM -> localDateTime
        }
        return if (NativeReportsRequestType.CUSTOM == requestType) {
            lDT
        } else {
            NativeReportsDateTimeCalculator.getEndTimeOfDay(lDT)
        }
    }

    /**
     * This string is the merchantId in every repository request made here. A failure in the
     * provider propagates to the caller's catch block.
     */
    internal fun merchantNabPk(): String {
        return merchantIdProvider.requireMerchantNabPk.toString()
    }
}
