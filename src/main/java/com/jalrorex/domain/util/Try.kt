package com.jalrorex.domain.util

fun <T> Throwable.asTry(): Try<T> =
    Try.Fail(this)

/**
 * A Success holding null becomes a Fail carrying the NullPointerException.
 */
fun <T> Try<out T?>.filterNull(): Try<T> = try {
    when(this) {
        is Try.Success -> Try.Success(data!!)
        is Try.Fail -> this
    }
} catch(e: Throwable) {
    e.asTry()
}
