package com.jalrorex.data.common

import com.jalrorex.data.giftcard.CreditCardDataModel
import com.jalrorex.data.giftcard.GiftCardLoadRequest
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only creditCardData is a property here; the other two arguments are passed up.
 */
@JsonClass(generateAdapter = true)
class CreditCardPaymentDataModelV2(
    @Json(name = "transaction_data") transactionData: TransactionDataDataModel,
    @Json(name = "gift_card_data") giftCardData: List<GiftCardLoadRequest>? = null,
    @Json(name = "credit_card") val creditCardData: CreditCardDataModel
): PaymentDataModelV2(
    transactionData = transactionData,
    giftCardData = giftCardData,
)
