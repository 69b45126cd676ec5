/*
 * Describes a cash payment for JSON: it adds due and tendered amounts to the transaction and
 * gift-card data it hands to PaymentDataModelV2.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.GiftCardLoadRequest
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * transactionData and giftCardData are bare constructor parameters, not properties, and go only to
 * the superclass; giftCardData defaults to null when omitted.
 */
@JsonClass(generateAdapter = true)
class CashPaymentDataModelV2(
    @Json(name = "transaction_data")
    transactionData: TransactionDataDataModel,
    @Json(name = "gift_card_data")
    giftCardData:  List<GiftCardLoadRequest>?=null,
    @Json(name = "due_amount")
    val dueAmount: BigDecimal,
    @Json(name = "tendered_amount")
    val tenderedAmount: BigDecimal
) : PaymentDataModelV2(transactionData,giftCardData)
