/*
 * Password-reset reply whose optional data flag defaults to null when the key is absent.
 */
package com.jalrorex.data.network.retrofit

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResetPasswordResponse(
    val data: Boolean? = null
)
