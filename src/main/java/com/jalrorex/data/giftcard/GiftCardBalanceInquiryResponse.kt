/*
 * Holds a decoded gift card balance inquiry reply and converts it into the domain
 * GiftCardBalanceInquiryResult. Only availableBalance is optional.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardBalanceInquiryResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * generateAdapter = true pairs this class with GiftCardBalanceInquiryResponseJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class GiftCardBalanceInquiryResponse(
    @Json(name = "available_balance") val availableBalance: BigDecimal? = null,
    @Json(name = "response") val response: String,
    @Json(name = "response_code") val responseCode: String,
    @Json(name = "gift_card_reference_id") val giftcardReferenceId: String,
    @Json(name = "gift_card_type") val giftcardType: String,
    @Json(name = "status_code") val statusCode: String,
    @Json(name = "status_message") val statusMessage: String,
) {
    /**
     * A missing or null balance becomes Money of BigDecimal.ZERO, so the domain result always
     * carries an amount; the string fields pass through unchanged.
     */
    fun toGiftCardBalanceInquiryResult() = GiftCardBalanceInquiryResult(
        availableBalance = Money(availableBalance ?: BigDecimal.ZERO),
        response = response,
        responseCode = responseCode,
        giftcardReferenceId = giftcardReferenceId,
        giftcardType = giftcardType,
        statusCode = statusCode,
        statusMessage = statusMessage
    )
}
