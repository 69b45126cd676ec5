/*
 * Loads closed transactions and summary totals on the IO dispatcher, turns them into the rows of a
 * transaction summary list, and handles the print and navigation actions those rows raise. The
 * `initialize` method stores the closed payments in `transactionList` and their close time in
 * `batchCloseTime`. Both are reused by later refreshes, and the recent closing report print reads
 * `transactionList`. Each coroutine posts a progress dialog through `showProgress` before its work
 * and calls `dismissProgress` before it shows a snackbar or another dialog. Dialogs, snackbars and
 * screen changes all leave as view effects through `postViewEffect`.
 */
package com.jalrorex.tasks.transaction

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.ClosedBatch
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.TransactionInfo
import com.jalrorex.api.TransactionListWithHeader
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.network.retrofit.NativeReportService
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.DetailsReport
import com.jalrorex.domain.common.MerchantIdProvider
import com.jalrorex.domain.transaction.TransactionRepository
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.model.SnackbarContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.presentation.viewmodels.SnackbarViewEffect
import com.jalrorex.printer.interfaces.IPrinterApi
import com.jalrorex.ui.transaction.report.TransactionReportActivity
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.TransactionSummaryAdapter
import com.jalrorex.utils.BatchPrintingUtil
import java.time.LocalDateTime
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the adapter's listener, so the summary rows call the `on...Clicked` methods here
 * directly.
 */
class TransactionSummaryViewModel(
    private val transactionSummaryUseCase: TransactionSummaryUseCase,
    private val transactionRepository: TransactionRepository,
    private val settingsApi: SettingsApi,
    private val batchPrintingUtil: BatchPrintingUtil,
    private val printerApi: IPrinterApi,
    private val deviceUtil: DeviceUtil,
    private val reportService: NativeReportService,
    private val merchantIdProvider: MerchantIdProvider,
    dispatchers: CoroutineDispatchers,
    context: Context,
) : BaseViewModel<TransactionSummaryUIState>(context, dispatchers),
    TransactionSummaryAdapter.TransactionSummaryListener {

    /**
     * Set to true by `showProgress` and to false by `dismissProgress`.
     * `onUserSelectedFromViewPager` reads it to decide whether to post the progress dialog again.
     */
    private var progressShowing = false

    /**
     * Taken from the first closed payment in `initialize` and copied into every posted
     * `TransactionSummaryState`. It stays null before `initialize` finishes or when there are no
     * closed payments.
     */
    @VisibleForTesting
    var batchCloseTime: String? = null
    /**
     * Null until `initialize` has retrieved payments. `onRecentClosingReportPrintClicked` treats
     * null and empty alike, as having no report.
     */
    private var transactionList: List<TransactionInfo>? = null

    fun initialize() {
        NABLog.d(TAG, "initialize()")

        viewModelScope.launch {
            showProgress(R.string.processing)
            try {
                // The repository result is flattened into one list, and `filterIsInstance` keeps
                // only the `TransactionInfo` entries and drops any other element type.
                val payments = withContext(dispatchers.io) {
                    transactionRepository.retrieveClosedTransactions(settingsApi.isManualBatchCloseEnabled).flatten()
                        .filterIsInstance<TransactionInfo>()
                }
                transactionList = payments

                // Only the first payment's close time is kept. An empty list gives null.
                batchCloseTime = payments.firstOrNull()?.batchCloseTime

                val transactionSummaries = loadTransactionSummaries()

                dismissProgress()
                updateUiState { TransactionSummaryState(transactionSummary = transactionSummaries, batchCloseTime = batchCloseTime) }
            } catch (t: Throwable) {
                NABLog.e(TAG, "error loading transaction summaries", t)
                dismissProgress()
                showSnackbar(R.string.transaction_data_unavailable)
            }
        }
    }

    override fun initialState(): TransactionSummaryState = TransactionSummaryState()

    /**
     * Called when the user selects this page in the view pager
     */
    fun onUserSelectedFromViewPager() {
        if (progressShowing) {
            // Even if the user moved to a different page, we're still in a progress state
            showProgress(R.string.processing)
        }
    }

    /**
     * Rebuilds only the summary rows and reuses the `batchCloseTime` stored by `initialize`.
     * Closed transactions are not fetched again.
     */
    fun onRefreshTransactionSummaries() {
        NABLog.d(TAG, "onRefreshTransactionSummaries()")

        viewModelScope.launch {
            showProgress(R.string.processing)
            val transactionSummaries = loadTransactionSummaries()
            dismissProgress()
            if (transactionSummaries.isEmpty()) {
                showSnackbar(R.string.transaction_data_unavailable)
            } else {
                updateUiState { TransactionSummaryState(transactionSummary = transactionSummaries, batchCloseTime = batchCloseTime) }
            }
        }
    }

    /**
     * Clears the flag before posting the dismiss, so switching pages afterwards does not bring the
     * progress dialog back.
     */
    private fun dismissProgress() {
        progressShowing = false
        postDialog(DialogContent.DismissDialogContent)
    }

    /**
     * Builds the rows in a fixed order: the most recent closing and detail headers, then an
     * extended closing header when manual batch close is enabled, then the use case totals with
     * nulls removed, and finally a custom range row. For example, with manual close on and totals
     * `[a, null, b]`, the result is MOST_RECENT, DETAIL, EXTENDED, a, b, CUSTOM, which is six
     * rows.
     */
    private suspend fun loadTransactionSummaries(): List<TransactionListWithHeader> {
        val totals = withContext(dispatchers.io) {
            transactionSummaryUseCase.run(TransactionSummaryUseCase.NoParams)
        }

        val transactionSummaries: MutableList<TransactionListWithHeader> = ArrayList()

        transactionSummaries.add(TransactionListWithHeader(TransactionListWithHeader.TransactionListRange.MOST_RECENT_CLOSING_REPORT))
        transactionSummaries.add(TransactionListWithHeader(TransactionListWithHeader.TransactionListRange.DETAIL_REPORT))

        if (settingsApi.isManualBatchCloseEnabled) {
            transactionSummaries.add(
                TransactionListWithHeader(
                    TransactionListWithHeader.TransactionListRange.EXTENDED_CLOSING_REPORT,
                ),
            )
        }

        transactionSummaries.addAll(totals.filterNotNull())

        transactionSummaries.add(TransactionListWithHeader(TransactionListWithHeader.TransactionListRange.CUSTOM(null, null)))

        return transactionSummaries
    }

    /**
     * Shows the no-closing-report dialog instead of printing when the row has nothing to print or
     * no payments were loaded.
     */
    override fun onRecentClosingReportPrintClicked(hasReportToPrint: Boolean) {
        NABLog.d(TAG, "onRecentClosingReportPrintClicked(hasReportToPrint=$hasReportToPrint)")

        // The property is copied into a local so the null check smart-casts it, and the coroutine
        // prints the same list it checked.
        val transactionList = transactionList
        if (!hasReportToPrint || transactionList == null || transactionList.isEmpty()) {
            showNoClosingReportDialog()
            return
        }

        viewModelScope.launch {
            showProgress(R.string.printing)
            // Printing runs on the IO dispatcher, and the Boolean it returns picks which snackbar
            // `showPrintResult` shows.
            val success = withContext(dispatchers.io) {
                batchPrintingUtil.printClosedBatchReport(
                    transactionList,
                    printerApi,
                    dispatchers = dispatchers,
                    isTms = false,
                )
            }
            dismissProgress()
            showPrintResult(success)
        }
    }

    /**
     * Reached only through the positive action of the confirmation dialog posted by
     * `onDetailReportPrintClicked`. It fetches the sales detail report for the current merchant
     * and prints it.
     */
    private fun printDetailReport() {
        NABLog.d(TAG, "handlePrintDetailReportConfirmed()")

        viewModelScope.launch {
            showProgress(R.string.printing)
            try {
                val transactionDetails: DetailsReport = withContext(dispatchers.io) {
                    reportService.salesDetailReport(merchantIdProvider.requireMerchantNabPk)
                }

                NABLog.d(TAG, "fetched transaction details: $transactionDetails")

                // An empty report produces an informational alert instead of a print. Progress is
                // dismissed first so the flag is reset.
                if (transactionDetails.transactions.isEmpty()) {
                    dismissProgress()
                    postDialog(
                        DialogContent.AlertDialogContent(
                            message = stringRes(R.string.no_transaction_report),
                            title = stringRes(R.string.sales_detail_report)
                        ),
                    )
                    return@launch
                }

                val success: Boolean = withContext(dispatchers.io) {
                    batchPrintingUtil.printSalesDetailReport(transactionDetails, printerApi, true, dispatchers)
                }

                dismissProgress()
                showPrintResult(success)
            } catch (t: Throwable) {
                NABLog.e(TAG, "error fetching transaction details report", t)
                dismissProgress()
                showPrintResult(success = false)
            }
        }
    }

    /**
     * Maps the printer's Boolean result to the success or error snackbar.
     */
    private fun showPrintResult(success: Boolean) {
        if (success) {
            showSnackbar(R.string.report_print_success)
        } else {
            showSnackbar(R.string.print_error)
        }
    }

    override fun onCustomReportClicked() {
        postViewEffect(GotoTransactionSummaryForCustomDateRangeScreen.INSTANCE)
    }

    /**
     * Only posts a confirmation. Nothing is fetched or printed until the user confirms.
     */
    override fun onDetailReportPrintClicked(currentTime: LocalDateTime) {
        postDialog(
            DialogContent.AlertDialogContent(
                message = stringRes(R.string.print_details_report_confirmation),
                title = stringRes(R.string.sales_detail_report),
                negativeButtonText = stringRes(R.string.cancel),
                positiveAction = { printDetailReport() },
            ),
        )
    }

    override fun onExtendedClosingReportPrintClicked() {
        NABLog.d(TAG, "onExtendedClosingReportPrintClicked()")

        viewModelScope.launch {
            showProgress(R.string.printing)

            // The transaction service is looked up through `LegacyKoinProvider` at click time, not
            // injected through the constructor.
            val transactionService = LegacyKoinProvider.getTransactionServiceFactory().transactionService
            val allClosedTransactions: List<ClosedBatch>? = withContext(dispatchers.io) {
                transactionService.getAllClosedTransactions(deviceUtil.deviceID)
            }
            // A null or empty result from the service shows the same no-closing-report dialog as
            // the recent closing print.
            if (allClosedTransactions.isNullOrEmpty()) {
                dismissProgress()
                showNoClosingReportDialog()
                return@launch
            }

            val success: Boolean = withContext(dispatchers.io) {
                batchPrintingUtil.printAllClosedBatchReport(
                    allClosedTransactions,
                    printerApi,
                    dispatchers,
                    isTms = false,
                )
            }
            dismissProgress()
            showPrintResult(success)
        }
    }

    override fun onReportClicked(
        transactionListWithHeader: TransactionListWithHeader?,
        transactionListRange: TransactionListWithHeader.TransactionListRange,
        reportDateRangeType: TransactionReportActivity.ReportDateRangeType,
    ) {
        NABLog.d(
            TAG,
            "onReportClicked(" +
                "transactionListWithHeader=$transactionListWithHeader, " +
                "transactionListRange=$transactionListRange, " +
                "reportDateRangeType=$reportDateRangeType" +
                ")",
        )

        // A null row is logged and ignored, so no navigation happens. Otherwise all three
        // arguments are passed on to the report screen effect.
        if (transactionListWithHeader == null) {
            NABLog.e(TAG, "Expected transaction list and totals to be non-null, but got $transactionListWithHeader")
            return
        }
        postViewEffect(GotoTransactionReportScreen(transactionListWithHeader, transactionListRange, reportDateRangeType))
    }

    private fun showNoClosingReportDialog() {
        // The message is built from two string resources, and the second one is also used as the
        // title.
        postDialog(
            DialogContent.AlertDialogContent(
                message = stringRes(R.string.print_closing_report, R.string.no_closing_report),
                title = stringRes(R.string.no_closing_report),
            ),
        )
    }

    /**
     * Raises the flag before posting, so `onUserSelectedFromViewPager` can post the dialog again
     * while work is still running.
     */
    private fun showProgress(@StringRes id: Int) {
        progressShowing = true
        postDialog(DialogContent.ProgressDialogContent(message = stringRes(id)))
    }

    private fun showSnackbar(@StringRes id: Int) {
        postViewEffect(SnackbarViewEffect(SnackbarContent(stringRes(id))))
    }

    /**
     * Progress, alert and dismiss content all travel as a single `DialogViewEffect` type.
     */
    private fun postDialog(content: DialogContent) {
        postViewEffect(DialogViewEffect(content))
    }

    companion object {
        private val TAG = TransactionSummaryViewModel::class.java.simpleName
    }
}
