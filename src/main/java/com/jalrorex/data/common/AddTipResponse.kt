/*
 * Models the JSON reply to an add-tip request as six required fields and copies them, in
 * declaration order, into the domain AddTipResult.
 */
package com.jalrorex.data.common

import com.jalrorex.domain.payments.AddTipResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddTipResponse(
    @Json(name = "tip_id") val tipId : Long,
    @Json(name = "response") val response : String,
    @Json(name = "response_code") val responseCode: String,
    @Json(name = "status_code") val statusCode: String,
    @Json(name = "status_message") val statusMessage: String,
    @Json(name = "gift_card_reference_id") val giftcardReferenceId: String
){
    /**
     * Arguments are passed by position, so their order must match the parameter order of
     * AddTipResult's constructor.
     */
    fun toAddTipResult() = AddTipResult(
        tipId,
        response,
        responseCode,
        statusCode,
        statusMessage,
        giftcardReferenceId
    )
}
