package com.jalrorex.api.util

/**
 * Runs [block] and returns its result.
 */
fun <R> profile(msg: String, block: () -> R) = block()

/**
 * Runs the suspending [block] and returns its result.
 */
suspend inline fun <R> profileSuspend(msg: String, block: suspend () -> R) = block()
