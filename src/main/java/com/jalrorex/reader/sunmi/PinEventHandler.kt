/*
 * Reports the outcome of one PIN entry back to the EMV kernel. Each PinEvent kind is passed to
 * importPinInputStatus as one fixed status code for pinIndex. Entered PIN data is kept on the
 * listener only when pinIndex is 0.
 */
package com.jalrorex.reader.sunmi

class PinEventHandler(
    private val listener: EmvListener,
    private val pinIndex: Int
) {
    
    /**
     * Each PinEvent kind maps to exactly one of these values, and handle sends no other status.
     */
    private companion object {
        const val PIN_ENTRY_COMPLETE = 0
        const val PIN_ENTRY_CANCELLED = 1
        const val PIN_ENTRY_BYPASS = 2
        const val PIN_ENTRY_ERROR = 3
        const val PIN_ENTRY_TIMEOUT = 4
    }
    
    fun handle(event: PinEvent) {
        when (event) {
            PinEvent.PinCancelledEvent -> {
                listener.emvOpt.importPinInputStatus(pinIndex, PIN_ENTRY_CANCELLED)
            }
            
            is PinEvent.PinEnteredEvent -> {
                // Only index 0 stores its data in pendingPin, while other indices just report
                // completion, so a later entry never overwrites the first PIN.
                if (pinIndex == 0) {
                    listener.pendingPin = event.pinData
                }
                listener.emvOpt.importPinInputStatus(pinIndex, PIN_ENTRY_COMPLETE)
            }
            
            PinEvent.PinBypassEvent -> {
                listener.emvOpt.importPinInputStatus(pinIndex, PIN_ENTRY_BYPASS)
            }
            
            is PinEvent.PinErrorEvent -> {
                listener.emvOpt.importPinInputStatus(pinIndex, PIN_ENTRY_ERROR)
            }
            
            PinEvent.PinTimeoutEvent -> {
                listener.emvOpt.importPinInputStatus(pinIndex, PIN_ENTRY_TIMEOUT)
            }
        }
    }
}
