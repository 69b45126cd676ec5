package com.jalrorex.data.loyalty

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Contains information about the customer's loyalty status, designed to be displayed
 * on a loyalty status screen
 *
 * @property discountType The type of discount associated with the loyalty program, see [LoyaltyProgramDiscountType].
 * @property discountAmount The amount of the discount.
 * @property loyaltyPointsEarned The number of loyalty points the customer has earned so far.
 * @property loyaltyPointRewardThreshold The number of loyalty points required to unlock the reward.
 * @property discountCode An optional discount code.
 * @property qrCode An optional QR code [Bitmap].
 * @property rewardAvailable A boolean indicating if a loyalty reward (e.g., a discount) is currently
 *                          available to be redeemed by the customer.
 */
@Parcelize
data class LoyaltyStatusDisplayInfo(
    val discountType: LoyaltyProgramDiscountType,
    val discountAmount: String,
    var loyaltyPointsEarned: Int,
    val loyaltyPointRewardThreshold: Int,
    val discountCode: String? = null,
    val qrCode: Bitmap? = null,
    val rewardAvailable: Boolean = false,
): Parcelable
