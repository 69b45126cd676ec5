/*
 * Gives IReaderListener a do-nothing implementation, so subclasses override only the callbacks
 * they need. Every callback ignores its arguments and returns Unit.
 */
package com.jalrorex.reader.core

import com.jalrorex.api.model.CreditCard
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult
import com.jalrorex.reader.enums.ReaderStatus
import com.jalrorex.reader.interfaces.IReaderListener

@Suppress("kotlin:S1186")
open class SimpleReaderListener : IReaderListener {
    override fun onRequestSelectApplication(applications: List<String?>?) = Unit
    override fun onCardRead(resultCode: CardReadResult, readCard: CreditCard?) = Unit
    override fun onNoDeviceDetected() = Unit
    override fun onPinKeyEntered(pinAsterisk: String) = Unit
    override fun onRequestPinEntry() = Unit
    override fun onReturnPinEntryResult(
        pinEntryResult: PinEntryResult?,
        param: Map<String, String>?
    ) = Unit

    /**
     * Returns null unless overridden, so a reader using this listener unchanged receives no
     * transaction amount.
     */
    override fun getTransactionAmountForReader(): String? = null

    override fun onReaderStatusChanged(status: ReaderStatus?) = Unit
    override fun onReaderInfoReturned(
        firmwareVersion: String?,
        configVersion: String?,
        deviceInfo: Map<String, String>?
    ) = Unit

    override fun onReversalData() = Unit
}
