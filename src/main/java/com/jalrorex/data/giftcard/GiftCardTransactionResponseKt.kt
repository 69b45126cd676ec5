/*
 * Maps a parsed gift card transaction response to the domain GiftCardSaleResult, converting entity
 * and receipt and passing saleType through unchanged.
 */
@file:JvmName("GiftCardTransactionResponseKt")

package com.jalrorex.data.giftcard

import com.jalrorex.domain.giftcard.GiftCardSaleResult

fun GiftCardTransactionResponse.toGiftCardSaleResult(): GiftCardSaleResult =
    GiftCardSaleResult(
        entity = entity.toDomain(),
        receipt = receipt.toDomain(),
        saleType = saleType,
    )
