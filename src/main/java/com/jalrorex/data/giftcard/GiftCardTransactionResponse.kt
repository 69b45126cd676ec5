/*
 * Response body of a gift card transaction, parsed by Moshi; all three fields are required and
 * non-null.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GiftCardTransactionResponse(
    @Json(name = "entity") val entity: EntityDataModel,
    @Json(name = "receipt") val receipt: GiftCardReceiptDataModel,
    @Json(name = "sale_type") val saleType: String,
)
