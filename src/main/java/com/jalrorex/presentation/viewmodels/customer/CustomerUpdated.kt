package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.api.model.Customer

/** The customer whose details the screen shows; it fills the fields. */
data class CustomerUpdated(val customer: Customer) : CustomerDetailsUiState
