package com.jalrorex.data.settings

import com.jalrorex.domain.settings.FundingSettings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is optional; a missing or null key stays null rather than falling back to false or
 * an empty string.
 */
@JsonClass(generateAdapter = true)
data class FundingSettingsDataModel(
    @Json(name = "is_nf_qualified") val nextDayFundingQualified: Boolean? = null,
    @Json(name = "is_sf_qualified") val sameDayFundingQualified: Boolean? = null,
    @Json(name = "is_if_qualified") val instantFundingQualified: Boolean? = null,
    @Json(name = "is_nf") val nextDayFundingEnabled: Boolean? = null,
    @Json(name = "is_sf") val sameDayFundingEnabled: Boolean? = null,
    @Json(name = "is_if") val instantFundingEnabled: Boolean? = null,
    @Json(name = "name") val fundingCardName: String? = null,
    @Json(name = "last4") val fundingCardNumberLast4: String? = null,
    @Json(name = "expires") val fundingCardExpiryDate: String? = null
) {
    /**
     * Arguments are positional and must follow the FundingSettings parameter order: three
     * qualified flags, three enabled flags, then the card name, last four digits and expiry.
     */
    fun toDomain() = FundingSettings(
        nextDayFundingQualified,
        sameDayFundingQualified,
        instantFundingQualified,
        nextDayFundingEnabled,
        sameDayFundingEnabled,
        instantFundingEnabled,
        fundingCardName,
        fundingCardNumberLast4,
        fundingCardExpiryDate
    )
}
