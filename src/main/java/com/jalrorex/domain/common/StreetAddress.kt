/*
 * Immutable postal address whose five text fields are all required and non-null.
 */
package com.jalrorex.domain.common

data class StreetAddress(
    val address1: String,
    val address2: String,
    val city: String,
    val state: String,
    val zipCode: String
)
