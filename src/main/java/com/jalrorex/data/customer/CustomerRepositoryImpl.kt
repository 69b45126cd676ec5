/*
 * Implements the repository by handing each call to the remote data source, which makes the API
 * call and catches its exceptions. The create result passes through unchanged, while delete and
 * update wrap what comes back.
 */
package com.jalrorex.data.customer

import com.jalrorex.api.model.Customer

class CustomerRepositoryImpl(
    private val remoteCustomerDataSource: RemoteCustomerDataSource
) : CustomerRepository {
    override suspend fun createCustomer(
        firstName: String,
        lastName: String,
        email: String,
        reference: String,
        strategy: CreateCustomerConflictStrategy?
    ): CreateCustomerResult {
        return remoteCustomerDataSource.postCreateCustomer(firstName, lastName, email, reference, strategy)
    }

    override suspend fun deleteCustomer(customer: Customer): DeleteCustomerResult {
        val success = remoteCustomerDataSource.postCustomerDeletion(customer)
        return DeleteCustomerResult(success)
    }

    override suspend fun updateCustomer(customer: Customer): UpdateCustomerResult {
        val errorMsg = remoteCustomerDataSource.postCustomerUpdate(customer)
        // Success is true only for a non-null empty string; any other text, and also null, counts
        // as failure and is kept as the error.
        return UpdateCustomerResult(errorMsg?.isEmpty() == true, errorMsg)
    }
}
