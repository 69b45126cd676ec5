/*
 * Holds the update-card response body and maps it to the domain UpdateTicketCardResult. The
 * transaction response and entity are required, and the two strings are optional.
 */
package com.jalrorex.data.tickets

import com.jalrorex.data.giftcard.EntityDataModelV2
import com.jalrorex.data.giftcard.TransactionResponseDataModel
import com.jalrorex.domain.tickets.UpdateTicketCardResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateCardResponse(
    @Json(name = "transaction_response")
    val transactionResponse: TransactionResponseDataModel,
    @Json(name = "entity") val entity: EntityDataModelV2,
    @Json(name = "invoice_number") val invoiceNumber: String? = null,
    @Json(name = "unique_id") val uniqueId: String? = null
) {
    fun toUpdateCardResult(): UpdateTicketCardResult {
        return UpdateTicketCardResult(
            transactionResponse = transactionResponse.toDomain(),
            entity = entity.toDomain(),
            invoiceNumber = invoiceNumber.orEmpty(),
            uniqueId = uniqueId.orEmpty()
        )
    }
}
