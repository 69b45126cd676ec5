/*
 * Holds an update file's names plus its reconnect flag and reconnect delay in milliseconds.
 */
package com.jalrorex.reader

data class UpdateFile(val displayName: String, var fileName: String, val reconnectRequired: Boolean, val reconnectDelayMs: Long = 0L)
