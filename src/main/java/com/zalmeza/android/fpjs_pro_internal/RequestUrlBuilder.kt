/*
 * Formats urlFormat with a value derived from requestId within range, then appends the client
 * version parameter. If that value cannot be derived, range.first is used. urlFormat needs two
 * format slots, filled in order with that value and then requestId.
 */
package com.zalmeza.android.fpjs_pro_internal

import android.net.Uri

internal class RequestUrlBuilder(
    private val urlFormat: String,
    private val requestId: String,
    private val clientVersion: String,
    private val range: IntRange
) {
    fun buildUrl(): String {
        val rangeLimiter = EndpointCutterFactory.of(
            RequestIdRangeLambda(range = range, requestId = requestId)
        ).valueOr(range.first)

        val url = urlFormat.format(
            rangeLimiter,
            requestId
        )
        val uri = Uri.parse(url)
        val builder = uri.buildUpon()
        builder.appendQueryParameter(ClientVersionParam.key.get(), "${ClientVersionPrefix.key.get()}/$clientVersion")
        return builder.build().toString()
    }
}
