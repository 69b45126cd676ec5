package com.jalrorex.tasks.transaction

import com.jalrorex.api.TransactionListWithHeader

// UI State
data class TransactionSummaryState(
    val transactionSummary: List<TransactionListWithHeader> = mutableListOf(),
    val batchCloseTime: String? = null
) : TransactionSummaryUIState
