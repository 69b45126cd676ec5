package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.data.customer.DeleteCustomerResult

/** The outcome of deleting the customer. */
data class DeleteCustomerResultUpdated(val result: DeleteCustomerResult) : CustomerDetailsUiState
