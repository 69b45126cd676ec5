/*
 * Bridges the Sunmi card-detection callbacks into a producer channel of CardReadEvent values. Each
 * event is sent with trySend, which does not suspend and drops the event if the channel is full or
 * closed. A swipe is checked against the shared chipFallback flag on SunmiP2Reader and against the
 * service code, and this class clears that flag after a swipe is accepted. Chip and contactless
 * detections become bare events, and two error codes are translated while all others are only
 * logged.
 */
package com.jalrorex.reader.sunmi

import android.os.Bundle
import com.jalrorex.core.log.NABLog
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2
import kotlinx.coroutines.channels.ProducerScope

class CheckCardListener(
    private val sunmiP2Reader: SunmiP2Reader,
    private val producer: ProducerScope<CardReadEvent>
) : CheckCardCallbackV2.Stub() {
   override fun findMagCard(bundle: Bundle?) {
       bundle ?: return
       fun Bundle.str(key: String) = getString(key)

       NABLog.d(SunmiP2Reader.TAG, ">>> findMagCard")
       val ksn = sunmiP2Reader.readDataKsn()
       val serviceCode = bundle.str("servicecode")
       // This is the first character of the service code read as a digit, or null when the code is
       // missing, empty or starts with a non-digit; for example "201" gives 2.
       val serviceCodeFirstDigit: Int? = serviceCode?.firstOrNull()?.digitToIntOrNull()
       // Unless a chip fallback is pending, a card whose first service-code digit is in PIN_TYPES
       // is refused as a swipe, and no track data is sent.
       if (!sunmiP2Reader.chipFallback && serviceCodeFirstDigit in SunmiP2Reader.PIN_TYPES) {
           producer.trySend(CardReadEvent.EmvSwipeNotAllowedEvent)
       } else {
           producer.trySend(
               CardReadEvent.SwipeEvent(
                   track1Data = bundle.str("TRACK1"),
                   track2Data = bundle.str("TRACK2"),
                   pan = bundle.str("pan"),
                   name = bundle.str("name"),
                   expirationDate = bundle.str("expire"),
                   ksn = sunmiP2Reader.bytesToHex(ksn),
                   isFallback = sunmiP2Reader.chipFallback
               )
           )
           // Fallback lasts for one swipe only. Once a fallback swipe is reported, the next swipe
           // goes through the PIN_TYPES check again.
           sunmiP2Reader.chipFallback = false
       }
   }

   override fun findRFCard(uuid: String?) {
       NABLog.d(SunmiP2Reader.TAG, "findRFCard: UUID=${uuid}")
       producer.trySend(CardReadEvent.NFCReadEvent)
   }

   override fun findICCard(atr: String?) {
       producer.trySend(CardReadEvent.EmvInsertedEvent)
   }

   override fun onError(errcode: Int, msg: String?) {
       NABLog.d(SunmiP2Reader.TAG, "errCode=${errcode} message=${msg}")
       // Only these two codes produce a channel event, and any other error code is just logged.
       when (errcode) {
           -2801 -> producer.trySend(CardReadEvent.EmvChipErrorEvent)
           -30005 -> producer.trySend(CardReadEvent.TimeoutEvent)
           else -> {}
       }
   }

   override fun onErrorEx(info: Bundle?) {
       // Flattens every key and value of the extended error bundle into one comma-separated string
       // for the log; a null bundle logs null.
       val infoStr = info?.keySet()?.joinToString { key -> "key=$key value=${info.get(key)}" }
       NABLog.d(SunmiP2Reader.TAG, "info=${infoStr}")
   }

   override fun findICCardEx(bundle: Bundle?) {
       return
   }

   override fun findRFCardEx(bundle: Bundle?) {
       return
   }
}
