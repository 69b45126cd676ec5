/*
 * Holds a completed gift card sale's entity, receipt and sale type as one
 * GiftCardTransactionResult.
 */
package com.jalrorex.domain.giftcard

import com.jalrorex.domain.common.EntityData
import com.jalrorex.domain.common.ReceiptData

data class GiftCardSaleResult(
    val entity: EntityData,
    val receipt: ReceiptData,
    val saleType: String,
) : GiftCardTransactionResult
