/*
 * Sealed base for payment requests that carry transaction data and optional gift-card loads.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.GiftCardLoadRequest
import com.jalrorex.data.giftcard.TransactionDataDataModel
import com.squareup.moshi.Json

sealed class PaymentDataModelV2(
	val transactionData: TransactionDataDataModel,
	val giftCardData: List<GiftCardLoadRequest>? = null,
) : UniqueTransactionRequest() {
	/**
	 * Copied from transactionData once at construction and serialized under request_id.
	 */
	@Json(name = "request_id")
	override val requestId: String = transactionData.requestId
}
