/*
 * Runs one request and reports the outcome through either f, with the response, or g, with an
 * Error. If a.b.value holds l0_2, g receives an UnknownError built from the throwable and its
 * stack, and no request is made. Otherwise a1 runs the request under l9.a with a deadline derived
 * from b and c. A timeout failure is mapped to an Error, the stop time is stored in the timing
 * record, and the outcome is reported through d_2 before either callback is called.
 */
package com.zalmeza.android.fpjs_pro_internal

import com.zalmeza.android.fpjs_pro.ClientTimeout
import com.zalmeza.android.fpjs_pro.Error
import com.zalmeza.android.fpjs_pro.ZalmeZaProResponse
import com.zalmeza.android.fpjs_pro.UnknownError

internal class H0(
    @JvmField val a: I0,
    @JvmField val b: Long?,
    @JvmField val c: Int?,
    @JvmField val d: Map<String, String>,
    @JvmField val e: String,
    @JvmField val f: (ZalmeZaProResponse) -> Unit,
    @JvmField val g: (Error) -> Unit
) : () -> Unit {
    override fun invoke() {
        val sdkClient = when (val it = a.b.value as f9) {
            is l0_2 -> {
                val unknownThrowable = it.a as Throwable

                // The message lists the throwable's toString and then each non-null stack frame
                // formatted by ba.a, one per line; a failure while reading stackTrace is caught by
                // runCatching.
                val cause = StringBuilder()
                    .append("Internal unexpected error occurred. Please contact support.\n")
                    .append("${unknownThrowable}\n")
                    .append(
                        ((n1.a(g9.a(unknownThrowable.runCatching { stackTrace }), null)
                                as Array<StackTraceElement?>?) ?: emptyArray())
                            .filterNotNull()
                            .joinToString("\n", transform = ba.a)
                    )
                    .append('\n')
                    .toString()

                g(UnknownError(underlyingError = cause))
                return
            }

            is K7 -> {
                it.a as c1
            }
        }

        // The deadline value is b + c only when both are non-null, so b = 10000 and c = 3 give
        // 10003; if either is null, ea receives null.
        val deadline = ea(c?.toLong()?.let { maxAttemptsInt ->
            b?.plus(maxAttemptsInt)
        })
        val fetchTimings = j8(
            maxAttempts = c,
            timeout = b
        )

        // When deadline.a() is null, Long.MAX_VALUE is used as the limit.
        val timeoutResult = l9.a(
            deadline.a() ?: Long.MAX_VALUE,
            true,
            false,
            a1(sdkClient, d, e, deadline, fetchTimings)
        )

        // m9 becomes ClientTimeout and n9 becomes UnknownError carrying failure.a's text; a K7
        // passes through unchanged.
        val fetchResult = g9.a(
            when (timeoutResult) {
                is K7 -> timeoutResult
                is l0_2 -> l0_2(
                    when (val failure = timeoutResult.a as o9) {
                        is m9 -> ClientTimeout()
                        is n9 -> UnknownError(underlyingError = failure.a.toString())
                    }
                )
            }
        )

        // j is set before b1 is built, so the report includes the stop time.
        fetchTimings.j = ca.a()

        // Report the fetch outcome
        val reportBlock = b1(fetchResult, fetchTimings, sdkClient)
        g9.a(d_2.a(W9(reportBlock)))

        // Unless something throws earlier, each invoke ends in exactly one call to f or g, made on
        // this thread after the report.
        when (fetchResult) {
            is l0_2 -> {
                g(
                    fetchResult.a as Error
                )
            }

            is K7 -> {
                f(
                    fetchResult.a as ZalmeZaProResponse
                )
            }
        }
    }
}
