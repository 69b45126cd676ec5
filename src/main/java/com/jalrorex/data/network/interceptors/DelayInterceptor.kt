/*
 * Blocks the calling thread for delay milliseconds, 1000 by default, before each request proceeds.
 */
package com.jalrorex.data.network.interceptors

import com.jalrorex.core.log.NABLog
import okhttp3.Interceptor
import okhttp3.Response

/**
 * An interceptor that delays each request before proceeding
 */
class DelayInterceptor(val delay: Long = 1000) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            Thread.sleep(delay)
        } catch (e: InterruptedException) {
            // If the sleep is interrupted, the error is logged and the request proceeds at once.
            NABLog.e(e)
        }
        return chain.proceed(chain.request())
    }
}
