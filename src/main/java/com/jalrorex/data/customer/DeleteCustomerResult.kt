/*
 * Wraps whether a customer deletion succeeded, as reported by the remote data source.
 */
package com.jalrorex.data.customer

data class DeleteCustomerResult(val success: Boolean)
