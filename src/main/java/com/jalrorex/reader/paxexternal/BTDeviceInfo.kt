package com.jalrorex.reader.paxexternal

/**
 * Battery is held twice, as the raw level and as a percentage; nothing here ties one to the other.
 */
data class BTDeviceInfo(
    val batteryLevel: Int,
    val batteryLevelPercent: Float,
    val version: String,
    val appName: String,
    val serialNumber: String,
    val appVersion: String,
    val osName: String,
    val emvVersion: String,
    val classVersion: String,
)
