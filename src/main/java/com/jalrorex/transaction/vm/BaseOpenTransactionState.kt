/*
 * Open base UI state carrying a transaction count string, empty by default.
 */
package com.jalrorex.transaction.vm

import com.jalrorex.presentation.viewmodels.UiState

open class BaseOpenTransactionState(val transactionCount: String = "") : UiState
