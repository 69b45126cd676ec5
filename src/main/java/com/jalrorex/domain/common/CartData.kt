/*
 * Groups a cart's BigDecimal money totals with optional item, discount and gift-card lists and
 * notes.
 */
package com.jalrorex.domain.common

import java.math.BigDecimal

/**
 * tipAmount alone among the totals is nullable; itemLevelDiscountAmount and serviceFeeAmount
 * default to zero when omitted.
 */
data class CartData(
    val amount: BigDecimal,
    val subtotalAmount: BigDecimal,
    val taxAmount: BigDecimal,
    val tipAmount: BigDecimal?,
    val totalAmount: BigDecimal,
    val totalDiscountAmount: BigDecimal,
    val itemLevelDiscountAmount: BigDecimal = BigDecimal.ZERO,
    val serviceFeeAmount: BigDecimal = BigDecimal.ZERO,
    val items: List<TransactionItem>? = null,
    val discounts: List<TransactionDiscount>? = null,
    val giftCardsToLoad: List<LoadGiftCardData>? = null,
    val notes: String? = null,
    val cdActivated: Boolean? = null,
)
