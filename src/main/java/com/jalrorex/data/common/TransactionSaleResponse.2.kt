package com.jalrorex.data.common

import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.payments.TransactionType

/**
 * Absent invoice number, unique id and datetime become empty strings, while absent nested objects
 * and gift card lists stay null. The receipt is non-null in V2Response, so it always maps.
 */
fun V2Response.toTransactionSaleResult(transactionType: TransactionType): TransactionSaleResult {
    return TransactionSaleResult(
        customerData = response.customer?.toDomain(),
        invoiceNumber = response.invoiceNumber ?: "",
        transactionResponse = response.transactionResponse?.toDomain(),
        uniqueId = response.uniqueId ?: "",
        datetime = response.datetime ?: "",
        giftCardResponseData = response.giftCardResponses?.map { it.toDomain() },
        entityData = response.entity?.toDomain(),
        receiptData = receipt.toDomain(),
        transactionType = transactionType,
        id = response.id,
        changeAmount = response.changeAmount,
    )
}
