/*
 * Represents the whole settings payload as seven optional sections, each read from its own JSON
 * key, and turns it into the domain Settings object.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.settings.Settings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SettingsDataModel(
    @Json(name = "edge_settings")
    val edgeSettings: EdgeSettingsDataModel? = null,
    @Json(name = "merchant_settings")
    val merchantSettings: MerchantSettingsDataModel? = null,
    @Json(name = "user_settings")
    val userSettings: UserSettingsDataModel? = null,
    @Json(name = "feedback")
    val feedback: FeedbackDataModel? = null,
    @Json(name = "loyalty_vpc")
    val loyalty: LoyaltyDataModel? = null,
    @Json(name = "two_factor")
    val twoFactorSettings: TwoFactorSettingsDataModel? = null,
    @Json(name = "funding")
    val fundingSettings: FundingSettingsDataModel? = null,
)  {
    fun toDomain() = Settings(
        edgeSettings = edgeSettings?.toDomain(),
        merchantSettings = merchantSettings?.toDomain(),
        userSettings = userSettings?.toDomain(),
        feedback = feedback?.toDomain(),
        loyalty = loyalty?.toDomain(),
        twoFactorSettings = twoFactorSettings?.toDomain(),
        fundingSettings = fundingSettings?.toDomain()
    )
}
