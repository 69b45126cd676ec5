/*
 * Immutable record of a customer's two ids, names, email addresses and invoices.
 */
package com.jalrorex.domain.common.v2

data class CustomerData(
    val id: Long,
    val payAnywhereId: Long,
    val firstName: String,
    val lastName: String,
    val emailAddresses: List<String>,
    val invoices: List<String>
)
