package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.presentation.string.ContextString

/**
 * What the details screen allows for this customer: one with transactions keeps its name and
 * can't be deleted, and its action button opens the transactions.
 */
data class CustomerDataUpdated(
    val customerHasTransactions: Boolean,
    val actionButtonText: ContextString,
    val actionButtonEnabled: Boolean,
    val showRecurringInvoices: Boolean
) : CustomerDetailsUiState
