package com.zalmeza.android.fpjs_pro

/**
 * Stand-in for the ZalmeZa device fingerprint SDK's client (the SDK is not served here): asks the
 * identification service for this device's visitor id and answers through one of the callbacks.
 */
interface ZalmeZa {
    fun getVisitorId(
        timeoutMillis: Int,
        tag: Map<String, Any>,
        linkedId: String,
        visitorIdResponseCallback: (ZalmeZaProResponse) -> Unit,
        errorCallback: (Error) -> Unit
    )
}
