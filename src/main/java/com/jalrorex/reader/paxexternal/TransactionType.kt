/*
 * Names the transaction modes a reader byte can report and maps each to an InputType.
 */
package com.jalrorex.reader.paxexternal

import com.jalrorex.domain.payments.InputType

enum class TransactionType {
    None,
    Swipe,
    FallbackSwipe,
    EMV,
    Contactless,
    ManualPan,
    Unknown,
    Error;

    companion object {
        /**
         * Matches by declaration order, so 0 gives None and 3 gives EMV; negative or out-of-range
         * bytes give Unknown.
         */
        fun fromByte(value: Byte) = values().firstOrNull { it.ordinal == value.toInt() } ?: Unknown
        fun TransactionType.toInputType(): InputType = when (this) {
            None -> InputType.OTHER
            Swipe -> InputType.SWIPED
            FallbackSwipe -> InputType.SWIPED
            EMV -> InputType.EMV
            Contactless -> InputType.CONTACTLESS_EMV
            ManualPan -> InputType.KEYED
            Unknown -> InputType.OTHER
            Error -> InputType.OTHER
        }
    }
}
