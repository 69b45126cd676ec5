/*
 * Version record for one updatable reader component, with optional file extension and reconnect
 * settings.
 */
package com.jalrorex.reader

data class CardReaderDeviceVersion(
    val name: String,
    val currentVersion: String,
    val serverVersion: String,
    val isUpdatable: Boolean,
    val fileExt: String? = null,
    val requiresReconnect: Boolean = false,
    val reconnectDelayMs: Long = 0L,
)
