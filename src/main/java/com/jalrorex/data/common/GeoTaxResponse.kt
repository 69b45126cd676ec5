/*
 * Response holding a state, city and county, all required strings.
 */
package com.jalrorex.data.common

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeoTaxResponse(
    val state: String,
    val city: String,
    val county: String
)
