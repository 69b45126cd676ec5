/*
 * Holds the sale screen's view state as an immutable ViewModelViewState; every field has a
 * default, so SaleViewState() yields a state with every flag false.
 */
package com.jalrorex.presentation.viewmodels.sale

import com.jalrorex.presentation.viewmodels.ViewModelViewState

data class SaleViewState(
    val customerLinked: Boolean = false,
    val linkedCustomerName: String = "",
    val showCustomerLoyaltyDiscountToggle: Boolean = false,
    val customerLoyaltyDiscountDescription: String = "",
    val showProcessing: Boolean = false,
    val linkedCustomerDiscountEnabled: Boolean = false
): ViewModelViewState
