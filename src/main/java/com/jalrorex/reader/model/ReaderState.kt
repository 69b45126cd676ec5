/*
 * Models reader states as a sealed hierarchy: states with no data are singleton objects, while
 * states tied to a request carry its CardDetectRequest.
 */
package com.jalrorex.reader.model

sealed class ReaderState {

    object Idle : ReaderState() {
        override fun toString() = "Idle"
    }

    data class Starting(val cardDataRequest: CardDetectRequest) : ReaderState() {
        override fun toString() = "Starting $cardDataRequest"
    }

    /**
     * Only Reading carries requestedAmount, and its toString leaves it out.
     */
    data class Reading(
        val cardDataRequest: CardDetectRequest,
        val requestedAmount: String,
    ) : ReaderState() {
        override fun toString() = "Reading $cardDataRequest"
    }

    data class Restart(val cardDataRequest: CardDetectRequest) : ReaderState() {
        override fun toString() = "Restart $cardDataRequest"
    }

    object Stopping : ReaderState() {
        override fun toString() = "Stopping"
    }

    object CancelRestart : ReaderState() {
        override fun toString() = "Cancel Restart"
    }
}
