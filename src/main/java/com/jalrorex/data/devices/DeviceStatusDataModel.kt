/*
 * Holds one device's status snapshot as a Moshi JSON model: strings and flags for hardware,
 * software, battery, network and location, plus lists of attached card reader, printer and scanner
 * statuses.
 */
package com.jalrorex.data.devices

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceStatusDataModel(
    val lastHeartbeat: String,
    @Json(name = "serial_number")
    val deviceSerialNumber: String,
    @Json(name = "device_model")
    val deviceModel: String,
    @Json(name = "os_version")
    val osVersion: String,
    @Json(name = "app_version")
    val appVersion: String,
    @Json(name = "version_code")
    val appVersionCode: String,
    @Json(name = "build_number")
    val appBuildNumber: String,
    @Json(name = "firmware_version")
    val firmwareVersion: String,
    @Json(name = "bugsnag_userid")
    val logTrackerId: String,
    @Json(name = "device_type")
    val deviceType: String,
    @Json(name = "latitude")
    val latitude: Double?,
    @Json(name = "longitude")
    val longitude: Double?,
    @Json(name = "battery_percentage")
    val deviceBatteryPercentage: String,
    @Json(name = "battery_charging")
    val deviceBatteryCharging: Boolean,
    @Json(name = "app_foreground")
    val appInForeground: Boolean,
    @Json(name = "network_connected")
    val isNetworkConnected: Boolean,
    @Json(name = "bluetooth_enabled")
    val bluetoothEnabled : Boolean,
    @Json(name = "connection_type")
    val connectionType: String,
    @Json(name = "mac_address")
    val macAddress: String,
    @Json(name = "camera_available")
    val cameraAvailable: Boolean?,
    @Json(name = "readers")
    val readers: List<CardReaderStatusDataModel> = ArrayList(),
    @Json(name = "printers")
    val printers: List<PrinterStatusDataModel> = ArrayList(),
    @Json(name = "scanners")
    val scanners: List<BarcodeScannerStatusDataModel> = ArrayList()
)
