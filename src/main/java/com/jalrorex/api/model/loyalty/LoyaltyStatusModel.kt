/*
 * Carries loyalty status: discount amount as text with its type, point counts, and nullable reward
 * and QR data.
 */
package com.jalrorex.api.model.loyalty

import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType

data class LoyaltyStatusModel(
    val amount: String,
    val type: LoyaltyProgramDiscountType,
    val pointsEarned: Int,
    val pointToEarn: Int,
    val rewardCode: String?,
    val qrCodeData: String?
)
