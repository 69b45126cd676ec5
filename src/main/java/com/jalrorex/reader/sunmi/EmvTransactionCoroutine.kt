/*
 * Turns a finished EMV transaction's result code into a CardReadResult for the reader listener,
 * and arms chip fallback for one code.
 */
package com.jalrorex.reader.sunmi

import com.jalrorex.reader.enums.CardReadResult

class EmvTransactionCoroutine(
    private val event: EmvCardEvent,
    private val sunmiP2Reader: SunmiP2Reader
) {
    fun execute() {
        // Only a TransactionComplete event is expected here, and any other event fails this cast
        // with ClassCastException.
        val txResult = event as EmvCardEvent.TransactionComplete
        // Code -4107 sets chipFallback, so the next swipe skips the PIN_TYPES check; it is still
        // reported below as NO_EMV_APPS.
        if (txResult.resultCode == -4107) sunmiP2Reader.chipFallback = true

        // Code -30014 ends here without notifying the listener.
        if (txResult.resultCode == -30014) return

        sunmiP2Reader.readerListener?.onCardRead(
            when (txResult.resultCode) {
                5 -> CardReadResult.APPROVED
                4 -> CardReadResult.EMV_TRY_AGAIN
                -4001 -> CardReadResult.TRY_INSERT_CARD
                -4099, -4003 -> CardReadResult.SEE_PHONE
                -4107 -> CardReadResult.NO_EMV_APPS
                -4125, -4122, -4106 -> CardReadResult.CARD_NOT_SUPPORTED
                -4105 -> CardReadResult.CARD_BLOCKED
                2 -> CardReadResult.OFFLINE_DECLINED
                else -> CardReadResult.DECLINED
            }, null)
    }
}
