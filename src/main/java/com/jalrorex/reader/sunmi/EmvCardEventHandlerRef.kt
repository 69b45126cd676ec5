package com.jalrorex.reader.sunmi

/**
 * Function reference to [EmvCardEventHandler.handleEmvCardEvent] on the
 * wrapped receiver.
 */
class EmvCardEventHandlerRef(private val receiver: EmvCardEventHandler) {
    /**
     * Wraps the call so the handler can be passed where a suspend function value is expected.
     */
    suspend operator fun invoke(event: EmvCardEvent) = receiver.handleEmvCardEvent(event)
}
