/*
 * Describes a printer with required printer_id and name strings and an ip_address that may be
 * null.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrinterInfo(
    @Json(name = "printer_id") val printerId: String,
    val name: String,
    @Json(name = "ip_address") val ipAddress: String?
)
