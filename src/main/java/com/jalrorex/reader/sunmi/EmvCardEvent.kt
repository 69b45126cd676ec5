/*
 * Sealed events for a chip transaction: a start signal, a completion holding an integer result
 * code, and the card data read.
 */
package com.jalrorex.reader.sunmi

import com.jalrorex.reader.enums.CardInputType

sealed class EmvCardEvent {
    data object StartEmvTransaction : EmvCardEvent()

    data class TransactionComplete(
        val resultCode: Int,
    ) : EmvCardEvent()

    /**
     * Every field is nullable and defaults to null, so a consumer must check each one before use.
     */
    data class ICCReadEvent(
        val track2Data: String? = null,
        val pan: String? = null,
        val name: String? = null,
        val iccData: String? = null,
        val ksn: String? = null,
        val expirationDate: String? = null,
        val applicationId: String? = null,
        val cryptogram: String? = null,
        val pinData: PinData? = null,
        val inputType: CardInputType? = null,
    ) : EmvCardEvent()
}
