/*
 * Result of adding a tip: its id, the response and status codes and messages, and a gift card
 * reference.
 */
package com.jalrorex.domain.payments

data class AddTipResult(
    val tipId: Long,
    val response: String,
    val responseCode: String,
    val statusCode: String,
    val statusMessage: String,
    val giftcardReferenceId: String
)
