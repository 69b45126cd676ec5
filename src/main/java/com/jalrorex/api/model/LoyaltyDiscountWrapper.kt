package com.jalrorex.api.model

/**
 * A loyalty reward placed in the cart as an express discount. It takes the wrapped discount's
 * value, type and name, and carries the reward code the receipt sends with it.
 */
class LoyaltyDiscountWrapper(
    val discount: Discount,
    val rewardCode: String,
) : Discount(discount.value, discount.type) {
    /**
     * Beyond value and type, only the name is carried over from discount.
     */
    init {
        name = discount.name
    }
}
