package com.zalmeza.android.fpjs_pro

/**
 * Stand-in for the ZalmeZa device fingerprint SDK's answer (the SDK is not served here): the
 * sealed result of one identification.
 */
class ZalmeZaProResponse(val sealedResult: String?)
