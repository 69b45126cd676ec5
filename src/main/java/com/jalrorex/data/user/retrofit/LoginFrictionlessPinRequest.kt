/*
 * Request body that sends the PIN under the single JSON key "pin".
 */
package com.jalrorex.data.user.retrofit

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginFrictionlessPinRequest(
    @Json(name = "pin") val pin: String,
)
