/*
 * Suspends the caller until the shared deferred completes; an exceptional completion makes await
 * rethrow that exception.
 */
package com.jalrorex.reader.pax.poslinkseries

import kotlinx.coroutines.CompletableDeferred

internal class PinBlockDeferredAwaiter(
    private val deferred: CompletableDeferred<Unit>
) {
    suspend operator fun invoke() { deferred.await() }
}
