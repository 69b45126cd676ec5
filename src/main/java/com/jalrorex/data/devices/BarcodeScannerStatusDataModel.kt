/*
 * Holds a barcode scanner's brand and type, mapped by Moshi to snake_case JSON keys.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BarcodeScannerStatusDataModel(
    @Json(name = "scanner_brand") val brand: String,
    @Json(name = "scanner_type") val type: String
)
