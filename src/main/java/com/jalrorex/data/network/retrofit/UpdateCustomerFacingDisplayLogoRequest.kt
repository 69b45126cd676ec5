/*
 * Request body that nests the logo settings under the JSON key merchant_settings.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateCustomerFacingDisplayLogoRequest(
    @Json(name = "merchant_settings")
    val merchantSettingsForCustomLogo: MerchantSettingsForCustomLogo,
) {
    /**
     * Lets callers pass just the image string, which is wrapped in MerchantSettingsForCustomLogo.
     */
    constructor(imageData: String) : this(MerchantSettingsForCustomLogo(imageData))
}
