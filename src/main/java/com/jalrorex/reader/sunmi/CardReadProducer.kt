/*
 * Starts an encrypted card read on the Sunmi pay kernel and keeps a producer open until it is
 * closed. The reader is marked ready and its listener notified, terminal EMV parameters are
 * applied, and then the card check starts. The listener from createCheckCardListener receives the
 * card events and delivers them to producerScope.
 */
package com.jalrorex.reader.sunmi

import android.os.Bundle
import androidx.core.os.bundleOf
import com.jalrorex.reader.enums.ReaderStatus
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import sunmi.paylib.SunmiPayKernel

internal suspend fun SunmiP2Reader.runCardReadProducer(
    producerScope: ProducerScope<CardReadEvent>
) {
    readerStatus = ReaderStatus.SWIPER_READY
    readerListener?.onReaderStatusChanged(readerStatus)

    val readCardOptV2 = SunmiPayKernel.getInstance().mReadCardOptV2
    val emvOptV2 = SunmiPayKernel.getInstance().mEMVOptV2
    val cardTypeBitmask = SunmiP2Reader.CARD_TYPE_MASK
    // EmvListener.onOnlineProc also takes its account-data key index from dataKeySlot.
    val keyIndex = dataKeySlot

    emvOptV2.setTermParamEx(Bundle().apply {
        putBoolean("optOnlineRes", true)
        // Enable quick chip
        putBoolean("quickChip", true)
        // Allow manual app selection for contactless cards
        putBoolean("contactlessManualSelAppGeneral", true)
        putBoolean("contactlessManualSelAppGeneralEx", true)
    })

    configureEmv(emvOptV2)

    readCardOptV2.checkCardEnc(
        bundleOf(
            "cardType" to cardTypeBitmask,
            "encKeySystem" to 1,
            "encKeyIndex" to keyIndex,
            "encKeyAlgType" to 1,
            "encMode" to 1,
            "encIv" to ByteArray(16),
            "encPaddingMode" to 0.toByte(),
            "encMaskStart" to 6,
            "encMaskEnd" to 4,
            "encMaskWord" to "*",
            "ctrCode" to 0,
            "stopOnError" to 0
        ),
        createCheckCardListener(producerScope),
        60
    )

    // Suspends until the scope is closed or cancelled; without this the producer would finish and
    // close the channel before any card event arrives.
    producerScope.awaitClose { }
}
