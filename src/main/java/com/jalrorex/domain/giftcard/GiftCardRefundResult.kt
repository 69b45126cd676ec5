/*
 * Implements GiftCardTransactionResult; auth code, reference id, balance and refundType may be
 * null, and refundType stays null unless a caller passes REFUND or VOID.
 */
package com.jalrorex.domain.giftcard

import java.math.BigDecimal

/**
 * Response from a gift card refund transaction.
 */
data class GiftCardRefundResult(
    val id: Long,
    val responseCode: String,
    val authCode: String?,
    val giftcardReferenceId: String?,
    val availableBalance: BigDecimal?,
    val statusCode: String,
    val statusMessage: String,
    val refundType: RefundType? = null
) : GiftCardTransactionResult {

    enum class RefundType {
        REFUND,
        VOID
    }
}
