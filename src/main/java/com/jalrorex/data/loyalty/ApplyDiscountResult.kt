/*
 * The closed set of outcomes returned by LoyaltyProgram.applyDiscount. Each case is a singleton,
 * so a when over them can be exhaustive.
 */
package com.jalrorex.data.loyalty

sealed class ApplyDiscountResult {
    object Success : ApplyDiscountResult()
    object Fail : ApplyDiscountResult()
    object DiscountComplimentsSale : ApplyDiscountResult()
    object Disabled : ApplyDiscountResult()
    object PreauthNotAllowed : ApplyDiscountResult()
    object ComplimentarySale : ApplyDiscountResult()
}
