/*
 * Returns the PosEntryMode whose code matches the string exactly, and null or no match gives
 * UNKNOWN.
 */
@file:JvmName("PosEntryModeKt")

package com.jalrorex.domain.common

fun String?.toPosEntryMode(): PosEntryMode {
    if (this == null) return PosEntryMode.UNKNOWN
    return PosEntryMode.values().find { this == it.code } ?: PosEntryMode.UNKNOWN
}
