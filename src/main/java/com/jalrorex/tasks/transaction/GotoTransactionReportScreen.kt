/*
 * A ViewEffect data value that bundles a header-grouped transaction list, its selected range and a
 * report date-range type, and is compared by value.
 */
package com.jalrorex.tasks.transaction

import com.jalrorex.api.TransactionListWithHeader
import com.jalrorex.presentation.viewmodels.ViewEffect
import com.jalrorex.ui.transaction.report.TransactionReportActivity

data class GotoTransactionReportScreen(
    val transactionListWithHeader: TransactionListWithHeader,
    val transactionListRange: TransactionListWithHeader.TransactionListRange,
    val reportDateRangeType: TransactionReportActivity.ReportDateRangeType
) : ViewEffect
