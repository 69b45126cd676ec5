/*
 * Describes one outgoing call: URL, optional body, verb, test-drive flag and a millisecond timeout
 * that defaults to sixty seconds.
 */
package com.jalrorex.api

import com.jalrorex.domain.common.Verb

/**
 * Java callers may omit trailing arguments, so a URL alone gives a body-less Get.
 */
data class Request @JvmOverloads constructor(
        val requestUrl: String,
        val requestBody: String? = null,
        val requestMethod: Verb = Verb.Get,
        val isTestDrive: Boolean = false,
        /* timeOut in milli second*/
        var timeout: Int? = TIME_OUT_SIXTY_SECOND_IN_MS
) {
    companion object {
        const val TIME_OUT_SIX_SECOND_IN_MS = 6000

        const val TIME_OUT_SIXTY_SECOND_IN_MS = 60000

        const val TIME_OUT_FIVE_MINUTE_IN_MS = 300000
    }
}
