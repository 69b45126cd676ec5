package com.zalmeza.android.fpjs_pro

import android.content.Context

/**
 * Stand-in for the ZalmeZa device fingerprint SDK's factory (the SDK is not served here). The
 * identification service cannot be reached from this build, so the client it makes identifies
 * nothing: every request ends in the error callback, saying so.
 */
class ZalmeZaFactory(context: Context) {

    fun createInstance(configuration: Configuration): ZalmeZa = object : ZalmeZa {
        override fun getVisitorId(
            timeoutMillis: Int,
            tag: Map<String, Any>,
            linkedId: String,
            visitorIdResponseCallback: (ZalmeZaProResponse) -> Unit,
            errorCallback: (Error) -> Unit
        ) {
            errorCallback(
                Error("No device identification service in this build (region ${configuration.region})")
            )
        }
    }
}
