/*
 * Pairs a gift card's payment data with the amount to load and an optional sales item id.
 */
package com.jalrorex.domain.common

import java.math.BigDecimal

data class LoadGiftCardData(
    val giftCard: CardPaymentData,
    val amount: BigDecimal,
    var salesItemId: Long? = null
)
