package com.jalrorex.tasks.customer

import com.jalrorex.api.model.Customer

/**
 * Outcome of creating a customer, with an error message and whether the customer already existed.
 */
data class CreateCustomerResult(
    val customer: Customer?,
    val errorMessage: String,
    val customerAlreadyExists: Boolean
)
