/*
 * Shows transaction summary rows, each a TransactionListWithHeader, in a RecyclerView, with a
 * separate layout for the custom-date row. refresh replaces the whole list and rebinds everything;
 * setBatchCloseTime and setTransactionPrintClickListener only store state that later bindings and
 * clicks read. onBindViewHolder fills totals and a clock-based date range, then picks a title and
 * click action from the row's range kind and forwards taps to TransactionSummaryListener. The
 * three print-report rows show content only when printEnabled is true and otherwise hide their
 * text. Exceptions thrown while binding are logged, not propagated.
 */
package com.jalrorex.util.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.api.TransactionListWithHeader
import com.jalrorex.api.Util
import com.jalrorex.api.util.toMoneyString
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.ext.isNotNullAndNotEmpty
import com.jalrorex.ui.transaction.report.TransactionReportActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Locale

/**
 * printEnabled is fixed at construction and decides whether the closing, detail and extended
 * closing report rows show text or are blanked.
 */
class TransactionSummaryAdapter(
    private val printEnabled: Boolean
) : RecyclerView.Adapter<TransactionSummaryAdapter.TransactionSummaryViewHolder>() {
    companion object {
        /**
         * onCreateViewHolder maps only this value to the custom layout; any other view type,
         * including unknown ones, gets the transaction row layout.
         */
        private const val CUSTOM_VIEW_TYPE = 0
        private const val TRANSACTION_VIEW_TYPE = 1
    }

    /**
     * Read inside each click lambda at click time, so a listener set after binding still receives
     * clicks; while null, taps do nothing.
     */
    private var listener: TransactionSummaryListener? = null

    /**
     * Private copy of the rows; only refresh changes it, so later edits to the caller's list are
     * not seen until refresh runs again.
     */
    private val transactions = mutableListOf<TransactionListWithHeader>()

    /**
     * Day format shared by the yesterday, weekly and monthly ranges; the today branch uses its own
     * time-only format instead.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)

    /**
     * Builds the header date text from the device clock at bind time, not from the row's own data;
     * only the range kind of the row at position picks the pattern. A missing row, a custom range
     * or any other kind yields an empty string.
     */
    private fun formatDateRange(context: Context, position: Int): String {
        val cal: Calendar = Calendar.getInstance()
        // Read before any branch moves cal, so the yearly text is always the current year.
        val currentYear = cal[Calendar.YEAR]

        transactions.getOrNull(position)?.let {
            return when (it.transactionListRange) {
                is TransactionListWithHeader.TransactionListRange.TODAY -> {
                    // create todays date format
                    val dateFormat: DateFormat = SimpleDateFormat("K:mm a", Locale.US)
                    // Today shows the time of binding rather than a date, with the hour counted 0
                    // to 11 and an AM or PM marker.
                    val currentHourTime = dateFormat.format(cal.time).toString()
                    context.getString(R.string.as_of_time, currentHourTime)
                }

                is TransactionListWithHeader.TransactionListRange.YESTERDAY -> {
                    // Calendar.add rolls the month and year back as needed, so on the first of a
                    // month this shows the last day of the previous month.
                    cal.add(Calendar.DATE, -1)
                    val yesterday = dateFormat.format(cal.time).toString()
                    yesterday
                }

                is TransactionListWithHeader.TransactionListRange.WEEKLY -> {
                    // End is captured first because the next line moves cal; the range runs from
                    // the start of the week to today.
                    val endTime = dateFormat.format(cal.time).toString()
                    // Setting DAY_OF_WEEK keeps cal in the same calendar week, whose first day
                    // follows Calendar's default locale; with Sunday-first weeks, a Wednesday
                    // binding gives a range starting three days earlier.
                    cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
                    val startTime = dateFormat.format(cal.time).toString()
                    "$startTime - $endTime"
                }

                is TransactionListWithHeader.TransactionListRange.MONTHLY -> {
                    val endTime = dateFormat.format(cal.time).toString()
                    // Moving to day 1 of the same month gives a month-to-date range; binding on
                    // the 15th shows the 1st through the 15th.
                    cal[Calendar.DATE] = 1
                    val startTime = dateFormat.format(cal.time).toString()
                    "$startTime - $endTime"
                }

                is TransactionListWithHeader.TransactionListRange.YEARLY -> {
                    "$currentYear"
                }

                else -> ""
            }
        }
        // Reached only when position has no row in the list.
        return ""
    }

    override fun getItemCount(): Int = transactions.size

    override fun getItemViewType(position: Int) = when {
        // Indexes the list directly, so position must be below getItemCount; every range kind
        // except CUSTOM uses the transaction row layout.
        transactions[position].transactionListRange !is TransactionListWithHeader.TransactionListRange.CUSTOM -> TRANSACTION_VIEW_TYPE
        else -> CUSTOM_VIEW_TYPE
    }

    /**
     * Replaces the rows wholesale and rebinds every item; no diffing is done, so callers pass the
     * full list each time.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refresh(transactionSummary: List<TransactionListWithHeader>) {
        transactions.clear()
        transactions.addAll(transactionSummary)
        notifyDataSetChanged()
    }

    /**
     * Raw close time string, read only when a most recent closing report row is bound.
     */
    private var batchCloseTime: String? = null

    /**
     * Stores the value without notifying, so rows already on screen keep their old text until
     * refresh or another rebind.
     */
    fun setBatchCloseTime(buildDate: String?) {
        this.batchCloseTime = buildDate
    }

    fun setTransactionPrintClickListener(listener: TransactionSummaryListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: TransactionSummaryViewHolder, position: Int) {
        val context = holder.itemView.context
        try {
            // Custom rows carry no text to fill; they only forward a tap to onCustomReportClicked
            // and skip the rest of binding.
            if (holder.viewType == CUSTOM_VIEW_TYPE) {
                holder.itemView.setOnClickListener {
                    listener?.onCustomReportClicked()
                }
                return
            }

            if (holder.viewType == TRANSACTION_VIEW_TYPE) {
                // A position outside the list binds nothing and leaves the holder's previous
                // contents.
                transactions.getOrNull(position)?.let { transactionSummaryRow ->
                    if (position > 0) {
                        // A row without headerTotals shows a count of 0 and a total of 0.00.
                        val transCount = transactionSummaryRow.headerTotals?.transactionCount ?: 0
                        val total = transactionSummaryRow.headerTotals?.totalSales?.toMoneyString() ?: "0.00"
                        holder.transactionTotal.text = total
                        val dateRange = formatDateRange(context, position)
                        holder.transactionDateRange.text = dateRange
                        holder.transactionCount.text = context.getString(R.string.transaction_count, transCount)
                        // Views are made visible again because holders are recycled and the
                        // print-report branches may have set them to GONE or INVISIBLE in an
                        // earlier binding.
                        holder.transactionDateRange.visibility = VISIBLE
                        holder.transactionTotal.visibility = VISIBLE
                        holder.transactionRangeTitle.visibility = VISIBLE
                        holder.transactionCount.visibility = VISIBLE
                    }
                    // Reset to gray before the branch because the print-report rows recolor the
                    // total with the primary color.
                    holder.transactionTotal.setTextColor(ContextCompat.getColor(context, R.color.navigation_drawer_gray))

                    when (val transactionListRange = transactionSummaryRow.transactionListRange) {
                        is TransactionListWithHeader.TransactionListRange.MOST_RECENT_CLOSING_REPORT -> {
                            // With printing enabled the total slot becomes a bold Print label and
                            // the date slot shows the last batch close time.
                            if (printEnabled) {
                                holder.transactionRangeTitle.setText(R.string.most_recent_closing_report)
                                holder.transactionTotal.setTypeface(null, Typeface.BOLD)
                                holder.transactionTotal.setText(R.string.report_print)
                                holder.transactionTotal.setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
                                holder.transactionDateRange.setText(R.string.progress_loading)

                                // The stored close time is parsed with a guessed format and
                                // reformatted to MM/dd/yyyy HH:mm:ss; a null or empty value, or
                                // one that fails to reformat, shows N/A.
                                val dateRange: String = if (isNotNullAndNotEmpty(batchCloseTime)) {
                                    batchCloseTime?.let { buildDate ->
                                        NABLog.d("batchCloseTime $buildDate")
                                        val buildFormat = Util.guessDateTimeFormat(batchCloseTime)
                                        Util.getDateFormatted(
                                            batchCloseTime, buildFormat, "MM/dd/yyyy HH:mm:ss"
                                        ) ?: "N/A"
                                    } ?: "N/A"
                                } else "N/A"
                                holder.transactionDateRange.text = dateRange
                                holder.itemView.setOnClickListener {
                                    // The shown text doubles as the availability flag: the
                                    // listener gets false only when the date slot reads exactly
                                    // N/A.
                                    val recentReportActive = holder.transactionDateRange.text != "N/A"
                                    listener?.onRecentClosingReportPrintClicked(recentReportActive)
                                }
                                // INVISIBLE keeps the count's space in the layout, unlike GONE.
                                holder.transactionCount.visibility = INVISIBLE
                            } else {
                                // Without printing, all four text views are hidden, leaving the
                                // row itself in the list with no text.
                                holder.transactionDateRange.visibility = GONE
                                holder.transactionTotal.visibility = GONE
                                holder.transactionRangeTitle.visibility = GONE
                                holder.transactionCount.visibility = GONE
                            }
                        }

                        is TransactionListWithHeader.TransactionListRange.DETAIL_REPORT -> {
                            if (printEnabled) {
                                holder.transactionRangeTitle.setText(R.string.sales_detail_report)
                                holder.transactionTotal.setTypeface(null, Typeface.BOLD)
                                holder.transactionTotal.setText(R.string.report_print)
                                holder.transactionTotal.setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
                                holder.transactionCount.visibility = GONE
                                holder.transactionDateRange.setText(R.string.sales_detail_report_description)
                                // The tap hands over the range's start date-time as the day to
                                // print.
                                holder.itemView.setOnClickListener {
                                    listener?.onDetailReportPrintClicked(
                                        transactionSummaryRow.transactionListRange.start
                                    )
                                }
                            } else {
                                holder.transactionDateRange.visibility = GONE
                                holder.transactionTotal.visibility = GONE
                                holder.transactionRangeTitle.visibility = GONE
                                holder.transactionCount.visibility = GONE
                            }
                        }

                        is TransactionListWithHeader.TransactionListRange.EXTENDED_CLOSING_REPORT -> {
                            if (printEnabled) {
                                holder.transactionRangeTitle.setText(R.string.recent_extended_closing_report)
                                holder.transactionTotal.setTypeface(null, Typeface.BOLD)
                                holder.transactionTotal.setText(R.string.report_print)
                                holder.transactionTotal.setTextColor(ContextCompat.getColor(context, R.color.primaryColor))
                                holder.transactionDateRange.setText(R.string.progress_loading)
                                holder.transactionDateRange.setText(R.string.extended_closing_report_range)
                                // The extended closing report callback takes no arguments; the
                                // date slot shows the extended_closing_report_range string.
                                holder.itemView.setOnClickListener {
                                    listener?.onExtendedClosingReportPrintClicked()
                                }
                                holder.transactionCount.visibility = INVISIBLE
                            } else {
                                holder.transactionDateRange.visibility = GONE
                                holder.transactionTotal.visibility = GONE
                                holder.transactionRangeTitle.visibility = GONE
                                holder.transactionCount.visibility = GONE
                            }
                        }

                        is TransactionListWithHeader.TransactionListRange.TODAY -> {
                            holder.transactionRangeTitle.setText(R.string.today)
                            // Today and yesterday both pass the Day range type; only the range
                            // object passed with the row differs between them.
                            holder.itemView.setOnClickListener {
                                listener?.onReportClicked(
                                    transactionSummaryRow,
                                    transactionSummaryRow.transactionListRange,
                                    TransactionReportActivity.ReportDateRangeType.Day
                                )
                            }
                        }

                        is TransactionListWithHeader.TransactionListRange.YESTERDAY -> {
                            holder.transactionRangeTitle.setText(R.string.yesterday)
                            holder.itemView.setOnClickListener {
                                listener?.onReportClicked(
                                    transactionSummaryRow,
                                    transactionSummaryRow.transactionListRange,
                                    TransactionReportActivity.ReportDateRangeType.Day
                                )
                            }
                        }

                        is TransactionListWithHeader.TransactionListRange.WEEKLY -> {
                            holder.transactionRangeTitle.setText(R.string.this_week)
                            holder.itemView.setOnClickListener {
                                // Week, month and year rows pass their matching range type
                                // alongside the row and its range.
                                listener?.onReportClicked(
                                    transactionSummaryRow,
                                    transactionSummaryRow.transactionListRange,
                                    TransactionReportActivity.ReportDateRangeType.Week
                                )
                            }
                        }

                        is TransactionListWithHeader.TransactionListRange.MONTHLY -> {
                            holder.transactionRangeTitle.setText(R.string.this_month)
                            holder.itemView.setOnClickListener {
                                listener?.onReportClicked(
                                    transactionSummaryRow,
                                    transactionSummaryRow.transactionListRange,
                                    TransactionReportActivity.ReportDateRangeType.Month
                                )
                            }
                        }

                        is TransactionListWithHeader.TransactionListRange.YEARLY -> {
                            holder.transactionRangeTitle.setText(R.string.this_year)
                            holder.itemView.setOnClickListener {
                                listener?.onReportClicked(
                                    transactionSummaryRow,
                                    transactionSummaryRow.transactionListRange,
                                    TransactionReportActivity.ReportDateRangeType.Year
                                )
                            }
                        }

                        else -> {
                            // Any range kind not matched above is titled and opened like today,
                            // with the Day range type.
                            holder.transactionRangeTitle.setText(R.string.today)
                            holder.itemView.setOnClickListener {
                                listener?.onReportClicked(
                                    transactionSummaryRow,
                                    transactionSummaryRow.transactionListRange,
                                    TransactionReportActivity.ReportDateRangeType.Day
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged rather than rethrown, so a failing row stays partly bound
            // instead of crashing the list.
            NABLog.e(this::class.simpleName, "onBindViewHolder error", e, true)
        }
    }

    /**
     * The view type is stored on the holder so binding can branch on it without asking the list
     * again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionSummaryViewHolder =
        when (viewType) {
            CUSTOM_VIEW_TYPE -> TransactionSummaryViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_custom_date_row, parent, false
                ),
                CUSTOM_VIEW_TYPE
            )


            else -> TransactionSummaryViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_list_transaction_row, parent, false
                ), TRANSACTION_VIEW_TYPE
            )
        }

    /**
     * Views are looked up on first access and cached; property names differ from the layout ids,
     * for example transactionDateRange reads employeeName and transactionCount reads
     * transactionTimeStamp. Binding never touches them on custom-layout holders.
     */
    class TransactionSummaryViewHolder(reportView: View, var viewType: Int) :
        RecyclerView.ViewHolder(reportView) {
        val transactionRangeTitle: TextView by lazy { findTransactionTypeView(reportView) }
        val transactionDateRange: TextView by lazy { findEmployeeNameView(reportView) }
        val transactionTotal: TextView by lazy { findTransactionValueView(reportView) }
        val transactionCount: TextView by lazy { findTimeStampView(reportView) }

        private fun findTimeStampView(view: View): TextView = view.findViewById(R.id.transactionTimeStamp)

        private fun findEmployeeNameView(view: View): TextView = view.findViewById(R.id.employeeName)

        private fun findTransactionTypeView(view: View): TextView = view.findViewById(R.id.transactionType)

        private fun findTransactionValueView(view: View): TextView = view.findViewById(R.id.transactionValue)
    }

    /**
     * Receives every row tap; range rows call onReportClicked and each print row has its own
     * method.
     */
    interface TransactionSummaryListener {
        fun onReportClicked(
            transactionListWithHeader: TransactionListWithHeader?,
            range: TransactionListWithHeader.TransactionListRange,
            rangeType: TransactionReportActivity.ReportDateRangeType
        )

        fun onCustomReportClicked()
        /**
         * day is the start of the detail report row's range.
         */
        fun onDetailReportPrintClicked(day: LocalDateTime)
        /**
         * enabled is false when the shown close time is N/A, meaning no batch close time was set
         * or it could not be reformatted.
         */
        fun onRecentClosingReportPrintClicked(enabled: Boolean)
        fun onExtendedClosingReportPrintClicked()
    }
}
