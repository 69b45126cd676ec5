package com.jalrorex.reader.sunmi

/**
 * Suspending handler for card-read events.
 */
interface CardReadEventHandler {
    /**
     * Suspending, so it must be called from a coroutine such as a flow collector.
     */
    suspend fun handleCard(event: CardReadEvent)
}
