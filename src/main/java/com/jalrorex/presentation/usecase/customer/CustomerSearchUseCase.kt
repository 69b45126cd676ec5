/*
 * Returns customers either by search query or, when filtering is on, by fetching customers
 * repeatedly and keeping those with a phone number or email.
 */
package com.jalrorex.presentation.usecase.customer

import com.jalrorex.api.interfaces.CustomerInterface
import com.jalrorex.api.model.Customer
import com.jalrorex.domain.base.SuspendUseCase

class CustomerSearchUseCase(
    private val customerInterface: CustomerInterface
) : SuspendUseCase<CustomerSearchUseCase.CustomerSearchUseCaseParams, List<Customer>> {

    data class CustomerSearchUseCaseParams(
        val query: String,
        val minimumValidCustomers: Int = 25,
        val filterValidContactInfo: Boolean = false
    )

    override suspend fun run(params: CustomerSearchUseCaseParams): List<Customer> {

        return if (!params.filterValidContactInfo){

            // A null search result becomes an empty list.
            customerInterface.getCustomersBySearch(params.query) ?: listOf()

        } else {

            val allCustomers = ArrayList<Customer>(25)

            // Keep fetching until enough customers with contact info are collected or no more are returned
            while (allCustomers.size <= params.minimumValidCustomers) {
                // The loop stops once more than minimumValidCustomers are kept or a fetch returns
                // empty. With the default of 25, a batch that takes the count from 20 to 30 ends
                // the loop at 30, so results can exceed the minimum.
                val customers = customerInterface.getCustomers()

                if (customers.isEmpty())
                    break

                allCustomers.addAll(customers.filter { it.hasPhoneNumber() || it.emails.isNotEmpty() })
            }

            allCustomers
        }
    }
}
