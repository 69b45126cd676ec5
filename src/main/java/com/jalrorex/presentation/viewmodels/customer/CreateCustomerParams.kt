/*
 * Holds a new customer's name and contact details plus an optional, nullable conflict strategy.
 */
package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.data.customer.CreateCustomerConflictStrategy

data class CreateCustomerParams(
    val firstName: String,
    val lastName: String,
    val emailAddress: String,
    val phoneNumber: String,
    val customerConflictStrategy: CreateCustomerConflictStrategy?
)
