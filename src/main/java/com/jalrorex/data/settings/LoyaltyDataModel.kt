/*
 * Carries loyalty program settings from JSON, where only enabled is required and the three text
 * fields may be absent or null, and maps them to the domain Loyalty.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.Loyalty
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoyaltyDataModel(
    val enabled: Boolean,
    @Json(name = "minimum_spend")
    val minimumToSpend: String?,
    @Json(name = "program_name")
    val programName: String?,
    @Json(name = "points_name")
    val pointsName: String?,
) {
    fun toDomain() = Loyalty(
        enabled = enabled,
        minimumToSpend = minimumToSpend,
        programName = programName,
        pointsName = pointsName,
    )

}
