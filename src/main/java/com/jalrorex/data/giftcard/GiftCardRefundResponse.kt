/*
 * Models a gift card refund response read from JSON and turns it into the domain
 * GiftCardRefundResult.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class GiftCardRefundResponse(

    @param:Json(name = "refund_id")
    val refundId: Long?,

    @param:Json(name = "void_id")
    val voidId: Long?,

    @param:Json(name = "response_code")
    val responseCode: String,

    @param:Json(name = "auth_code")
    val authCode: String?,

    @param:Json(name = "gift_card_reference_id")
    val giftcardReferenceId: String?,

    @param:Json(name = "available_balance")
    val availableBalance: BigDecimal?,

    @param:Json(name = "status_code")
    val statusCode: String,

    @param:Json(name = "status_message")
    val statusMessage: String,
) {
    /**
     * The id is refundId if present, else voidId, else -1. The type is VOID whenever refundId is
     * null, so refundId null with voidId 42 gives id 42 and VOID, and both null gives -1 and VOID.
     */
    fun toGiftCardRefundResult(): GiftCardRefundResult {
        val id = refundId ?: voidId ?: -1L
        val refundType = if (refundId == null) GiftCardRefundResult.RefundType.VOID
        else GiftCardRefundResult.RefundType.REFUND
        return GiftCardRefundResult(id, responseCode, authCode, giftcardReferenceId, availableBalance, statusCode, statusMessage, refundType)
    }
}
