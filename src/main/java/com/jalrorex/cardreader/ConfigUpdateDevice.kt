/*
 * Holds one device's name, versions and update status for the configuration list rows.
 */
package com.jalrorex.cardreader

/**
 * updatedStatus is a var, so it can change on an existing instance, and it defaults to Current.
 */
data class ConfigUpdateDevice(val name: String,
                              val currentVersion: String,
                              val newVersion: String,
                              val isUpdatable: Boolean,
                              val reconnect: Boolean = false,
                              val reconnectDelayMs: Long = 0,
                              var updatedStatus: DeviceUpdateStatus = DeviceUpdateStatus.Current)
