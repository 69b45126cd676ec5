/*
 * Pairs qualified and enabled flags for next-day, same-day and instant funding, and keeps card
 * name, last four digits and expiry as strings.
 */
package com.jalrorex.domain.settings

data class FundingSettings(
    val nextDayFundingQualified: Boolean? = null,
    val sameDayFundingQualified: Boolean? = null,
    val instantFundingQualified: Boolean? = null,
    val nextDayFundingEnabled: Boolean? = null,
    val sameDayFundingEnabled: Boolean? = null,
    val instantFundingEnabled: Boolean? = null,
    val fundingCardName: String? = null,
    val fundingCardNumberLast4: String? = null,
    val fundingCardExpiryDate: String? = null
)
