/*
 * The same card transaction record as EntityData, without the response field.
 */
package com.jalrorex.domain.common

data class EntityDataV2(
    val transactionId: Long,
    val dateTime: String,
    val debit: Boolean,
    val giftCard: Boolean,
    val inputType: String?,
    val last4: String,
    val creditCardInputType: String,
    val nameOnCard: String?
)
