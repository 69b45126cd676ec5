/*
 * Routes card detections during an EBT request. A swipe becomes a card that goes to PIN entry and
 * resumes the caller. Chip and contactless detections start an EMV transaction whose events go to
 * emvHandler, and the continuation is not resumed here in those cases. Any other event, including
 * a refused swipe, resumes the caller with a failure.
 */
package com.jalrorex.reader.sunmi

import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReader
import com.sunmi.pay.hardware.aidl.AidlConstants
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.delay

class EbtCallbackListener(
    private val continuation: Continuation<IReader.EncryptionResults>,
    private val sunmiP2Reader: SunmiP2Reader,
    private val emvHandler: EmvCardEventHandler
) : CardReadEventHandler {
   override suspend fun handleCard(event: CardReadEvent) {
       when (event) {
           is CardReadEvent.SwipeEvent -> {
               val card = sunmiP2Reader.createSwipeCard(event)
               continuation.resume(sunmiP2Reader.requestEbtPin(card))
           }
           is CardReadEvent.EmvInsertedEvent -> {
               sunmiP2Reader.processEmvTransaction(AidlConstants.CardType.IC, emvHandler)
           }
           is CardReadEvent.NFCReadEvent -> {
               sunmiP2Reader.processEmvTransaction(AidlConstants.CardType.NFC, emvHandler)
           }
           CardReadEvent.EmvSwipeNotAllowedEvent -> {
               // Asks the reader listener to prompt for an inserted card, then holds the request
               // for 2000 ms before failing it.
               sunmiP2Reader.readerListener?.onReaderStatusChanged(ReaderStatus.TRY_INSERT_CARD)
               delay(1000 * 2)
               continuation.resume(IReader.EncryptionResults.Fail(Exception("CardReadEvent unknown for Ebt")))
           }
       else -> {
           continuation.resume(IReader.EncryptionResults.Fail(Exception("CardReadEvent unknown for Ebt")))
       }
       }
   }
}
