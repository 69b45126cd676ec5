/*
 * Deletes the given customer through the customer repository and hands back the repository's
 * DeleteCustomerResult; the use case adds no checks or dispatcher switch of its own.
 */
package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.api.model.Customer
import com.jalrorex.data.customer.CustomerRepository
import com.jalrorex.data.customer.DeleteCustomerResult
import com.jalrorex.domain.base.SuspendUseCase

class DeleteCustomerUseCase(private val customerRepository: CustomerRepository) :
    SuspendUseCase<Customer, DeleteCustomerResult> {

    override suspend fun run(customer: Customer): DeleteCustomerResult =
        customerRepository.deleteCustomer(customer)
}
