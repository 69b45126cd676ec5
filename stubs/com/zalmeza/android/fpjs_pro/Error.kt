package com.zalmeza.android.fpjs_pro

/**
 * Stand-in for the ZalmeZa device fingerprint SDK's error (the SDK is not served here): why a
 * visitor id could not be had, with an optional error code and cause.
 */
open class Error(
    val description: String?,
    val code: String? = null,
    val cause: Throwable? = null
)
