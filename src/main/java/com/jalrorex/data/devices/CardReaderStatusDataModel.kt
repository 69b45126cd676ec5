/*
 * Holds a card reader's brand, status, supported payment methods, firmware, battery and serial
 * details, each mapped to a JSON key by Moshi's generated adapter.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CardReaderStatusDataModel(
    @Json(name = "reader_brand") val brand: String,
    @Json(name = "reader_connection_type") val connectionType: String?,
    @Json(name = "reader_status") val status: String,
    @Json(name = "reader_magswipe_enabled") val magStripeSupported: Boolean,
    @Json(name = "reader_emv_enabled") val emvSupported: Boolean,
    @Json(name = "reader_nfc_enabled") val nfcSupported: Boolean,
    @Json(name = "reader_pin_debit_enabled") val pinDebitSupported: Boolean,
    @Json(name = "reader_firmware") val firmwareVersion: String?,
    @Json(name = "reader_config") val configVersion: String?,
    @Json(name = "reader_battery_percentage") val batteryPercentage: String?,
    @Json(name = "reader_battery_charging") val batteryCharging: Boolean,
    @Json(name = "reader_serial_number") val serialNumber: String?,
    @Json(name = "q20_os_version") val q20OsVersion: String? = null
)
