/*
 * Holds the JSON body for the non-QSR card update. Moshi's generated adapter serializes it under
 * snake_case keys.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateCardRequest(
    @Json(name = "credit_card")
    val creditCard: CreditCardDataModel,

    @Json(name = "ticket_close")
    val ticketClose: Boolean,

    @Json(name = "transaction_data")
    val transactionData: TransactionDataDataModel,
)
