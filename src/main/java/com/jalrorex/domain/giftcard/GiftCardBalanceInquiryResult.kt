package com.jalrorex.domain.giftcard

import com.jalrorex.domain.common.Money

/**
 * Response from a gift card balance inquiry transaction
 */
data class GiftCardBalanceInquiryResult(
    val availableBalance: Money,
    val response: String,
    val responseCode: String,
    val giftcardReferenceId: String,
    val giftcardType: String,
    val statusCode: String,
    val statusMessage: String
) : GiftCardTransactionResult
