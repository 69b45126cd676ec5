/*
 * Pairs an update success flag with the error text that came back, if any.
 */
package com.jalrorex.data.customer

data class UpdateCustomerResult(val success: Boolean, val error: String?)
