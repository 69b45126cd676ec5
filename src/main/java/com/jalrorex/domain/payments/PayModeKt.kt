/*
 * Maps a pay-mode name to PayMode by a whole-string, case-insensitive match; null or any other
 * name gives UNKNOWN.
 */
@file:JvmName("PayModeKt")

package com.jalrorex.domain.payments

fun String?.toPayMode(): PayMode {
    if (this == null) return PayMode.UNKNOWN

    // So "credit" matches, but "CREDIT CARD" does not.
    return if (equals("CREDIT", true)) {
        PayMode.CREDIT
    } else if (equals("DEBIT", true)) {
        PayMode.DEBIT
    } else if (equals("EBT", true)) {
        PayMode.EBT
    } else if (equals("GIFTCARD", true)) {
        PayMode.GIFTCARD
    } else if (equals("CASH", true)) {
        PayMode.CASH
    } else {
        PayMode.UNKNOWN
    }
}
