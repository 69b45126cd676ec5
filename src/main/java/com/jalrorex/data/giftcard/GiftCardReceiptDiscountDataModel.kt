/*
 * Holds one receipt discount as a required id and amount, serialized as JSON with Moshi.
 */
package com.jalrorex.data.giftcard

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class GiftCardReceiptDiscountDataModel(
    @Json(name = "id") val id: Long,
    @Json(name = "amount") val amount: BigDecimal
)
