/*
 * Declares suspending create, delete and update operations on customers, each reporting its
 * outcome through its own result type; creation can also take an optional conflict strategy.
 */
package com.jalrorex.data.customer

import com.jalrorex.api.model.Customer

interface CustomerRepository {
    suspend fun createCustomer(
        firstName: String,
        lastName: String,
        email: String,
        reference: String,
        strategy: CreateCustomerConflictStrategy? = null
    ): CreateCustomerResult

    suspend fun deleteCustomer(customer: Customer): DeleteCustomerResult
    suspend fun updateCustomer(customer: Customer): UpdateCustomerResult
}
