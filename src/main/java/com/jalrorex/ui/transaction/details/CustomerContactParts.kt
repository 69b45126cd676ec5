package com.jalrorex.ui.transaction.details

import com.jalrorex.api.model.Customer

/**
 * Extracts a customer's display triple `(firstName, lastName, phoneNumber)`
 * from a [Customer].
 */
class CustomerContactParts(private val customer: Customer) {
    /**
     * Each part is passed through unchanged, so any of the three may be null.
     */
    operator fun invoke(): Triple<String?, String?, String?> =
        Triple(customer.firstName, customer.lastName, customer.phoneNumber)
}
