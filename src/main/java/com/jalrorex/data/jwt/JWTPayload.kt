/*
 * Holds the optional iat, exp and id numbers from a JWT payload.
 */
package com.jalrorex.data.jwt

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JWTPayload(
    val iat: Long?,
    val exp: Long?,
    val id: Long?
)
