/*
 * Runs after one firmware file finishes. If the file needs a reconnect, it waits and then
 * reconnects the saved device; otherwise it reports the file done at once. Both paths then call
 * processNextFirmwareUpdate, so the files are sent one after another. The listener, device and
 * updating flag are read and changed on the driver.
 */
package com.jalrorex.reader.paxexternal

import android.os.Handler
import android.os.Looper
import com.jalrorex.core.log.NABLog
import com.jalrorex.reader.UpdateFile
import java.io.File

internal class FirmwareReconnectScheduler(
    private val file: File?,
    private val updateFile: UpdateFile,
    private val driver: D135Driver
) {
    operator fun invoke() {
        // The file is only marked for deletion when the JVM exits, not deleted now.
        file?.deleteOnExit()

        if (updateFile.reconnectRequired) {
            NABLog.d(D135Driver.TAG, "We need to delay for device to finish update for ${updateFile.fileName}")

            // The delay comes from the driver's current update file, not from updateFile, and is
            // 1000 ms when that is null. The listener is told the same value that postDelayed
            // uses.
            driver.firmwareUpdateListener?.onReconnectStart(driver.currentUpdateFile?.reconnectDelayMs ?: 1000)
            Handler(Looper.getMainLooper()).postDelayed({
                reconnectAndNotify(driver, updateFile)
            }, driver.currentUpdateFile?.reconnectDelayMs ?: 1000)
        } else {
            NABLog.d(D135Driver.TAG, "No delay or reconnect needed for ${updateFile.fileName}")

            driver.firmwareUpdateListener?.onFirmwareFileProgressCompleted(updateFile.fileName)
            driver.processNextFirmwareUpdate()
        }
    }

    companion object {
        /**
         * If firmwareDevice is null nothing happens, so no completion is reported and the next
         * file never starts.
         */
        private fun reconnectAndNotify(driver: D135Driver, file: UpdateFile) {
            driver.firmwareDevice?.let { firmwareDevice ->
                driver.firmwareUpdateListener?.onReconnectCompleted()
                NABLog.d(D135Driver.TAG, "Reconnect after delay")

                // The updating flag is cleared before connectDevice, and the saved device is
                // dropped only after the connect call.
                driver.firmwareUpdating = false
                driver.connectDevice(firmwareDevice)
                driver.firmwareDevice = null
                driver.firmwareUpdateListener?.onFirmwareFileProgressCompleted(file.fileName)
                driver.processNextFirmwareUpdate()
            }
        }
    }
}
