/*
 * Request body carrying the new frictionless PIN under the frictionless_pin key.
 */
package com.jalrorex.data.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateFrictionlessPinRequest(
    @Json(name = "frictionless_pin") val frictionlessPin: String
)
