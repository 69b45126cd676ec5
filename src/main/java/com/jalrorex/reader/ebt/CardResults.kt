/*
 * Closed set of events a card-reading session can report, so observers can handle each with an
 * exhaustive when.
 */
package com.jalrorex.reader.ebt

import com.jalrorex.api.model.CreditCard
import com.jalrorex.reader.enums.CardReadResult
import com.jalrorex.reader.enums.PinEntryResult

sealed class CardResults {
    data class CardRead(val result: CreditCard) : CardResults()
    data class ErrorRead(val resultCode: CardReadResult, val throwable: Throwable?) : CardResults()

    data class PinRead(val epb: String, val ksn: String) : CardResults()
    /**
     * EbtCardReader posts this with an empty string as a bare signal to prompt for a PIN.
     */
    data class PinRequest(val empty: String) : CardResults()

    data class PinEntered(val pinAsterisk: String?) : CardResults()
    data class PinError(val pinEntryResult: PinEntryResult) : CardResults()

}
