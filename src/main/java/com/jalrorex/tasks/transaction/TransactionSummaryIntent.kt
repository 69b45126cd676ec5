package com.jalrorex.tasks.transaction

import android.content.Intent

/**
 * A transaction summary UI state that carries a single Android Intent.
 */
data class TransactionSummaryIntent(val intent: Intent) : TransactionSummaryUIState
