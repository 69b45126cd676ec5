/*
 * Describes one kitchen display by its kds_id, name and ip_address, all required strings.
 */
package com.jalrorex.data.kitchendisplay

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Display(
    @Json(name = "kds_id")
    val kdsId: String,
    val name: String,
    @Json(name = "ip_address")
    val ipAddress: String
)
