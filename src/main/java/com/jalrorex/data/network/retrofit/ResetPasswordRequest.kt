/*
 * Password-reset request body holding one required email string.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetPasswordRequest(
    val email: String
)
