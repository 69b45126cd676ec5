package com.jalrorex.data.giftcard

import com.jalrorex.api.util.toMoney
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.v2.GiftCardResponseData
import com.jalrorex.domain.giftcard.toGiftCardType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Every property except statusMessage is nullable, so status_message is the only key that must be
 * present and non-null for parsing to succeed.
 */
@JsonClass(generateAdapter = true)
data class GiftCardResponseDataModel(
    @Json(name = "amount_requested") val amountRequested: BigDecimal?,
    @Json(name = "authorized_amount") val authorizedAmount: BigDecimal?,
    @Json(name = "available_balance") val availableBalance: BigDecimal?,
    @Json(name = "processor_reference_token") val processorRefToken: String?,
    @Json(name = "response") val resoonse: String?,
    @Json(name = "status_code") val statusCode: String?,
    @Json(name = "status_message") val statusMessage: String,
    @Json(name = "response_code") val responseCode: String?,
    @Json(name = "processor_response_id") val processorResponseId: Long?,
    @Json(name = "last4") val last4: String?,
    @Json(name = "gift_card_type") val giftCardType: String?,
    @Json(name = "gc_id") val giftCardId: Long?,
    @Json(name = "gift_card_reference_id") val giftCardReferenceId: String?,
    @Json(name = "http_status_code") val httpStatusCode: Long?,
) {
    /**
     * A missing authorized_amount becomes Money("0"), while a missing requested amount or balance
     * stays null. giftCardType passes through toGiftCardType only when it is non-null.
     */
    fun toDomain(): GiftCardResponseData {
        return GiftCardResponseData(
            amountRequested = amountRequested?.toMoney(),
            authorizedAmount = authorizedAmount?.toMoney() ?: Money("0"),
            availableBalance = availableBalance?.toMoney(),
            processorReferenceToken = processorRefToken,
            response = resoonse,
            statusCode = statusCode,
            statusMessage = statusMessage,
            responseCode = responseCode,
            processorResponseId = processorResponseId,
            last4 = last4,
            giftCardType = giftCardType?.toGiftCardType(),
            giftCardReferenceId = giftCardReferenceId,
            httpStatusCode = httpStatusCode
        )
    }
}
