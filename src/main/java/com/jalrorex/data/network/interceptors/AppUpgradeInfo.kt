/*
 * Upgrade details read from a 403 body; JSON key error_message fills the optional message.
 */
package com.jalrorex.data.network.interceptors

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppUpgradeInfo(
    val forceUpgrade: Boolean,
    val version: String,
    val versionCode: Int,
    @Json(name = "error_message") val message: String?
)
