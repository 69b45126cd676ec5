/*
 * Holds the JSON body of a gift card load reply and turns it into the domain GiftCardLoadResult.
 * Moshi fills it through GiftCardLoadResponseJsonAdapter, mapping the snake_case keys named in
 * each @Json. The three amounts may be absent, while the six strings must be present and non-null.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.api.util.Extensions
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardLoadResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class GiftCardLoadResponse(
    @Json(name = "amount_requested")
    val amountRequested: BigDecimal? = null,
    @Json(name = "authorized_amount")
    val amountAuthorized: BigDecimal? = null,
    @Json(name = "available_balance")
    val availableBalance: BigDecimal? = null,
    @Json(name = "response")
    val response: String,
    @Json(name = "response_code")
    val responseCode: String,
    @Json(name = "gift_card_reference_id")
    val giftcardReferenceId: String,
    @Json(name = "gift_card_type")
    val giftcardType: String,
    @Json(name = "status_code")
    val statusCode: String,
    @Json(name = "status_message")
    val statusMessage: String
) {
    /**
     * An absent or null available_balance becomes Money of zero, so the result always carries a
     * balance. The requested and authorized amounts go through Extensions.toMoney instead, and the
     * six strings pass through unchanged.
     */
    fun toGiftCardLoadResult(): GiftCardLoadResult {
        return GiftCardLoadResult(
            amountRequested = Extensions.toMoney(amountRequested),
            amountAuthorized = Extensions.toMoney(amountAuthorized),
            availableBalance = Money(availableBalance ?: BigDecimal.ZERO),
            response = response,
            responseCode = responseCode,
            giftcardReferenceId = giftcardReferenceId,
            giftcardType = giftcardType,
            statusCode = statusCode,
            statusMessage = statusMessage
        )
    }
}
