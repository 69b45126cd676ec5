/*
 * Describes the JSON shape of a card transaction record, with @Json mapping snake_case keys such
 * as is_debit onto properties, and converts it into the domain EntityData.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.EntityData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntityDataModel(
    @Json(name = "id") val transactionId: Long,
    @Json(name = "datetime") val dateTime: String,
    @Json(name = "is_debit") val debit: Boolean?,
    @Json(name = "is_gift_card") val giftCard: Boolean?,
    @Json(name = "input_type") val inputType: String?,
    @Json(name = "last4") val last4: String,
    @Json(name = "transaction_response") val transactionResponse: TransactionResponseDataModel,
    @Json(name = "credit_card_input_type") val creditCardInputType: String,
    @Json(name = "name_on_card") val nameOnCard: String?
) {
    fun toDomain(): EntityData {
        return EntityData(
            transactionId = transactionId,
            dateTime = dateTime,
            debit = debit ?: false,
            giftCard = giftCard ?: false,
            inputType = inputType,
            last4 = last4,
            transactionResponse = transactionResponse.toDomain(),
            creditCardInputType = creditCardInputType,
            nameOnCard = nameOnCard
        )
    }
}
