/*
 * Carries the merchant key and optional firmware and config versions.
 */
package com.jalrorex.firmware.model

data class ReaderFirmwareUpgradeRequest @JvmOverloads constructor(
    val currentMerchantPK: Long,
    val currentFirmwareVersion:String = "",
    val configVersion:String = ""
)
