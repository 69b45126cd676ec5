/*
 * Request body for checking a reward code: code is serialized as rewardCode, and type defaults to
 * verify.
 */
package com.jalrorex.data.loyalty

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoyaltyDiscountCodeVerificationRequest(
    val type: String = "verify",
    @Json(name = "rewardCode")
    val code: String,
)
