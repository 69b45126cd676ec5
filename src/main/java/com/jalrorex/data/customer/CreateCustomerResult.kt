/*
 * Holds a create-customer outcome; the default values describe a general failure with no customer
 * and no message.
 */
package com.jalrorex.data.customer

import com.jalrorex.api.model.Customer

data class CreateCustomerResult(
    val status: CreateCustomerResultStatus = CreateCustomerResultStatus.GeneralError,
    val customer: Customer? = null,
    val errorMessage: String? = null
)
