package com.jalrorex.reader.sunmi

/**
 * Suspending handler for EMV card events.
 */
interface EmvCardEventHandler {
    /**
     * Suspending, so it must be called from a coroutine such as a flow collector.
     */
    suspend fun handleEmvCardEvent(event: EmvCardEvent)
}
