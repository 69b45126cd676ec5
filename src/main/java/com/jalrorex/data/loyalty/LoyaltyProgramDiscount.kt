package com.jalrorex.data.loyalty

import com.jalrorex.domain.common.Money

/**
 * Represents a discount associated with a loyalty program.
 *
 * @param type The type of discount, see [LoyaltyProgramDiscountType].
 * @param amount The amount of the discount.
 * @param code A code associated with the discount.
 * @param description A human-readable description of the discount.
 * @param dollarAmount An optional [Money] value of the discount.
 */
data class LoyaltyProgramDiscount(
    val type: LoyaltyProgramDiscountType,
    val amount: String,
    val code: String,
    var description: String,
    var dollarAmount: Money?,
)
