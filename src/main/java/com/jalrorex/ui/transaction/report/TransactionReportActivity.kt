/*
 * Shows a transaction report for a date range passed in the launching intent: a toolbar title
 * built from that range, summary totals in header fields, and a transaction list that grows as the
 * user scrolls. onCreateActions inflates the view and sets up the list, then loadReport starts a
 * TransactionsReportTask whose results arrive in handleResponse. The first response fills the list
 * and the headers. Later responses, requested by the scroll listener when the last item becomes
 * visible, are appended to both transactionListWithHeader and the adapter. taskStart and
 * taskComplete show and dismiss a progress dialog, and onDestroy dismisses it as well.
 */
package com.jalrorex.ui.transaction.report

import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTransactionReportBinding
import com.jalrorex.api.TransactionListWithHeader
import com.jalrorex.api.TransactionTotals
import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import com.jalrorex.tasks.transaction.TransactionsReportTask
import com.jalrorex.ui.transaction.BaseTransactionsActivity
import com.jalrorex.util.list.TransactionReportAdapter
import java.math.BigDecimal
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class TransactionReportActivity : BaseTransactionsActivity(), TaskCallBackWithResponse {
    override fun taskCancelled() {}
    @VisibleForTesting
    val binding: ActivityTransactionReportBinding by viewBinding { ActivityTransactionReportBinding.inflate(layoutInflater) }

    /**
     * The launching intent stores an index into entries under EXTRA_REPORT_DATE_RANGE_TYPE, so
     * reordering these constants changes how stored ints are read.
     */
    enum class ReportDateRangeType {
        Day, Week, Month, Year, Custom
    }

    private lateinit var reportAdapter: TransactionReportAdapter
    /**
     * Item count at the last scroll-triggered load; a new load runs only when the adapter's count
     * differs from it.
     */
    private var previousItemCount = 0

    /**
     * Collects every loaded page, and its transactionListRange is what later page requests are
     * sent with.
     */
    private var transactionListWithHeader: TransactionListWithHeader? = null
    /**
     * Comes from the intent when that extra is given, otherwise from the first response's
     * headerTotals.
     */
    private var transactionTotals: TransactionTotals? = null
    /**
     * These extras are lazy, so the intent is read on first use rather than at construction.
     */
    private val transactionListRange by lazy { readTransactionListRangeExtra() }
    private val transactionTotalsExtra by lazy { readTransactionTotalsExtra() }
    private val reportDateRangeType by lazy { readReportDateRangeTypeExtra() }

    /**
     * Formats the range in the device's default zone. Week gives the start as "MMM d", then " - ",
     * then the end as "MMM d, " and the start year. Year gives only the start year. Custom, or a
     * null type, gives both full dates.
     */
    private val reportTitle: String
        get() {
            val startDate =
                transactionListRange.start.atZone(ZoneId.systemDefault())
            val endDate =
                transactionListRange.end.atZone(ZoneId.systemDefault())
            return when (reportDateRangeType) {
                ReportDateRangeType.Day -> startDate.format(DateTimeFormatter.ofPattern("MMMM d, yyyy"))
                ReportDateRangeType.Week -> {
                    startDate.format(DateTimeFormatter.ofPattern("MMM d")) + " - " +
                            endDate.format(DateTimeFormatter.ofPattern("MMM d, ")) +
                            startDate.year
                }

                ReportDateRangeType.Month -> startDate.format(DateTimeFormatter.ofPattern("MMMM, yyyy"))
                ReportDateRangeType.Year-> startDate.year.toString()
                else-> startDate.format(DateTimeFormatter.ofPattern("MMM d yyyy")) + " - " + endDate.format(DateTimeFormatter.ofPattern("MMM d yyyy"))
            }
        }

    private fun loadReport() {
        transactionTotals = transactionTotalsExtra
        transactionListWithHeader = TransactionListWithHeader(transactionListRange)
        // Custom ranges pass true as the task's third argument, while scroll-triggered loads
        // always pass false.
        TransactionsReportTask(this, transactionService, reportDateRangeType == ReportDateRangeType.Custom).execute(transactionListRange)
    }

    private fun onNavigationClick(@Suppress("UNUSED_PARAMETER") v: View) {
        finish()
    }

    private fun readTransactionListRangeExtra(): TransactionListWithHeader.TransactionListRange {
        // The result is forced non-null, so a missing range extra throws; the range drives both
        // the title and every request.
        return IntentCompat.getParcelableExtra(intent, EXTRA_TRANSACTION_LIST_RANGE, TransactionListWithHeader.TransactionListRange::class.java)!!
    }

    private fun readTransactionTotalsExtra(): TransactionTotals? {
        val extras = intent.extras
        if (extras != null) {
            return BundleCompat.getParcelable(
                extras,
                EXTRA_TRANSACTION_TOTALS,
                TransactionTotals::class.java
            )
        }
        return null
    }

    private fun readReportDateRangeTypeExtra(): ReportDateRangeType? {
        // With extras present but no such key, getInt returns 0, which selects Day. An int outside
        // the enum's range throws, and no extras at all gives null.
        return intent.extras?.getInt(EXTRA_REPORT_DATE_RANGE_TYPE)
            ?.let { ReportDateRangeType.entries[it] }
    }

    private fun setUpViews() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        reportAdapter = TransactionReportAdapter(deviceUtil.isTablet())
        binding.transactionList.adapter = reportAdapter
        binding.transactionList.layoutManager = layoutManager
        binding.transactionList.addOnScrollListener(getScrollListener(layoutManager))
        binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        binding.toolbar.setNavigationOnClickListener { v: View -> onNavigationClick(v) }
        binding.toolbar.title = reportTitle
    }

    fun getScrollListener(layoutManager: LinearLayoutManager): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount = recyclerView.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                // No further pages are requested in test drive. For example, with 30 items, first
                // visible 26 and 4 children, the sum reaches 30, so one request is sent and 30 is
                // recorded.
                if (!generalApi.isTestDrive) {
                    if (totalItemCount > 0) {
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            if (totalItemCount != previousItemCount) {
                                previousItemCount = totalItemCount
                                val transactionsReportTask = TransactionsReportTask(this@TransactionReportActivity, transactionService, false)
                                // Sends the range held in transactionListWithHeader, which
                                // handleResponse replaces with the first-page response.
                                transactionsReportTask.execute(transactionListWithHeader?.transactionListRange)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun handleResponse(response: Any?) {
        // Null responses, and responses that arrive once the activity is no longer valid, are
        // ignored. A non-null response must be a TransactionListWithHeader or the cast throws.
        if (isActivityValid() && response != null) {
            val results = response as TransactionListWithHeader

            // An empty adapter marks the first page: it replaces the stored list, and the headers
            // update only if totals are known from the intent or from this response.
            if(reportAdapter.currentList.isEmpty()) {
                this.transactionListWithHeader = results
                val headerData = results.headerTotals
                if(transactionTotals== null &&  headerData != null) {
                    transactionTotals =headerData
                }
                reportAdapter.submitList(results.transactionInfoList)
                transactionTotals?.let { updateHeaders(it) }
            } else {
                // Later pages are appended to the stored list, and a new combined list is
                // submitted, because ListAdapter skips diffing when handed the same list instance.
                this.transactionListWithHeader?.transactionInfoList?.addAll(results.transactionInfoList)
                reportAdapter.submitList(reportAdapter.currentList + results.transactionInfoList)
            }
        }
    }

    override fun onCreateActions() {
        super.onCreateActions()
        setContentView(binding.getRoot())
        setUpViews()
        // Views must exist before loadReport, since its response fills the adapter and the header
        // bindings.
        loadReport()
    }

    override fun onDestroy() {
        dialogCreator.dismissCurrentDialog()
        super.onDestroy()
    }

    override fun taskComplete() {
        dialogCreator.dismissCurrentDialog()
    }

    override fun taskStart() {
        dialogCreator.showProgressDialog(context, getString(R.string.loading))
    }

    @VisibleForTesting
    fun calculateNetSales(reportTotals: TransactionTotals): String {
        return Money(BigDecimal.ZERO
            .add(reportTotals.totalSales)
            .subtract(reportTotals.tipTotal)
            .subtract(reportTotals.taxTotal)
        ).toString()
    }

    @VisibleForTesting
    fun updateHeaders(reportTotals: TransactionTotals) {
        binding.netSales.text = calculateNetSales(reportTotals)
        binding.transactionCount.text = reportTotals.transactionCount.toString()
        binding.creditSales.text = Money(reportTotals.creditCardTotal).toString()
        binding.cashSales.text = Money( reportTotals.cashTotal).toString()
        binding.discounts.text = Money(reportTotals.discountTotal).toString()
        binding.taxTotal.text = Money(reportTotals.taxTotal).toString()
        binding.tipTotal.text = Money( reportTotals.tipTotal).toString()
        // Refund and void totals are shown negated; a null total stays null through the safe call
        // before reaching Money.
        binding.refundTotal.text = Money( reportTotals.refundTotal?.negate()).toString()
        binding.voidTotal.text = Money(reportTotals.voidTotal?.negate()).toString()
        binding.voidCount.text = Money(reportTotals.totalSales).toString()
    }

    companion object {
        const val EXTRA_TRANSACTION_LIST_RANGE = "transactionListRange"
        const val EXTRA_TRANSACTION_TOTALS = "transactionTotals"
        const val EXTRA_REPORT_DATE_RANGE_TYPE = "reportDateRangeType"
    }
}
