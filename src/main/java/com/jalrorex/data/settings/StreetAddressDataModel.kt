/*
 * Maps an address read from JSON, where any of the five fields may be absent or null, to the
 * domain StreetAddress.
 */
package com.jalrorex.data.settings

import com.jalrorex.domain.common.StreetAddress
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreetAddressDataModel(
    @Json(name = "address1") val address1: String? = null,
    @Json(name = "address2") val address2: String? = null,
    @Json(name = "city") val city: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "zip_code") val zipCode: String? = null
) {

    /**
     * orEmpty turns each null field into an empty string, so StreetAddress always receives five
     * non-null strings.
     */
    fun toDomain(): StreetAddress =
        StreetAddress(
            address1.orEmpty(),
            address2.orEmpty(),
            city.orEmpty(),
            state.orEmpty(),
            zipCode.orEmpty()
        )
}
