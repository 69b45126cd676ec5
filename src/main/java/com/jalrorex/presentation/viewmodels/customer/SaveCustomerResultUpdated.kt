package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.presentation.string.ContextString

/** The outcome of saving the customer: whether it succeeded, and the error if not. */
data class SaveCustomerResultUpdated(val result: Pair<Boolean, ContextString?>) : CustomerDetailsUiState
