package com.jalrorex.ui.customer

import com.jalrorex.api.model.Customer
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.viewmodels.UiState

/**
 * UI state for the customer list, defaulting to no customers, no processing dialog, not updated
 * and internet available.
 */
data class CustomerListState(
    val matchingCustomerList: List<Customer> = ArrayList(),
    val processingContent: DialogContent? = null,
    val isListUpdated: Boolean = false,
    val isInternetAvailable: Boolean = true,
) : UiState
