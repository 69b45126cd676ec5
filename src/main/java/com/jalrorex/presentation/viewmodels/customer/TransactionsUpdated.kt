package com.jalrorex.presentation.viewmodels.customer

/** Opens the customer's transactions: the customer's id, and whether it is a PayAnywhere customer. */
data class TransactionsUpdated(val showTransactions: Pair<Long, Boolean>) : CustomerDetailsUiState
