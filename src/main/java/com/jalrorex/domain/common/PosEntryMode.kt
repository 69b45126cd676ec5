package com.jalrorex.domain.common

/**
 * How a card was read, as the reader reports it in the EMV POS entry mode tag (9F39).
 */
enum class PosEntryMode(val code: String) {
    CONTACT_EMV("05"),
    CONTACTLESS_EMV("07"),
    /**
     * Its code is empty, so it never matches a two-digit 9F39 value.
     */
    UNKNOWN("");

    fun isContactEmv(): Boolean = this == CONTACT_EMV

    fun isContactlessEmv(): Boolean = this == CONTACTLESS_EMV
}
