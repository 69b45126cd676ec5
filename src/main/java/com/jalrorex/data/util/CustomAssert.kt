package com.jalrorex.data.util

import com.jalrorex.core.log.BugTracker
import org.koin.java.KoinJavaComponent

/**
 * An assert function that leaves a breadcrumb in the bug tracker.
 *
 * This is used in the same way as Kotlin's assert function.
 *
 * @param condition The expression to assert is true.
 * @param assertionFailedMessage The message to record if the expression is false.
 * @param throwOnFailure Whether an IllegalStateException should be thrown on failure  (default = false)
 */
fun assert(condition: Boolean,  assertionFailedMessage: String, throwOnFailure: Boolean = false) {
    // A true condition returns at once, so the bug tracker is never looked up on success.
    if (condition) {
        return
    }

    // When throwing, no breadcrumb is left; the message only travels in the exception.
    if (throwOnFailure) {
        throw IllegalStateException(assertionFailedMessage)
    }

    // Resolves the tracker from Koin on each failure, so Koin must already be started before this
    // runs.
    KoinJavaComponent.get<BugTracker>(BugTracker::class.java).breadcrumb(assertionFailedMessage)
}
