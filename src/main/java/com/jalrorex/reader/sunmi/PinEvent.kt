/*
 * Sealed PIN-entry outcomes: entered data, bypass, cancel, timeout, or an error holding an integer
 * code.
 */
package com.jalrorex.reader.sunmi

sealed class PinEvent {
    data class PinEnteredEvent(
        val pinData: PinData,
    ) : PinEvent()

    data object PinBypassEvent : PinEvent()

    data object PinCancelledEvent : PinEvent()

    data class PinErrorEvent(
        val errorCode: Int,
    ) : PinEvent()

    data object PinTimeoutEvent : PinEvent()
}
