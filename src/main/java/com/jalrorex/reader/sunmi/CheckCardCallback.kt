/*
 * Resumes a suspended EBT card request from EMV kernel events. A chip read is turned into a card
 * and sent on to PIN entry, and the caller gets that result. Both other events end the request
 * with a failure result.
 */
package com.jalrorex.reader.sunmi

import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.interfaces.IReader
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CheckCardCallback(
    private val continuation: Continuation<IReader.EncryptionResults>,
    private val sunmiP2Reader: SunmiP2Reader
) : EmvCardEventHandler {
   override suspend fun handleEmvCardEvent(event: EmvCardEvent) {
       NABLog.d(SunmiP2Reader.TAG, "emvCardEvent=$event")
       when (event) {
           is EmvCardEvent.ICCReadEvent -> {
               val card = sunmiP2Reader.createEmvCard(event)
               // The continuation resumes with whatever requestEbtPin returns for this card, so
               // the caller wakes only after that call finishes.
               continuation.resume(sunmiP2Reader.requestEbtPin(card))
           }
           EmvCardEvent.StartEmvTransaction -> {
               continuation.resume(IReader.EncryptionResults.Fail(Exception("EmvCarEvent unsupported for Ebt")))
           }
           is EmvCardEvent.TransactionComplete -> {
               continuation.resume(IReader.EncryptionResults.Fail(Exception("EmvCarEvent failure for Ebt ${event.resultCode}")))
           }
       }
   }
}
