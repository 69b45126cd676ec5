package com.jalrorex.data.settings

import com.jalrorex.domain.settings.TwoFactorSettings
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The key is_ecp maps to enabled, so the generated adapter must keep that pairing when either name
 * changes.
 */
@JsonClass(generateAdapter = true)
data class TwoFactorSettingsDataModel(
    @Json(name = "is_ecp") val enabled: Boolean? = null,
    @Json(name = "mobile_number") val mobileNumber: String? = null,
    @Json(name = "force_two_factor") val forceTwoFactor: Boolean? = null,
) {
    /**
     * Values, nulls included, are passed on positionally in the order enabled, mobile number,
     * force two factor.
     */
    fun toDomain(): TwoFactorSettings =
        TwoFactorSettings(enabled, mobileNumber, forceTwoFactor)
}
