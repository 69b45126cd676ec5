/*
 * A reward code check result: the discount type plus its amount, kept as a string.
 */
package com.jalrorex.data.loyalty

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoyaltyDiscountCodeVerificationResponse(
    val type: LoyaltyProgramDiscountType,
    val amount: String,
)
