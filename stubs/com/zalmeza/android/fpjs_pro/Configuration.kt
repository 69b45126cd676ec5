package com.zalmeza.android.fpjs_pro

/**
 * Stand-in for the ZalmeZa device fingerprint SDK's settings (the SDK is not served here): the
 * API key and the region of the identification service.
 */
class Configuration(
    val apiKey: String,
    val region: Region = Region.US
) {
    enum class Region { US }
}
