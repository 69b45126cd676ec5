/*
 * Immutable record of a card transaction's identifiers, card details and its response data.
 */
package com.jalrorex.domain.common

data class EntityData(
    val transactionId: Long,
    val dateTime: String,
    val debit: Boolean,
    val giftCard: Boolean,
    val inputType: String?,
    val last4: String,
    val transactionResponse: TransactionResponseData,
    val creditCardInputType: String,
    val nameOnCard: String?
)
