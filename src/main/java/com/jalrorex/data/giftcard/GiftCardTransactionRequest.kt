/*
 * Request body for a gift card transaction, serialized by Moshi through its generated adapter;
 * type falls back to "gc" when omitted, and only update_ticket may be null.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftCardTransactionRequest(
    @Json(name = "type") val type: String = "gc",
    @Json(name = "update_ticket") val updateTicket: Boolean?,
    @Json(name = "transaction_data") val transactionData: TransactionDataDataModel,
    @Json(name = "card") val card: GiftCardDataModel,
    @Json(name = "receipt") val receipt: GiftCardReceiptDataModel,
    @Json(name = "user_events") val userEvents: String,
)
