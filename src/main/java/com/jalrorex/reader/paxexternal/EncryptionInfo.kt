/*
 * Groups data and PIN encryption types, key slots, DES mode and sentinel flag.
 */
package com.jalrorex.reader.paxexternal

data class EncryptionInfo(
    val dataEncType: Int,
    val dataEncSlot: Int,
    val desMode: Int,
    val pinEncType: Int,
    val pinEncSlot: Int,
    val trackSentinelFlag: String
)
