package com.jalrorex.reader.paxexternal

import com.jalrorex.reader.UpdateFile

internal class FirmwareFailureNotifier(
    private val driver: D135Driver,
    private val code: Int,
    private val file: UpdateFile
) {
    operator fun invoke() {
        // Only code 0 is a success. On failure, clears the updating flag, reports failure then
        // completion, and drops the listener.
        if (code != 0) {
            driver.firmwareUpdating = false
            driver.firmwareUpdateListener?.onFirmwareUpdateFailed("${file.fileName} download failed ${driver.describeResponseCode(code)}")
            driver.firmwareUpdateListener?.onFirmwareUpdateComplete()
            driver.firmwareUpdateListener = null
        }
    }
}
