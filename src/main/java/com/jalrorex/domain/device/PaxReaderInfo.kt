package com.jalrorex.domain.device

/**
 * What a PAX reader reports about itself when it starts.
 */
data class PaxReaderInfo(
    val serialNumber: String?,
    val osVersion: String?,
    val appVersion: String?,
    val appName: String?,
)
