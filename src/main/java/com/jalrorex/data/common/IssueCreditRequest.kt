/*
 * Request body with every field required and non-null: amount as text, card data, coordinates,
 * transaction source and username, mapped to names such as transaction_source.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IssueCreditRequest(
    @Json(name = "amount")
    val amount: String,
    @Json(name = "card")
    val card: CreditCardDataModel,
    @Json(name = "latitude")
    val latitude: Double,
    @Json(name = "longitude")
    val longitude: Double,
    @Json(name = "transaction_source")
    val transactionSource: String,
    @Json(name = "username")
    val username: String
)
