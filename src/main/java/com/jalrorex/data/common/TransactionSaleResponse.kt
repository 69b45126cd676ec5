/*
 * Models the JSON body returned for a sale, with every field nullable and mapped from a snake_case
 * key, and maps a V2Response's response body and receipt into the domain TransactionSaleResult.
 */
package com.jalrorex.data.common

import com.jalrorex.data.giftcard.EntityDataModelV2
import com.jalrorex.data.giftcard.GiftCardResponseDataModel
import com.jalrorex.data.giftcard.TransactionResponseDataModel
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.payments.TransactionType

/**
 * Every parameter except transactionResponse defaults to null, so JSON that lacks those keys still
 * decodes. transactionResponse has no default and must be passed when constructing in code.
 */
@JsonClass(generateAdapter = true)
data class TransactionSaleResponse(
    @param:Json(name = "customer")
    val customer: CustomerDataModel? = null,
    @param:Json(name = "transaction_response")
    val transactionResponse: TransactionResponseDataModel?,
    @param:Json(name = "gift_card_response")
    val giftCardResponses: List<GiftCardResponseDataModel>? = null,
    @param:Json(name = "entity")
    val entity: EntityDataModelV2? = null,
    @param:Json(name = "invoice_number")
    val invoiceNumber: String? = null,
    @param:Json(name = "unique_id")
    val uniqueId: String? = null,
    @param:Json(name = "datetime")
    val datetime: String? = null,
    @param:Json(name = "id")
    val id: Long? = null,
    @param:Json(name = "change_amount")
    val changeAmount: BigDecimal? = null,
)

/**
 * A missing invoice number, unique id or datetime becomes an empty string, while nested models
 * stay null when absent. The receipt is always converted, and transactionType comes from the
 * caller rather than from JSON.
 */
fun V2Response.toTransactionSaleResult(transactionType: TransactionType): TransactionSaleResult {
    return TransactionSaleResult(
        customer = response.customer?.toDomain(),
        invoiceNumber = response.invoiceNumber ?: "",
        transactionResponse = response.transactionResponse?.toDomain(),
        uniqueId = response.uniqueId ?: "",
        datetime = response.datetime ?: "",
        giftCardResponse = response.giftCardResponses?.map { it.toDomain() },
        entity = response.entity?.toDomain(),
        receipt = receipt.toDomain(),
        transactionType = transactionType,
        id = response.id,
        changeAmount = response.changeAmount,
    )
}
