/*
 * Holds a merchant's logo string, read from the required JSON key custom_logo.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MerchantSettingsForCustomLogo(
    @Json(name = "custom_logo")
    val logoImageData: String
)
