/*
 * Completes a shared deferred after a half-second pause, but only when the remove-card callback
 * has not fired and the reader's last read flag equals "1".
 */
package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.core.log.NABLog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

private class CardRemovalWait(
    private val removeCardCallbackCalled: AtomicBoolean,
    private val reader: PaxPosLinkSeriesReader,
    private val completion: CompletableDeferred<Unit>
) {
    suspend fun run() {
        delay(500)
        NABLog.d(PaxPosLinkSeriesReader.TAG, "waitForCardRemoval check RemoveCardCallback")
        // If either check fails, nothing happens here and the deferred stays pending for other
        // code to complete.
        if (
            !removeCardCallbackCalled.get() &&
            reader.inputAccount.lastRequestReadFlag == "1"
        ) {
            NABLog.d(PaxPosLinkSeriesReader.TAG, "waitForCardRemoval non-emv txn didn't asked warnRemoveCard - wait completed")
            completion.complete(Unit)
        }
    }
}
