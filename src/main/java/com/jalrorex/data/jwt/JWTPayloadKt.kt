@file:JvmName("JWTPayloadKt")

package com.jalrorex.data.jwt

import android.util.Base64
import com.jalrorex.core.log.NABLog
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.koin.java.KoinJavaComponent
import java.io.IOException

/**
 * JWT payload is contained in the segment with index 1 (separated by `.`)
 */
private const val payloadSegmentIndex = 1

/**
 * Minimum number of segments to ensure a JWT token. It is separated by `.`.
 */
private const val minSegmentCount = 3

/**
 * Utility function to decode JWT payload from a given JWT token.
 *
 * @param jwtToken The JWT token to decode.
 * @return A [JWTPayload] object containing the decoded payload, or `null` if the token is invalid or cannot be decoded.
 */
fun decodeJWTPayload(jwtToken: String?): JWTPayload? {
    // Null tokens, tokens with fewer than three dot-separated segments, and undecodable payloads
    // all yield null rather than throwing.
    if (jwtToken == null) return null

    // Trailing segments beyond three are ignored; only segment 1 is read.
    val jwtSegments = jwtToken.split(".")
    if (jwtSegments.size < minSegmentCount) return null

    // Used Moshi injected koin instance
    val moshi = KoinJavaComponent.get<Moshi>(Moshi::class.java)

    // Each failure kind is logged and mapped to null, so callers only need a null check.
    return try {
        // Decode Base64 payload
        val decodedBytes = Base64.decode(jwtSegments[payloadSegmentIndex], Base64.URL_SAFE)
        // Convert the decoded bytes to a JSON string
        val payloadJson = String(decodedBytes, Charsets.UTF_8)

        // Use Moshi to parse Json
        moshi.adapter(JWTPayload::class.java).fromJson(payloadJson)
    } catch (b64Exception: IllegalArgumentException) {
        // Base64.decode throws IllegalArgumentException on bad padding or characters.
        NABLog.e("decodeJWTPayload Base64 Error", b64Exception)
        null
    } catch (jsonParsingException: JsonDataException) {
        // Raised when the JSON has the wrong shape, such as a string where a Long is expected.
        NABLog.e("decodeJWTPayload Json Parsing Error", jsonParsingException)
        null
    } catch (moshiException: IOException) {
        NABLog.e("decodeJWTPayload Moshi Error", moshiException)
        null
    }
}
