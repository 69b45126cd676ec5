package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The card and transaction data of a pre-authorization, sent under "preauth". The request id
 * comes from the transaction data, as for the other card payloads.
 */
@JsonClass(generateAdapter = true)
data class PreAuthDataModel(
    @Json(name = "credit_card") val creditCard: CreditCardDataModel,
    @Json(name = "transaction_data") val transactionData: TransactionDataDataModel,
) {
    /**
     * This is computed from transactionData at construction, so it is written to JSON but never
     * set from it.
     */
    @Json(name = "request_id")
    val requestId: String = transactionData.requestId
}
