package com.jalrorex.reader.sunmi

import com.jalrorex.api.model.CreditCard
import com.jalrorex.reader.interfaces.IReader

/**
 * Requests the EBT PIN encryption for [card] via [SunmiP2Reader.requestEbtPin]
 * and invokes [callback] with the resulting [IReader.EncryptionResults].
 */
suspend fun SunmiP2Reader.runCardEncryption(
    card: CreditCard,
    callback: (IReader.EncryptionResults) -> Unit
) {
    // Suspends until the PIN encryption result is ready; the callback runs on the same coroutine
    // afterwards.
    val result = requestEbtPin(card)
    callback(result)
}
