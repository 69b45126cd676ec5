package com.jalrorex.tasks.transaction

import com.jalrorex.presentation.string.ContextString

/**
 * A transaction summary UI state that carries a ContextString as its content.
 */
internal data class TransactionSummaryError(val content: ContextString) : TransactionSummaryUIState
