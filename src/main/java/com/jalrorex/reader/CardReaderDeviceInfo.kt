/*
 * Snapshot of a connected reader's state, with a check for whether any of its components needs an
 * update.
 */
package com.jalrorex.reader

import com.jalrorex.domain.util.VersionUtil

data class CardReaderDeviceInfo(
    val batteryLevelPercent: Float,
    val isCharging: Boolean,
    val serialNumber: String,
    val ksn: String,
    val version: String,
    val macAddress: String,
    val updateVersions: List<CardReaderDeviceVersion>
) {
    /**
     * Returns true at the first entry whose isUpdatable flag is set and which
     * VersionUtil.isVersionOld flags. It passes the server version first and the current version
     * second. An empty updateVersions list gives false.
     */
    fun needsUpdate(): Boolean {
        for (version in updateVersions) {
            if (version.isUpdatable && VersionUtil.isVersionOld(
                    version.serverVersion,
                    version.currentVersion
                )
            ) {
                return true
            }
        }
        return false
    }
}
