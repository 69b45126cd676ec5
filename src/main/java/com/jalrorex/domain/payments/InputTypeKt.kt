/*
 * Maps an entry-mode text to an InputType by the first keyword it contains, ignoring case; null or
 * no keyword gives OTHER.
 */
@file:JvmName("InputTypeKt")

package com.jalrorex.domain.payments

fun String?.toInputType(): InputType {
    if (this == null) return InputType.OTHER

    return if (contains("KEYED", true)) {
        InputType.KEYED
    } else if (contains("SWIPE", true) || contains("MAGSWIPE", true)) {
        InputType.SWIPED
    } else if (contains("CONTACTLESS_EMV", true)) {
        InputType.CONTACTLESS_EMV
    } else if (contains("CONTACTLESS", true) ||
        contains("NFC", true) ||
        contains("CONTACTLESS_MSD", true)) {
        InputType.CONTACTLESS
    } else if (contains("CHIP", true) || contains("EMV", true)) {
        InputType.EMV
    } else if (contains("BARCODE", true)) {
        InputType.BARCODE
    } else if (contains("ATTP", true)) {
        InputType.APPLE_TAP_TO_PAY
    } else {
        InputType.OTHER
    }
}
