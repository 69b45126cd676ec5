/*
 * Groups every settings section; each part is nullable and defaults to null, so Settings() builds
 * an instance with nothing set.
 */
package com.jalrorex.domain.settings

data class Settings(
    val edgeSettings: EdgeSettings? = null,
    val merchantSettings: MerchantSettings? = null,
    val userSettings: UserSettings? = null,
    val feedback: Feedback? = null,
    val loyalty: Loyalty? = null,
    val twoFactorSettings: TwoFactorSettings? = null,
    val fundingSettings: FundingSettings? = null
)
