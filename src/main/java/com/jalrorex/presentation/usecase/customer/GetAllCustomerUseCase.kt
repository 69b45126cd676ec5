/*
 * Returns all customers or, when filtering is on, gathers fetched batches and keeps only customers
 * that have a phone number or email.
 */
package com.jalrorex.presentation.usecase.customer

import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.model.Customer
import com.jalrorex.domain.base.SuspendUseCase

class GetAllCustomerUseCase(
    private val customersHelper: CustomerInterface
) : SuspendUseCase<GetAllCustomerUseCase.GetAllCustomerUseCaseParams, List<Customer>> {

    data class GetAllCustomerUseCaseParams(
        val minimumValidCustomers: Int = 25,
        val filterValidContactInfo: Boolean = false
    )

    override suspend fun run(params: GetAllCustomerUseCaseParams): List<Customer> {

        return if (!params.filterValidContactInfo){

            // A null result from getCustomers becomes an empty list.
            customersHelper.getCustomers() ?: listOf()

        } else {

            val allCustomers = ArrayList<Customer>(25)

            // Keep fetching until enough customers with contact info are collected or no more are returned
            while (allCustomers.size <= params.minimumValidCustomers) {
                val customers = customersHelper.getCustomers()

                // Besides collecting more than minimumValidCustomers matches, an empty batch is
                // the only way out of the loop.
                if (customers.isEmpty())
                    break

                // Whole filtered batches are added, so 24 kept plus a batch with 5 matches returns
                // 29.
                allCustomers.addAll(customers.filter { it.hasPhoneNumber() || it.emails.isNotEmpty() })
            }

            allCustomers
        }
    }
}
