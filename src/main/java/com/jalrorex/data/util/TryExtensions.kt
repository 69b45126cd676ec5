package com.jalrorex.data.util

import com.jalrorex.domain.util.Try
import com.jalrorex.core.log.NABLog

private const val TAG = "Try"

/**
 * Runs [block] and wraps its value in a [Try.Success], or what it throws in a [Try.Fail]. Being
 * inline, the block may suspend when the caller does.
 */
inline fun <T> trying(block: () -> T): Try<T> = try {
    Try.Success(block())
} catch (e: Throwable) {
    // Every Throwable ends up here, including errors and a coroutine's CancellationException.
    Try.Fail(e)
}

/**
 * Logs the failure's throwable when [log] is true and hands this Try on unchanged.
 */
fun <T> Try<T>.onFailLog(log: Boolean = true): Try<T> {
    if (log && this is Try.Fail) NABLog.e(TAG, "Failed", throwable)
    // The same instance comes back, so calls can chain.
    return this
}
