/*
 * Holds the result of a sale transaction, including customer, invoice, response, gift-card results
 * and receipt data.
 */
package com.jalrorex.domain.common.v2

import com.jalrorex.domain.common.EntityDataV2
import com.jalrorex.domain.common.ReceiptData
import com.jalrorex.domain.common.TransactionResponseData
import com.jalrorex.domain.payments.TransactionType
import java.math.BigDecimal

/**
 * extras defaults to an empty list, id and changeAmount default to null, and receipt and
 * transactionType must be given.
 */
data class TransactionSaleResult(
    val customer: CustomerData?,
    val invoiceNumber: String,
    val transactionResponse: TransactionResponseData?,
    val uniqueId: String,
    val datetime: String,

    val giftCardResponse: List<GiftCardResponseData>?,

    val entity: EntityDataV2?,

    val extras: List<String?> = emptyList(),

    val receipt: ReceiptData,

    val transactionType: TransactionType,

    val id: Long? = null,

    val changeAmount: BigDecimal? = null,

    )
