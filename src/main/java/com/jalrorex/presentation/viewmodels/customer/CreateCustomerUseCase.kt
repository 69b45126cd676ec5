/*
 * Creates a customer by passing the name, email and phone fields of the parameters to the customer
 * repository and returning its result unchanged.
 */
package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.data.customer.CreateCustomerResult
import com.jalrorex.data.customer.CustomerRepository
import com.jalrorex.domain.base.SuspendUseCase

class CreateCustomerUseCase(private val customerRepository: CustomerRepository) :
    SuspendUseCase<CreateCustomerParams, CreateCustomerResult> {

    /**
     * The return type is inferred from the repository call.
     */
    override suspend fun run(params: CreateCustomerParams) = customerRepository.createCustomer(
        params.firstName,
        params.lastName,
        params.emailAddress,
        params.phoneNumber,
    )
}
