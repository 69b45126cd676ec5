/*
 * Event carrying a chosen customer, possibly null, plus its email choices.
 */
package com.jalrorex.events

import com.jalrorex.api.model.Customer

data class CustomerSelectedEvent(
    val customer: Customer?,
    val selectedCustomerEmail: String = "",
    val customerEmails: List<String> = emptyList(),
)
