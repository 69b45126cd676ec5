/*
 * Defines the JSON body of a sale request: a gift card receipt, user events as a string, and card
 * or cash payment parts that default to null.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.GiftCardReceiptDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TransactionSaleRequestV2(
  @Json(name = "receipt") val receipt: GiftCardReceiptDataModel,
  @Json(name = "user_events") val userEvents: String,
  @Json(name = "card") val card: PaymentDataModelV2? = null,
  @Json(name = "cash") val cash: CashPaymentDataModelV2? = null
)
