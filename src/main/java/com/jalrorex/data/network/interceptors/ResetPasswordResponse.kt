/*
 * Holds a reset-password reply decoded by Moshi; every field has a default, so a missing key
 * leaves it false or null.
 */
package com.jalrorex.data.network.interceptors

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetPasswordResponse(
    @Json(name = "password_reset_needed")
    val resetNeeded: Boolean = false,
    @Json(name = "reason")
    val reason: String? = null,
    @Json(name = "code")
    val code: Int? = null,
    @Json(name = "message")
    val message: String? = null
)
