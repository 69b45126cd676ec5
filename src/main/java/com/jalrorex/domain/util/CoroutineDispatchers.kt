package com.jalrorex.domain.util

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers the app runs its work on, injected so that tests can replace them.
 */
interface CoroutineDispatchers {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
    val compute: CoroutineDispatcher
    /**
     * Printer search has a dispatcher of its own, which tests can swap like the others.
     */
    val printerSearch: CoroutineDispatcher
}
