/*
 * Pairs the transaction response and entity from a ticket card update with its invoice number and
 * unique id.
 */
package com.jalrorex.domain.tickets

import com.jalrorex.domain.common.EntityDataV2
import com.jalrorex.domain.common.TransactionResponseData

data class UpdateTicketCardResult(
    val transactionResponse: TransactionResponseData,
    val entity: EntityDataV2,
    val invoiceNumber: String,
    val uniqueId: String,
) : UpdateCardResult
