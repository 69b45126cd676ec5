/*
 * Mutable state for the receipt options screen: the customer's names, the linked customer, and
 * loyalty status text with a flag to show it.
 */
package com.jalrorex.presentation.viewmodels.share

import com.jalrorex.api.model.Customer
import com.jalrorex.presentation.viewmodels.UiState

class ReceiptOptionsViewModelState(
    var showLoyaltyStatusForCustomer: Boolean = false,
    var loyaltyStatusForCustomer: String = "",
    var customerFirstName: String = "",
    var customerLastName: String = "",
    var linkedCustomer: Customer? = null
): UiState
