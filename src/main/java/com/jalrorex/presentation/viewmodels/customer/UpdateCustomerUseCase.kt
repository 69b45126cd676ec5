/*
 * Forwards the given customer to the repository's update call and returns its
 * UpdateCustomerResult, with no dispatcher switch or checks in the use case itself.
 */
package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.api.model.Customer
import com.jalrorex.data.customer.CustomerRepository
import com.jalrorex.data.customer.UpdateCustomerResult
import com.jalrorex.domain.base.SuspendUseCase

class UpdateCustomerUseCase(private val customerRepository: CustomerRepository) :
    SuspendUseCase<Customer, UpdateCustomerResult> {

    override suspend fun run(customer: Customer) = customerRepository.updateCustomer(customer)
}
