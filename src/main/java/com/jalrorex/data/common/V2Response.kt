/*
 * Holds the three required parts of a decoded sale reply: the transaction result, its gift card
 * receipt and the sale type string.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.GiftCardReceiptDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class V2Response(
    @Json(name = "response")
    val response: TransactionSaleResponse,
    @Json(name = "receipt")
    val receipt: GiftCardReceiptDataModel,
    @Json(name = "sale_type")
    val saleType: String,
)
