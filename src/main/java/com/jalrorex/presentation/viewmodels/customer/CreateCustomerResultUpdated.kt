/*
 * Creation UI state carrying the repository's result of a create-customer request.
 */
package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.data.customer.CreateCustomerResult

data class CreateCustomerResultUpdated(
    val result: CreateCustomerResult
) : CustomerCreationUiState
