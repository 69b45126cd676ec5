/*
 * Maps one JSON record to Kotlin properties through Moshi name annotations and converts it to the
 * domain type EntityDataV2.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.EntityDataV2
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EntityDataModelV2(
    @Json(name = "id") val transactionId: Long,
    @Json(name = "datetime") val dateTime: String,
    @Json(name = "is_debit") val debit: Boolean?,
    @Json(name = "is_gift_card") val giftcard: Boolean?,
    @Json(name = "input_type") val inputType: String?,
    @Json(name = "last4") val last4: String,
    @Json(name = "credit_card_input_type") val creditCardInputType: String,
    @Json(name = "name_on_card") val nameOnCard: String?
) {
    /**
     * Replaces a null debit or gift-card flag with false. The nullable inputType and nameOnCard
     * stay null, and every other field is copied unchanged.
     */
    fun toDomain(): EntityDataV2 {
        return EntityDataV2(
            transactionId = transactionId,
            dateTime = dateTime,
            debit = debit ?: false,
            giftCard = giftcard ?: false,
            inputType = inputType,
            last4 = last4,
            creditCardInputType = creditCardInputType,
            nameOnCard = nameOnCard
        )
    }
}
